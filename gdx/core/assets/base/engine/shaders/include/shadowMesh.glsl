// Vertex of the shadow meshes (VoxelShadowMesh, VoxelSprite2DShadowMesh, TriangleMeshShadowObject):
// position in shadow world space at location 0, shadow id at location 4 (Alias.Generic).
layout(location = 0) in vec3 a_position;
layout(location = 4) in int a_shadowId;

uniform mat4 u_mvp;
uniform mat4 u_modelTransform;
// x != 0: the whole mesh uses id y (sprites); x == 0: each vertex carries its id (static meshes)
uniform ivec2 u_shadowIds;
// ClipPlanes: the section or sprite box, in shadow world space
uniform vec3 u_clipMins;
uniform vec3 u_clipMaxs;

out float gl_ClipDistance[6];
out vec3 v_worldPosition;
flat out int v_shadowId;

void shadowMeshVertex() {
    vec4 world = u_modelTransform * vec4(a_position, 1.0);
    v_worldPosition = world.xyz;
    v_shadowId = u_shadowIds.x != 0 ? u_shadowIds.y : a_shadowId;
    gl_ClipDistance[0] = world.x - u_clipMins.x;
    gl_ClipDistance[1] = u_clipMaxs.x - world.x;
    gl_ClipDistance[2] = world.y - u_clipMins.y;
    gl_ClipDistance[3] = u_clipMaxs.y - world.y;
    gl_ClipDistance[4] = world.z - u_clipMins.z;
    gl_ClipDistance[5] = u_clipMaxs.z - world.z;
    gl_Position = u_mvp * world;
}
