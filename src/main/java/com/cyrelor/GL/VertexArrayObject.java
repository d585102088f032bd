package com.cyrelor.GL;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Wraps a GL vertex array ID. Every call needs a current OpenGL 3.0 context on this thread.
 */
public class VertexArrayObject {
	private int vertexArrayObjectID;
	private int type;
	private int count;
	
	/**
	*	Creates a new 'vertex array object', empty.
	*/
	public VertexArrayObject() {
		vertexArrayObjectID = GL30.glGenVertexArrays();
		this.type = GL11.GL_UNSIGNED_INT;
		this.count = 0;
	}
	
	/**
	*	Sets the amount of vertices to render, used for glDrawElements
	*/
	public void setCount(int count) { this.count = count; }
	
	/**
	*	Sets the type of the element indices, e.g. GL_UNSIGNED_INT
	*/
	public void setType(int type) { this.type = type; }
	
	/**
	*	Returns the amount of vertices to render
	*/
	public int getCount() {return count;}
	
	/**
	*	Returns the type of the element indices
	*/
	public int getType() {return type;}
	
	/**
	*	Deletes this vertex array object.
	*/
	public void delete() {
		GL30.glDeleteVertexArrays(vertexArrayObjectID);
		count = 0;
		// -1 marks this object as deleted. Binding it again is not guarded.
		vertexArrayObjectID = -1;
	}
	
	/**
	 * The element buffer binding is stored in whichever vertex array is bound, so call bind()
	 * first.
	 */
	public void setElementBuffer(ElementBuffer b) {
		b.bind();
	}
	
	/**
	*	Enables a vertex attribute.
	*	See glVertexAttribPointer for more information
	*/
	public void enableVertexAttrib(ArrayBuffer b, int index, int size, int type, boolean normalized,
								   int stride, long offset) {
		// glVertexAttribPointer records the array buffer bound at that moment, so b.bind() must
		// come before it. The state goes into the currently bound vertex array.
		GL20.glEnableVertexAttribArray(index);
		b.bind();
		GL20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
	}
	
	/**
	*	Disables an already enabled vertex attribute.
	*/
	public void disableVertexAttrib(int index) {
		GL20.glDisableVertexAttribArray(index);
	}
	
	/**
	*	Binds this object.
	*/
	public void bind() {
		GL30.glBindVertexArray(vertexArrayObjectID);
	}
	
	public void unbind() {
		GL30.glBindVertexArray(0);
	}
	
	public int getVertexArrayObjectID() {return vertexArrayObjectID;}
}
