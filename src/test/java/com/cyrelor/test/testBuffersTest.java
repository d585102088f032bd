/*
 * Draws the cylinder model once with the toon shader, on a window made before the tests and
 * destroyed after them, and then samples pixels to check the shading. The active group's positions
 * and indices go into buffers recorded in one vertex array object. Projection times view is the
 * only transform sent.
 */
package com.cyrelor.test;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;
import static org.lwjgl.opengl.GL20.glUseProgram;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.Camera;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.PerspectiveCamera;
import com.cyrelor.GL.Program;
import com.cyrelor.GL.Transform;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.test.stolenFromProjectpark.WavefrontObjLoader;

import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * testBuffers' frame, set up as testBuffers does on the context its initDisplay makes
 */
public class testBuffersTest
{
	@BeforeClass
	public static void createContext() throws LWJGLException {
		testBuffers.initDisplay();
		glEnable(GL_DEPTH_TEST);
		// Each channel is 0.2 × 255 = 51, or 0x33, so a cleared pixel reads 0x333333, which is the
		// value rejected below.
		glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
	}
	
	@AfterClass
	public static void destroyContext() {
		Display.destroy();
	}
	
	@Test
	public void drawsTheCylinderInBandsOfShade() throws Exception {
		Program toon = XRayProjectionModule.loadProgram("resources//shaders//toon.vert", "resources//shaders//toon.frag");
		WavefrontObjLoader cylinder = new WavefrontObjLoader();
		assertTrue(cylinder.load("resources//object files//moded3.obj"));
		// Positions alone, at attribute 0: the normals at attribute 1 are not enabled.
		ArrayBuffer vertices = new ArrayBuffer(GL_STATIC_DRAW);
		ElementBuffer elements = new ElementBuffer(GL_STATIC_DRAW);
		VertexArrayObject model = new VertexArrayObject();
		vertices.setData(cylinder.verticesToBuffer());
		elements.setData(cylinder.elementsToBuffer());
		model.bind();
		// The element buffer binding is part of the vertex array object's state, so it is set
		// while that object is bound and comes back with the bind at draw time.
		model.setElementBuffer(elements);
		model.enableVertexAttrib(vertices, 0, 3, GL_FLOAT, false, 0, 0L);
		model.unbind();
		model.setCount(cylinder.activeGroup.faces.size());
		model.setType(GL_UNSIGNED_INT);
		Camera camera = new PerspectiveCamera();
		camera.translate(new Vector3f(160, 200, 220));
		
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		glUseProgram(toon.getProgramID());
		FloatBuffer m44 = BufferUtils.createFloatBuffer(16);
		// No model matrix enters the product, which matches the identity Transform used when
		// sampling.
		Matrix4f.mul(camera.getProjectionMatrix(), camera.getViewMatrix(), null).store(m44);
		// store leaves the position at 16, and rewind lets the upload read all sixteen floats.
		m44.rewind();
		toon.setUniformMatrix4f("mvp", false, m44);
		toon.setUniform3f("lightPosition", 0, 0, 0);
		model.bind();
		glDrawElements(GL_TRIANGLES, model.getCount(), model.getType(), 0L);
		model.unbind();
		
		// Across the cylinder's middle: more than one flat shade, none of them the background.
		Set<Integer> shades = new HashSet<Integer>();
		// Sweeps about two dozen points on an arc of radius 60 around x = 160, z = 0 at height
		// 200, from -1.2 to 1.2 radians.
		for (double a = -1.2; a <= 1.2; a += 0.1)
			shades.add(Frames.pixel(camera, new Transform(), new Vector3f(160 + 60 * (float)Math.sin(a), 200, 60 * (float)Math.cos(a))));
		assertFalse(shades.toString(), shades.contains(0x333333));
		// Banded shading should give between two and four distinct values across the arc.
		assertTrue(shades.toString(), shades.size() > 1 && shades.size() <= 4);
	}
}
