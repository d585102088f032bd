#version 330

// Position of the light, in world coordinates
uniform vec3 lightPosition;

in vec3 worldPosition;
in vec3 worldNormal;

out vec4 colour;

void main()
{
	// With attribute 1 disabled the normal reads as zero: the face's own normal stands in.
	vec3 n = worldNormal;
	if (dot(n, n) < 0.0001)
		n = cross(dFdx(worldPosition), dFdy(worldPosition));
	float light = dot(normalize(n), normalize(lightPosition - worldPosition));
	
	// Banded shading: each band of light takes one flat shade.
	float shade = 0.4;
	if (light > 0.95)
		shade = 1.0;
	else if (light > 0.6)
		shade = 0.8;
	else if (light > 0.25)
		shade = 0.6;
	colour = vec4(vec3(1.0, 0.6, 0.2) * shade, 1.0);
}
