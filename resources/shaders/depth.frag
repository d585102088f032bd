#version 330

// Only depth is written, into the framebuffer's depth texture.
void main()
{
}
