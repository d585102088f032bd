/*
 * Checked base for GL errors; only this package can subclass it.
 */
package com.cyrelor.GL.exception;

public abstract class GLException extends Exception {

	private static final long serialVersionUID = 1;
	
	GLException(String msg){
		super(msg);
	}
	
}
