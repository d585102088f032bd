/*
 * Creates a GL vertex shader object and hands its id to Shader.
 */
package com.cyrelor.GL;

import org.lwjgl.opengl.GL20;

public class VertexShader extends Shader {
	public VertexShader() {
		super(GL20.glCreateShader(GL20.GL_VERTEX_SHADER));
	}
}
