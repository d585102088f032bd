#version 330

// Projection x view x model matrix of the view camera, and of the projector
uniform mat4 mvp_camera;
uniform mat4 mvp_projector;

layout(location = 0) in vec3 position;

out vec4 projectorPosition;

void main()
{
	projectorPosition = mvp_projector * vec4(position, 1.0);
	gl_Position = mvp_camera * vec4(position, 1.0);
}
