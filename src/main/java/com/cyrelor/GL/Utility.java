/*
 * Reads OpenGL's error flags one by one until GL_NO_ERROR comes back. Each result is printed with
 * the calling method's name and line.
 */
package com.cyrelor.GL;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class Utility {
	public static void printGLError() {
		int err;

		// The closing "No error." line is always printed, even when no error occurred; codes not
		// listed print an empty message.
		do {
			err = GL11.glGetError();
			
			String str = "";
			
			switch(err) {
			case GL11.GL_NO_ERROR:
				str = "No error.";
				break;
			case GL11.GL_INVALID_ENUM:
				str = "Invalid enum passed.";
				break;
			case GL11.GL_INVALID_VALUE:
				str = "Invalid value passed.";
				break;
			case GL11.GL_INVALID_OPERATION:
				str = "Invalid operation.";
				break;
			case GL11.GL_STACK_OVERFLOW:
				str = "Stack overflow.";
				break;
			case GL11.GL_STACK_UNDERFLOW:
				str = "Stack underflow.";
				break;
			case GL11.GL_OUT_OF_MEMORY:
				str = "Out of memory.";
				break;
			case GL30.GL_INVALID_FRAMEBUFFER_OPERATION:
				str = "Invalid framebuffer operation.";
				break;
			}
			
			// Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller.
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			System.out.println(stackTrace[2].getMethodName()+"("+stackTrace[2].getLineNumber()+"): "+str);

		} while(err != GL11.GL_NO_ERROR);
	} 
}
