#version 330

// Projector projection x projector view x model matrix
uniform mat4 mvp;

layout(location = 0) in vec3 position;

void main()
{
	gl_Position = mvp * vec4(position, 1.0);
}
