/*
 * Compile failure with a fixed message; the info log passed in is what getInfoLog returns.
 */
package com.cyrelor.GL.exception;

public class GLShaderCompileException extends GLException {

	private static final long serialVersionUID = 1;
	
	private String log;
	
	public GLShaderCompileException(String log) {
		super("Shader failed to compile");
		this.log = log;
	}
	
	public String getInfoLog(){
		return this.log;
	}

}
