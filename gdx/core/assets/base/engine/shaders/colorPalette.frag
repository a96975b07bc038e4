#version 330 core

// Renders the palette in use, one pixel per ramp (x) and colour index (y): the blend of the
// source and target palettes, then of the scene's global palette.
uniform sampler2D u_palettes;       // palette atlas page
uniform sampler2D u_palettesLookup; // per palette id (row): x, y in column 0, width, height in column 1
uniform vec4 u_palettesBlend;       // source id, target id, blend, -
uniform vec4 u_palettesGlobalBlend; // palette id, blend, -, -

out vec4 o_color;

// two 12 bit values packed into one RGBA8 pixel (ColorRampAtlas.PaletteLookupTable)
ivec2 unpack(vec4 c) {
    ivec3 v = ivec3(c.rgb * 255.0 + 0.5);
    return ivec2(v.r * 16 + (v.g >> 4), (v.g & 15) * 256 + v.b);
}

vec4 lookup(float id, ivec2 cell) {
    int row = int(id + 0.5);
    ivec2 origin = unpack(texelFetch(u_palettesLookup, ivec2(0, row), 0));
    ivec2 size = unpack(texelFetch(u_palettesLookup, ivec2(1, row), 0));
    return texelFetch(u_palettes, origin + min(cell, size - 1), 0);
}

void main() {
    ivec2 cell = ivec2(gl_FragCoord.xy);
    vec4 color = mix(lookup(u_palettesBlend.x, cell), lookup(u_palettesBlend.y, cell), u_palettesBlend.z);
    o_color = mix(color, lookup(u_palettesGlobalBlend.x, cell), u_palettesGlobalBlend.y);
}
