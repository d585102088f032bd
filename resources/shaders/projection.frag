#version 330

// Depth seen from the projector, and the image it shines
uniform sampler2D depthmap;
uniform sampler2D projectionTexture;

in vec4 projectorPosition;

out vec4 colour;

void main()
{
	// Unlit: outside the projector's view, or behind what its depth map holds.
	colour = vec4(0.05, 0.05, 0.1, 1.0);
	if (projectorPosition.w <= 0.0)
		return;
	vec3 p = projectorPosition.xyz / projectorPosition.w * 0.5 + 0.5;
	if (any(lessThan(p, vec3(0.0))) || any(greaterThan(p, vec3(1.0))))
		return;
	if (p.z - 0.0005 > texture(depthmap, p.xy).r)
		return;
	colour = vec4(texture(projectionTexture, p.xy).rgb, 1.0);
}
