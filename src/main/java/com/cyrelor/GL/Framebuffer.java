package com.cyrelor.GL;

import com.cyrelor.GL.exception.GLFramebufferException;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;

/**
 * Framebuffer represents an OpenGL Framebuffer Object
 * 
 * ANY CHANGES TO THE FRAMEBUFFER OF A RENDER MUST BE MADE BETWEEN THE BIND AND UNBIND FUNCTIONS
 * 
 * A framebuffer allows writing data to a texture for later use.
 * 
 * For depth textures, it is recommended that the {@link #getDepthFramebuffer(int width, int height)} function
 *  is used with appropriate parameters. This does not require any knowledge of OpenGL or how Framebuffer Objects work.
 *
 */
public class Framebuffer
{

	/**
	 * The handle is set to -1 by delete.
	 */
	private int framebufferID;	// Framebuffer handle
	private Texture texture;	// Texture the framebuffer renders into
	
	/**
	 * Default constructor creates a framebuffer object and allocates a texture to be used
	 * 
	 * The framebuffer object must be bound before any operations can occur
	 */
	public Framebuffer() {
		this.framebufferID = GL30.glGenFramebuffers();
		// This constructor neither binds the framebuffer nor attaches the texture, so the caller
		// must do both before use.
		this.texture = new Texture();
	}
	
	 /** Returns the framebuffer object handle
	 * 
	 * The framebuffer object handle is used to identify a framebuffer object uniquely.
	 * Although this is useful, it should not be stored as a variable as it
	 * is set to -1 when the framebuffer is deleted.
	 * 
	 * @return the framebuffer object
	 */
	public int getFramebufferID() {
		return this.framebufferID;
	}
	
	/** Returns the texture ID of the current framebuffer object
	 * 
	 * The texture ID is used when the texture itself to be used in GLSL or in a FBO
	 * 
	 * @return The texture ID that is bound in the framebuffer object
	 */
	public int getTextureID() {
		return this.texture.getTextureID();
	}
	
	/**
	 * Checks the status of the framebuffer.
	 * 
	 * If there is an error, an exception will be thrown containing the appropriate error message
	 * 
	 * @throws GLFramebufferException If there is a problem with the framebuffer
	 */
	private static void checkFramebufferStatus() throws GLFramebufferException
	{
		// This queries the framebuffer currently bound to GL_FRAMEBUFFER, so the framebuffer being
		// checked must be bound first.
		int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
	
		// Only the listed statuses throw. Any other value, including 0 when the query itself
		// fails, returns normally.
		switch(status) {
			case GL30.GL_FRAMEBUFFER_COMPLETE: {
				// All is good. 
			} break;
			
			case GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT: {
				throw new GLFramebufferException("Incomplete attachment", status);
			} 
	
			case GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT: {
				throw new GLFramebufferException("Incomplete missing attachment", status);
			}
				
			
			case GL30.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER: {
				throw new GLFramebufferException("Incomplete draw buffer", status);
			} 
				
			
			case GL30.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER: {
				throw new GLFramebufferException("Incomplete read buffer", status);
			} 
				
				
			case GL30.GL_FRAMEBUFFER_UNSUPPORTED: {
				throw new GLFramebufferException("Framebuffer unsupported", status);
			}
				
				
			case GL30.GL_FRAMEBUFFER_INCOMPLETE_MULTISAMPLE: {
				throw new GLFramebufferException("Incomplete multisample", status);
			}
			
			// This constant comes from GL32, while the other cases come from GL30.
			case GL32.GL_FRAMEBUFFER_INCOMPLETE_LAYER_TARGETS: {
				throw new GLFramebufferException("Incomplete layer targets", status);
			} 
		}
	}
	
	/**
	 * This constructor creates a framebuffer and allocates a texture.
	 * 
	 * This creates a framebuffer and creates a texture to be used.
	 * The parameters given by the user decide how the textures are formatted.
	 * 
	 * <p>For example, if creating a framebuffer for depth values GL_DEPTH_COMPONENT should be
	 * used for both the formats and internal formats, and GL_DEPTH_ATTACHMENT for the texture
	 *  
	 * @param width The width of the texture
	 * @param height The height of the texture
	 * @param internalFormat The format of the texture that is to be used within OpenGL
	 * @param format The format of the texture that is to be used by buffer
	 * @param type The primitive type of the texture
	 * @param attachment The attachment point of the texture
	 * @param drawBuffer Whether the framebuffer can be drawn to. Generally, this can only be set to GL_NONE or GL_BACK
	 * @param readBuffer Whether the framebuffer can be read from. GL_NONE (for depth targets), or GL_COLOR_ATTACHMENT_POINT
	 * @throws GLFramebufferException Error thrown from the framebuffer creation
	 */
	public Framebuffer(int width, int height, int internalFormat, int format, int type, int attachment, int drawBuffer, int readBuffer) throws GLFramebufferException
	{
		// Set the member variables
		framebufferID = GL30.glGenFramebuffers();
		
		// Generate the texture
		texture = new Texture(width, height, internalFormat, format, type);
		
		// Bind the framebuffer
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.framebufferID);
		
		// Set the drawbuffer
		GL11.glDrawBuffer(drawBuffer);
		// These are set while this framebuffer is bound, so the state is stored in it. Without a
		// color attachment, GL_NONE avoids the incomplete draw and read buffer statuses.
		GL11.glReadBuffer(readBuffer);
		
		// Set the attachment we just created
		GL32.glFramebufferTexture(GL30.GL_FRAMEBUFFER, attachment, this.getTextureID(), 0);

		// Check if the framebuffer was created properly.
		// Any error found here will kill the buffer.
		try {
			// This must run before the unbind below, since the check reads the current binding.
			checkFramebufferStatus();
		} catch (GLFramebufferException e) {
			// Deleting a bound framebuffer reverts the binding to 0 in GL, so this path needs no
			// unbind. The texture is deleted too.
			this.delete();
			throw e;
		}
		
		// Unbind the framebuffer to allow other things to use it.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}
	
	/**
	 * Creates a framebuffer with the given parameters, intended for depth render targets
	 * 
	 * @param width the width of the texture
	 * @param height the height of the texture
	 * @return the newly created framebuffer
	 * @throws GLFramebufferException If the framebuffer could not be created
	 */
	public static Framebuffer getDepthFramebuffer(int width, int height) throws GLFramebufferException {
		// This builds a depth-only target: the texture is attached at the depth point with no
		// color attachment, so both draw and read buffers are GL_NONE.
		return new Framebuffer(width, height, GL11.GL_DEPTH_COMPONENT, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_NONE, GL11.GL_NONE);
	}
	
	/** Binds the framebuffer given by {@link #getFramebufferID()}
	 * 
	 * This method should be used before calling GL functions that
	 * affect the specific framebuffer
	 */
	public void bind() {
		// Bind the frame buffer for writing to.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferID); 
	}
	
	/** Unbinds the framebuffer, and restores binding of 0
	 * 
	 * This method should be used after calling GL functions that
	 * affect the specific framebuffer, and should be matched to {@link #bind()}
	 */
	public void unbind() {
		// Unbind the framebuffer for writing to the screen
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}
	
	/**
	 * Deletes the framebuffer object and its texture
	 */
	public void delete() {
		// The texture is freed together with the framebuffer, so the texture ID must not be used
		// after this.
		GL30.glDeleteFramebuffers(framebufferID);
		this.texture.delete();
		framebufferID = -1;
	}
	
}
