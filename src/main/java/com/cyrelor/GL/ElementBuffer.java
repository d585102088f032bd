package com.cyrelor.GL;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL15;

/**
 * ElementBuffer represents an OpenGL Element Buffer Object
 * 
 * This class can be used to make the process of managing Buffer Objects easier.
 *
 */
public class ElementBuffer extends Buffer
{

	/**
	 * The default constructor initializes the buffer object and sets the usage.
	 * 
	 * To allocate/modify the buffer, SetData must be used with the appropriate data
	 * @see ElementBuffer#setData(java.nio.IntBuffer)
	 * @param usage The usage hint passed to glBufferData
	 */
	public ElementBuffer(int usage)
	{
		// The target is fixed to GL_ELEMENT_ARRAY_BUFFER. Binding it while a vertex array object
		// is bound records it in that object.
		super(GL15.GL_ELEMENT_ARRAY_BUFFER, usage);		
	}
	
	/**	Binds the buffer, and fills the buffer with the contents of IntBuffer
	 * 
	 * @param data The IntBuffer containing the contents of the buffer
	 */
	public void setData(IntBuffer data) {
		this.bind();
		// Only IntBuffer is accepted, so indices are 32-bit and draw calls must use
		// GL_UNSIGNED_INT.
		GL15.glBufferData(target, data, usage);
	}
	
	/**	Binds the buffer, and alters the data of the buffer with the contents of IntBuffer
	 *	Starts at position 0 in the element buffer.
	 * 
	 * @param data The IntBuffer containing the contents of the buffer.
	 */
	public void subData(IntBuffer data) {
		this.bind();
		// Writes start at byte offset 0 and must fit in the store allocated by setData.
		GL15.glBufferSubData(target, 0, data);
	}
}
