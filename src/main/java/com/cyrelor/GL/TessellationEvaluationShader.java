/*
 * Creates a tessellation evaluation shader object through glCreateShader, so a current GL context
 * is needed.
 */
package com.cyrelor.GL;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL40;

public class TessellationEvaluationShader extends Shader
{	
	public TessellationEvaluationShader() {
		super(GL20.glCreateShader(GL40.GL_TESS_EVALUATION_SHADER));
	}

}
