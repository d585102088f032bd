package com.cyrelor.test;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.Transform;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.test.stolenFromProjectpark.WavefrontObjLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * TestModule's scene, set up as TestModule does on the context its initDisplay makes
 */
public class XRayProjectionModuleTest
{
	private static final int WHITE = 0xffffff, UNLIT = 0x0d0d1a;
	
	@BeforeClass
	public static void createContext() throws LWJGLException {
		TestModule.initDisplay();
		glEnable(GL_DEPTH_TEST);
		glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
	}
	
	@AfterClass
	public static void destroyContext() {
		Display.destroy();
	}
	
	private static XRayProjectionModule module() throws Exception {
		WavefrontObjLoader cylinder = new WavefrontObjLoader();
		assertTrue(cylinder.load("resources//object files//moded3.obj"));
		ArrayBuffer vertices = new ArrayBuffer(GL_STATIC_DRAW);
		ArrayBuffer normals = new ArrayBuffer(GL_STATIC_DRAW);
		ElementBuffer elements = new ElementBuffer(GL_STATIC_DRAW);
		VertexArrayObject model = new VertexArrayObject();
		vertices.setData(cylinder.verticesToBuffer());
		normals.setData(cylinder.normalsToBuffer());
		elements.setData(cylinder.elementsToBuffer());
		model.bind();
		model.setElementBuffer(elements);
		model.enableVertexAttrib(vertices, 0, 3, GL_FLOAT, false, 0, 0L);
		model.enableVertexAttrib(normals, 1, 3, GL_FLOAT, false, 0, 0L);
		model.unbind();
		
		XRayProjectionModule module = new XRayProjectionModule();
		module.setModel(model);
		model.setCount(cylinder.activeGroup.faces.size());
		model.setType(GL_UNSIGNED_INT);
		module.modelTransform.translate(new Vector3f(-cylinder.centroid.x, -cylinder.centroid.y, -cylinder.centroid.z));
		return module;
	}
	
	private static int screenPixel(XRayProjectionModule module, float x, float y) {
		return Frames.pixel(module.viewCamera, module.screenTransform, new Vector3f(x, y, -600));
	}
	
	/** Returns where a point of the object lies in the view camera's space, which looks along -z */
	private static Vector4f seen(XRayProjectionModule module, Transform object, Vector3f point) {
		Matrix4f modelView = Matrix4f.mul(module.viewCamera.getViewMatrix(), object.getViewMatrix(), null);
		return Matrix4f.transform(modelView, new Vector4f(point.x, point.y, point.z, 1), null);
	}
	
	@Test
	public void theModelsShadowFallsOnTheScreenAndFollowsTheProjector() throws Exception {
		XRayProjectionModule module = module();
		module.tick();
		// The screen's centre lies behind the model, seen from the projector.
		assertEquals(UNLIT, screenPixel(module, 0, 0));
		assertEquals(WHITE, screenPixel(module, 200, 0));
		
		// Moved sideways, the projector casts the shadow the other way.
		module.translateProjectionCamera(new Vector3f(300, 0, 0));
		module.tick();
		assertEquals(WHITE, screenPixel(module, 0, 0));
		assertEquals(UNLIT, screenPixel(module, -100, 0));
		
		// Turned together in place, as TestModule turns them, the screen stays opposite the
		// projector, lit to its corners.
		module.translateProjectionCamera(new Vector3f(-300, 0, 0));
		Vector3f euler = new Vector3f(0.1f, 0.3f, 0.2f);
		module.rotateProjectionCamera(euler);
		module.screenTransform.rotate(euler);
		module.tick();
		assertEquals(WHITE, screenPixel(module, -380, -280));
		assertEquals(WHITE, screenPixel(module, 380, 280));
	}
	
	@Test
	public void flipCameraShowsTheSceneFromTheOtherSide() throws Exception {
		XRayProjectionModule module = module();
		Vector3f centre = new Vector3f(0, 0, -600), modelCentre = new Vector3f(160, 200, 0);
		Vector4f model = seen(module, module.modelTransform, modelCentre);
		assertTrue(seen(module, module.screenTransform, centre).z < model.z);
		module.flipCamera();
		// The model stays where the camera saw it, now in front of the screen.
		Vector4f flipped = seen(module, module.modelTransform, modelCentre);
		assertArrayEquals(new float[] {model.x, model.y, model.z}, new float[] {flipped.x, flipped.y, flipped.z}, 0.01f);
		assertTrue(seen(module, module.screenTransform, centre).z > model.z);
	}
}
