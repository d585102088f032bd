/*
 * Checked framebuffer failure that carries a numeric error code, readable only within this
 * package.
 */
package com.cyrelor.GL.exception;

public class GLFramebufferException extends GLException {

	private static final long serialVersionUID = 1;
	
	int errorCode;
	
	public GLFramebufferException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}
	
	int getErrorCode(){
		return errorCode;
	}

}
