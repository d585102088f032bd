/*
 * Creates a GL tessellation control shader object and hands its handle to Shader.
 */
package com.cyrelor.GL;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL40;

public class TessellationControlShader extends Shader
{	
	public TessellationControlShader() {
		super(GL20.glCreateShader(GL40.GL_TESS_CONTROL_SHADER));
	}
}
