#version 330

// Projection x view matrix
uniform mat4 mvp;

layout(location = 0) in vec3 position;
layout(location = 2) in vec2 textureCoordinate;

out vec2 uv;

void main()
{
	uv = textureCoordinate;
	gl_Position = mvp * vec4(position, 1.0);
}
