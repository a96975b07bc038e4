#version 330 core

// Colours the scene: the palette colour of each pixel's colour index, at the ramp its darkness
// selects, with lights, fog of war and the in-scene UI on top.
in vec2 v_texCoords;

uniform sampler2D u_texture;            // geometry: colour index, palette id
uniform sampler2D u_palette;            // ramps (x) by colour index (y)
uniform sampler2D u_fowPalette;
uniform sampler2D u_paletteExp;
uniform sampler2D u_fowPaletteExp;
uniform sampler2D u_lightColor;
uniform sampler2D u_lightAccum;         // darkness
uniform sampler2D u_fogOfWar;
uniform sampler2D u_uiTint;
uniform sampler2D u_uiColor;
uniform sampler2D u_outlines;
uniform sampler2D u_lightEffectSprites;
uniform vec4 u_paletteRampSize;         // ramps of source, fog source, target, fog target
uniform vec4 u_effectProperties;        // exposure, light colour, global blend, shadow effect sprites
uniform vec4 u_clearColor;

out vec4 o_color;

vec3 paletteColor(sampler2D palette, sampler2D paletteExp, float ramps, float darkness, float exposure, int index) {
    ivec2 cell = ivec2(int(darkness * max(ramps - 1.0, 0.0) + 0.5), index);
    return mix(texelFetch(palette, cell, 0).rgb, texelFetch(paletteExp, cell, 0).rgb, exposure);
}

void main() {
    int index = int(texture(u_texture, v_texCoords).r * 255.0 + 0.5);
    vec3 color = u_clearColor.rgb;
    if (index != 0) {
        float darkness = clamp(texture(u_lightAccum, v_texCoords).r, 0.0, 1.0);
        vec3 lightColor = max(texture(u_lightColor, v_texCoords).rgb, vec3(0.0));
        float exposure = clamp(max(lightColor.r, max(lightColor.g, lightColor.b)), 0.0, 1.0) * u_effectProperties.x;
        vec3 lit = paletteColor(u_palette, u_paletteExp, u_paletteRampSize.x, darkness, exposure, index)
                + lightColor * u_effectProperties.y;
        vec3 fogged = paletteColor(u_fowPalette, u_fowPaletteExp, u_paletteRampSize.y, darkness, exposure, index);
        color = mix(lit, fogged, clamp(texture(u_fogOfWar, v_texCoords).r, 0.0, 1.0));
    }
    color *= 1.0 - clamp(texture(u_lightEffectSprites, v_texCoords).r, 0.0, 1.0) * u_effectProperties.w;
    vec4 tint = texture(u_uiTint, v_texCoords);
    color = mix(color, tint.rgb, tint.a);
    vec4 ui = texture(u_uiColor, v_texCoords);
    color = mix(color, ui.rgb, ui.a);
    vec4 outline = texture(u_outlines, v_texCoords);
    color = mix(color, outline.rgb, outline.a);
    o_color = vec4(clamp(color, 0.0, 1.0), 1.0);
}
