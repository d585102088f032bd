package com.cyrelor.GL;

import com.cyrelor.GL.exception.GLShaderCompileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public abstract class Shader
{
	private int shaderID;

	/**
	 * Subclasses pass the result of glCreateShader, where 0 means creation failed.
	 */
	protected Shader(int shaderID) {
		this.shaderID = shaderID;
	}
	
	/**
	 * Returns the handle to the shader, which is used when attaching it to a program.
	 * 
	 * @return the shader handle
	 */
	public int getShaderID() {
		return shaderID;
	}
	
	/**
	 * Loads the given filename as the shader source stored in a file
	 * @param filename the path of the shader source file
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public void load(String filename) throws FileNotFoundException, IOException {
		load(new File(filename));
	}
	
	/**
	 * Loads the given file as the shader source
	 * @param f the shader source file
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public void load(File f) throws FileNotFoundException, IOException {
		FileInputStream inputStream = new FileInputStream(f);
		try {
			byte[] array = new byte[(int)f.length()];
			inputStream.read(array);
			
			ByteBuffer buffer = BufferUtils.createByteBuffer(array.length);
			// flip sets the limit to the bytes written, so glShaderSource reads exactly the file
			// contents.
			buffer.put(array).flip();
			
			// This replaces any earlier source, and the new source takes effect at the next compile.
			GL20.glShaderSource(shaderID, buffer);
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * Compiles the shader, and throws a GLShaderCompileException if there is an error.
	 * 
	 * The information log can be used to identify the source of the error
	 * @throws GLShaderCompileException
	 */
	public void compile() throws GLShaderCompileException
	{
		GL20.glCompileShader(shaderID);
		
		// Check to see if the shader compiled successfully.
	    int compileStatus = GL20.glGetShaderi(shaderID, GL20.GL_COMPILE_STATUS);
	    
	    // A failed compile leaves the shader object alive; the caller still owns it.
	    if (compileStatus != GL11.GL_TRUE)
	    {
	    	// Get information related to the shader compile error.
	    	int len = GL20.glGetShaderi(shaderID, GL20.GL_INFO_LOG_LENGTH);
	        String infoLog = GL20.glGetShaderInfoLog(shaderID, len);
	        throw new GLShaderCompileException(infoLog);
	    }
	}
	
	/**
	 * Deletes the shader handle.
	 * 
	 * This will not delete a shader that is currently being used.
	 */
	public void delete() {
		// GL defers the deletion while the shader is attached to a program. The handle here
		// becomes -1 either way.
		GL20.glDeleteShader(shaderID);
		shaderID = -1;
	}
}
