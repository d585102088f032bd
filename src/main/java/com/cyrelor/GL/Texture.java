package com.cyrelor.GL;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

/**
 * Texture represents an OpenGL 2D Texture Object
 * 
 * A texture is an image stored by OpenGL that can be sampled in GLSL or rendered into
 * through a {@link Framebuffer}.
 *
 */
public class Texture
{
	/**
	 * The handle is set to -1 by delete.
	 */
	private int textureID;	// Handle of the current texture
	
	/**
	 * Default constructor creates a texture handle, with no storage allocated
	 */
	public Texture() {
		this.textureID = GL11.glGenTextures();
	}
	
	/**
	 * Creates a texture and allocates its storage, with no pixels uploaded
	 * 
	 * The texture is left bound to GL_TEXTURE_2D.
	 * 
	 * @param width The width of the texture
	 * @param height The height of the texture
	 * @param internalFormat The format of the texture that is to be used within OpenGL
	 * @param format The format of the pixel data
	 * @param type The primitive type of the pixel data
	 */
	public Texture(int width, int height, int internalFormat, int format, int type) {
		this(width, height, internalFormat, format, type, null);
	}
	
	/**
	 * Creates a texture and fills it with the given pixels
	 * 
	 * The texture is left bound to GL_TEXTURE_2D.
	 * 
	 * @param width The width of the texture
	 * @param height The height of the texture
	 * @param internalFormat The format of the texture that is to be used within OpenGL
	 * @param format The format of the pixel data
	 * @param type The primitive type of the pixel data
	 * @param pixels The pixel data, or null to leave the storage undefined
	 */
	public Texture(int width, int height, int internalFormat, int format, int type, ByteBuffer pixels) {
		this();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
		// Linear filters need no mipmaps, so the texture is complete with level 0 alone.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, pixels);
	}
	
	 /** Returns the texture object handle
	 * 
	 * The texture object handle is used to identify a texture object uniquely.
	 * Although this is useful, it should not be stored as a variable as it
	 * is set to -1 when the texture is deleted.
	 * 
	 * @return the handle of the current texture
	 */
	public int getTextureID() {
		return textureID;
	}
	
	/**
	 * Destroys the texture created by the constructor
	 */
	public void delete() {
		GL11.glDeleteTextures(textureID);
		textureID = -1;
	}
}
