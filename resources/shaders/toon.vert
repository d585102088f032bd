#version 330

// Projection x view matrix; positions are in world coordinates.
uniform mat4 mvp;

layout(location = 0) in vec3 position;
layout(location = 1) in vec3 normal;

out vec3 worldPosition;
out vec3 worldNormal;

void main()
{
	worldPosition = position;
	worldNormal = normal;
	gl_Position = mvp * vec4(position, 1.0);
}
