#version 330 core
#pragma gdx include("include/shadowMesh.glsl")

void main() {
    shadowMeshVertex();
}
