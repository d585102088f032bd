package com.cyrelor.GL;

import com.cyrelor.GL.exception.GLProgramLinkException;

import java.nio.FloatBuffer;
import java.util.HashMap;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class Program
{
	/**
	 * The handle is set to -1 by delete.
	 */
	private int programID;	// Handle of the program after creation
	
	// Cache of uniform locations by name
	private HashMap<String, Integer> variables = new HashMap<String, Integer>();
	
	/**
	 * Default constructor creates a program handle
	 */
	public Program() {
		programID = GL20.glCreateProgram();
	}
	
	/**
	 * Deletes the handle to the program
	 */
	public void delete() {
		GL20.glDeleteProgram(programID);
		programID = -1;
	}
	
	/**
	 * Returns the handle to the program, which aids in attaching shaders.
	 * 
	 * Although this can be used, it is simpler to use the attachShader method.
	 * @return the program handle
	 */
	public int getProgramID() {
		return programID;
	}
	
	/**
	 * Adds a shader to the program for linking
	 * 
	 * After all shaders have been added to the program, the {@link #link()} method
	 * must be called. If the program created is a compute shader, only the compute shader
	 * should be added to the program
	 * @param shader the shader to attach
	 */
	public void attachShader(Shader shader) {
		// GL errors here, such as attaching the same shader twice, are not turned into exceptions.
		GL20.glAttachShader(programID, shader.getShaderID());
	}
	
	/**
	 * Removes a shader from the linking program
	 * 
	 * @param shader the shader to detach
	 */
	public void detachShader(Shader shader) {
		GL20.glDetachShader(programID, shader.getShaderID());
	}
	
	/**
	 * Links any shader that has been added to the program
	 * @throws GLProgramLinkException If linking fails
	 */
	public void link() throws GLProgramLinkException
	{
		// Link the program with the current data.
		// All shaders must be compiled and attached before this call
		GL20.glLinkProgram(programID);
	    
		// Check to see if the program was linked successfully
		int linkStatus = GL20.glGetProgrami(programID, GL20.GL_LINK_STATUS);
		
	    // On failure the program is not deleted; the caller still owns it.
	    if (linkStatus != GL11.GL_TRUE)
	    {
	    	// The length includes the terminating null, and LWJGL reads up to that many
	    	// characters.
	    	int length = GL20.glGetProgrami(programID, GL20.GL_INFO_LOG_LENGTH);
	        throw new GLProgramLinkException(GL20.glGetProgramInfoLog(programID, length));
	    }
	}
	
	/**
	 * Locations are cached per name after the first query and never refreshed, so they hold only
	 * for the program as it was linked then. A name that is not an active uniform caches -1, and
	 * GL ignores uniform calls at -1.
	 */
	public int getUniformLocation(String name) {
		Integer ret = variables.get(name);
		if (ret == null) {
			ret = GL20.glGetUniformLocation(programID, name);
			variables.put(name, ret);
		}
		
		return ret;
	}
	
	public void setUniform1f(String name, float v0) {
		// glUniform* writes to the program in use, not to programID, so this program must be
		// current.
		GL20.glUniform1f(getUniformLocation(name), v0);
	}
	
	public void setUniform2f(String name, float v0, float v1) {
		GL20.glUniform2f(getUniformLocation(name), v0, v1);
	}
	
	public void setUniform3f(String name, float v0, float v1, float v2) {
		GL20.glUniform3f(getUniformLocation(name), v0, v1, v2);
	}
	
	public void setUniform4f(String name, float v0, float v1, float v2, float v3) {
		GL20.glUniform4f(getUniformLocation(name), v0, v1, v2, v3);
	}
	
	public void setUniform1i(String name, int v0) {
		GL20.glUniform1i(getUniformLocation(name), v0);
	}
	
	public void setUniform2i(String name, int v0, int v1) {
		GL20.glUniform2i(getUniformLocation(name), v0, v1);
	}
	
	public void setUniform3i(String name, int v0, int v1, int v2) {
		GL20.glUniform3i(getUniformLocation(name), v0, v1, v2);
	}
	
	public void setUniform4i(String name, int v0, int v1, int v2, int v3) {
		GL20.glUniform4i(getUniformLocation(name), v0, v1, v2, v3);
	}
	
	public void setUniformMatrix2f(String name, boolean transpose, FloatBuffer m) {
		// With transpose false, GL expects column-major data, which is the order Matrix4f.store
		// writes. The matrix count comes from the buffer's remaining floats.
		GL20.glUniformMatrix2(getUniformLocation(name), transpose, m);
	}
	
	public void setUniformMatrix3f(String name, boolean transpose, FloatBuffer m) {
		GL20.glUniformMatrix3(getUniformLocation(name), transpose, m);
	}
	
	public void setUniformMatrix4f(String name, boolean transpose, FloatBuffer m) {
		GL20.glUniformMatrix4(getUniformLocation(name), transpose, m);
	}
}
