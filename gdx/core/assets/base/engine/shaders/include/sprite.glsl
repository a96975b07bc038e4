// Vertex of VoxelSprite2DBatch, bound by attribute name.
in vec3 a_position;
in vec4 a_color;
in vec2 a_texCoord0;
in float a_depthScalar;
in float a_shadowId;

uniform mat4 u_mvp;

out vec4 v_color;
out vec2 v_texCoords;
out float v_depthScalar;
flat out float v_shadowId;
