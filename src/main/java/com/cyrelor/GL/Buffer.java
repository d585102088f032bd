package com.cyrelor.GL;

import org.lwjgl.opengl.GL15;

/**
 * Buffer represents an OpenGL Buffer Object
 * 
 * An OpenGL buffer is a storage that can be bound to a target and manipulated with OpenGL.
 * This class can be used to make the process of managing Buffer Objects easier.
 *
 */
public abstract class Buffer
{
	/**
	 * target is fixed at construction, and every bind and unbind of this object uses it.
	 */
	protected int target, usage;	// Target and usage hint of the current buffer
	protected int bufferID;	// Handle of the current buffer												
	
	/**
	 * Default constructor creates a buffer bound to target given by the user
	 * 
	 * The default constructor initializes the buffer object and sets the usage.
	 * 
	 * To allocate/modify the buffer, SetData must be used with the appropriate data
	 *
	 */
	public Buffer(int target, int usage)
	{
		this.target	= target;
		this.usage	= usage;
		// The name is generated at construction, so a current GL context must exist whenever a
		// Buffer is built.
		this.bufferID = GL15.glGenBuffers();
	}
	
	/**
	 * Destroys the buffer created by the constructor
	 * 
	 * The ID of the buffer is passed to the GL15 wrapper method glDeleteBuffers.
	 * Finally, the bufferID is set to -1 to specify the buffer no longer exists
	 */
	public void delete() {
		GL15.glDeleteBuffers(bufferID);
		// -1 marks the handle as deleted for callers of getBufferID.
		bufferID = -1;
	}
	
	/** Binds the buffer given by {@link #getBufferID()} to the target
	 * 
	 * This method should be used before calling GL functions that
	 * affect the specific buffer, and should be matched to {@link #unbind()}
	 */
	public void bind() {
		GL15.glBindBuffer(target, bufferID);
	}
	
	/** Unbinds the buffer, and restores binding of 0
	 * 
	 * This method should be used after calling GL functions that
	 * affect the specific buffer, and should be matched to {@link #bind()}
	 */
	public void unbind() {
		// Binding 0 clears the target whatever buffer is bound to it, not only this one.
		GL15.glBindBuffer(target, 0);
	}
	
	 /** Returns the buffer object handle
	 * 
	 * The buffer object handle is used to identify a buffer object uniquely.
	 * Although this is useful, it should not be stored as a variable as it
	 * is set to -1 when the buffer is deleted.
	 * 
	 * @return the handle of the current buffer
	 */
	public int getBufferID() {
		return bufferID;
	}
}
