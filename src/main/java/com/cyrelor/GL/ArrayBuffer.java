package com.cyrelor.GL;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.opengl.GL15;

/**
 * ArrayBuffer represents an OpenGL Array Buffer Object
 * 
 * This class can be used to make the process of managing Buffer Objects easier.
 *
 */
public class ArrayBuffer extends Buffer
{

	/**
	 * The default constructor initializes the buffer object and sets the usage.
	 * 
	 * To allocate/modify the buffer, SetData must be used with the appropriate data
	 * @see ArrayBuffer#setData(java.nio.FloatBuffer)
	 * @see ArrayBuffer#setData(java.nio.ByteBuffer)
	 * @see ArrayBuffer#setData(java.nio.IntBuffer)
	 * @see ArrayBuffer#setData(java.nio.DoubleBuffer)
	 * @see ArrayBuffer#setData(java.nio.ShortBuffer)
	 * @param usage The usage hint passed to glBufferData
	 */
	public ArrayBuffer(int usage)
	{
		// The target is fixed to GL_ARRAY_BUFFER, and the usage hint stored here is reused by
		// every setData call.
		super(GL15.GL_ARRAY_BUFFER, usage);		
	}
	
	/**
	 * Binds the buffer, and fills the buffer with the contents of FloatBuffer
	 * 
	 * @param data The FloatBuffer containing the contents of the buffer
	 */
	public void setData(FloatBuffer data) {
		// glBufferData acts on whatever is bound to the target, so bind must come first. The
		// buffer is left bound afterwards.
		this.bind();
		// This reallocates the whole store, sized from the remaining elements. For example, 12
		// remaining floats give 48 bytes.
		GL15.glBufferData(target, data, usage);
	}
	
	/**	Binds the buffer, and fills the buffer with the contents of ByteBuffer
	 * 
	 * @param data The ByteBuffer containing the contents of the buffer
	 */
	public void setData(ByteBuffer data) {
		this.bind();
		// The size is the remaining byte count, from position to limit.
		GL15.glBufferData(target, data, usage);
	}
	
	/** Binds the buffer, and fills the buffer with the contents of IntBuffer
	 * 
	 * @param data The IntBuffer containing the contents of the buffer
	 */
	public void setData(IntBuffer data) {
		this.bind();
		// Each int takes 4 bytes, so 10 remaining ints allocate 40 bytes.
		GL15.glBufferData(target, data, usage);
	}
	
	/**	Binds the buffer, and fills the buffer with the contents of DoubleBuffer
	 * 
	 * @param data The DoubleBuffer containing the contents of the buffer
	 */
	public void setData(DoubleBuffer data) {
		this.bind();
		// Each double takes 8 bytes, so 6 remaining doubles allocate 48 bytes.
		GL15.glBufferData(target, data, usage);
	}
	
	/**	Binds the buffer, and fills the buffer with the contents of ShortBuffer
	 * 
	 * @param data The ShortBuffer containing the contents of the buffer
	 */
	public void setData(ShortBuffer data) {
		this.bind();
		// Each short takes 2 bytes, so 6 remaining shorts allocate 12 bytes.
		GL15.glBufferData(target, data, usage);
	}
	
	/**	Binds the buffer, and alters the data of the buffer with the contents of FloatBuffer
	 *	Starts at position 0 in the vertex buffer.
	 * 
	 * @param data The FloatBuffer containing the contents of the buffer.
	 */
	public void subData(FloatBuffer data) {
		this.bind();
		// The byte offset is always 0. The data must fit in the store already allocated by
		// setData, or GL raises GL_INVALID_VALUE.
		GL15.glBufferSubData(target, 0, data);
	}
	
	/** Binds the buffer, and alters the data of the buffer with the contents of ByteBuffer
	 *	Starts at position 0 in the vertex buffer.
	 * 
	 * @param data The ByteBuffer containing the contents of the buffer.
	 */
	public void subData(ByteBuffer data) {
		this.bind();
		GL15.glBufferSubData(target, 0, data);
	}
	
	/**	Binds the buffer, and alters the data of the buffer with the contents of IntBuffer
	 *	Starts at position 0 in the vertex buffer.
	 * 
	 * @param data The IntBuffer containing the contents of the buffer.
	 */
	public void subData(IntBuffer data) {
		this.bind();
		GL15.glBufferSubData(target, 0, data);
	}
	
	/**	Binds the buffer, and alters the data of the buffer with the contents of DoubleBuffer
	 *	Starts at position 0 in the vertex buffer.
	 * 
	 * @param data The DoubleBuffer containing the contents of the buffer.
	 */
	public void subData(DoubleBuffer data) {
		this.bind();
		GL15.glBufferSubData(target, 0, data);
	}
	
	/**	Binds the buffer, and alters the data of the buffer with the contents of ShortBuffer
	 *	Starts at position 0 in the vertex buffer.
	 * 
	 * @param data The ShortBuffer containing the contents of the buffer.
	 */
	public void subData(ShortBuffer data) {
		this.bind();
		GL15.glBufferSubData(target, 0, data);
	}
}
