/*
 * Link failure with a fixed message; the constructor argument is kept as the info log that
 * getInfoLog returns.
 */
package com.cyrelor.GL.exception;

public class GLProgramLinkException extends GLException {

	private static final long serialVersionUID = 1;
	
	private String log;
	
	public GLProgramLinkException(String msg) {
		super("Program failed to link");
		this.log = msg;
	}
	
	
	public String getInfoLog(){
		return this.log;
	}

}
