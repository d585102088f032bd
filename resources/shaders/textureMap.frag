#version 330

uniform sampler2D diffuseMap;

in vec2 uv;

out vec4 colour;

void main()
{
	colour = texture(diffuseMap, uv);
}
