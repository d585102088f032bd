package com.cyrelor.GL;

import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;

public class GeometryShader extends Shader
{	
	/**
	 * Default constructor creates a geometry shader
	 */
	public GeometryShader() {
		// GL_GEOMETRY_SHADER requires an OpenGL 3.2 or later context.
		super(GL20.glCreateShader(GL32.GL_GEOMETRY_SHADER));
	}
}
