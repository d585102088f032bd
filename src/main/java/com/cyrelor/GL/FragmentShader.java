/*
 * Creates a GL fragment shader object, whose handle Shader keeps.
 */
package com.cyrelor.GL;

import org.lwjgl.opengl.GL20;

public class FragmentShader extends Shader
{	
	public FragmentShader() {
		super(GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER));
	}

}
