/*
 * Checks Test's texture loader and draw helpers on the window Test.initDisplay creates, with the
 * depth test on and a grey clear colour. The texture test writes a small PNG and compares the
 * uploaded bytes. The draw test loads the four shipped programs, a cylinder OBJ and a square grid,
 * then runs the helpers one after another. Between stages it clears buffers as needed and checks
 * the colour at one grid point through Frames.pixel, or the depth values by reading them back.
 */
package com.cyrelor.test;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.Camera;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.Framebuffer;
import com.cyrelor.GL.PerspectiveCamera;
import com.cyrelor.GL.Program;
import com.cyrelor.GL.Texture;
import com.cyrelor.GL.Transform;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.test.stolenFromProjectpark.WavefrontObjLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * Test's texture loading and draw helpers, on the context its initDisplay makes
 */
public class TestHelpersTest
{
	/**
	 * A clear value of 0.2 becomes 51, which is 0x33, in each byte, so the cleared window reads
	 * back as 0x333333; RED is the PNG's main colour.
	 */
	private static final int BACKGROUND = 0x333333, RED = 0xff0000;
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@BeforeClass
	public static void createContext() throws LWJGLException {
		Test.initDisplay();
		glEnable(GL_DEPTH_TEST);
		glClearColor(0.2f, 0.2f, 0.2f, 1f);
	}
	
	@AfterClass
	public static void destroyContext() {
		Display.destroy();
	}
	
	/** Writes a 4x2 PNG, red but for a blue bottom right pixel */
	private String png() throws IOException {
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 8; i++)
			image.setRGB(i % 4, i / 4, i == 7 ? 0x0000ff : RED);
		File f = folder.newFile("image.png");
		ImageIO.write(image, "png", f);
		return f.getPath();
	}
	
	/**
	 * Reads from the buffer's position to its limit and consumes it; an empty buffer returns
	 * Float.MAX_VALUE.
	 */
	private static float min(FloatBuffer values) {
		float ret = Float.MAX_VALUE;
		while (values.hasRemaining())
			ret = Math.min(ret, values.get());
		return ret;
	}
	
	private static VertexArrayObject vertexArray(WavefrontObjLoader loader) {
		ArrayBuffer vertices = new ArrayBuffer(GL_STATIC_DRAW), normals = new ArrayBuffer(GL_STATIC_DRAW), uvs = new ArrayBuffer(GL_STATIC_DRAW);
		ElementBuffer elements = new ElementBuffer(GL_STATIC_DRAW);
		vertices.setData(loader.verticesToBuffer());
		normals.setData(loader.normalsToBuffer());
		uvs.setData(loader.uvsToBuffer());
		elements.setData(loader.elementsToBuffer());
		VertexArrayObject vao = new VertexArrayObject();
		vao.bind();
		vao.setElementBuffer(elements);
		vao.enableVertexAttrib(vertices, 0, 3, GL_FLOAT, false, 0, 0L);
		vao.enableVertexAttrib(normals, 1, 3, GL_FLOAT, false, 0, 0L);
		vao.enableVertexAttrib(uvs, 2, 2, GL_FLOAT, false, 0, 0L);
		vao.unbind();
		// The count comes from the size of the loader's active group face list, as in
		// XRayProjectionModuleTest.
		vao.setCount(loader.activeGroup.faces.size());
		return vao;
	}
	
	@org.junit.Test
	public void getTextureUploadsTheImageTopRowFirst() throws IOException {
		Texture texture = Test.getTexture(png());
		glBindTexture(GL_TEXTURE_2D, texture.getTextureID());
		ByteBuffer rgb = BufferUtils.createByteBuffer(4 * 2 * 3);
		glGetTexImage(GL_TEXTURE_2D, 0, GL_RGB, GL_UNSIGNED_BYTE, rgb);
		// Bytes are signed, so 255 reads as -1. Bytes 0 to 2 are the top left texel, red, and
		// bytes 21 to 23 are texel 7, blue, so the image's top row is uploaded first.
		assertEquals(-1, rgb.get(0));
		assertEquals(0, rgb.get(2));
		assertEquals(0, rgb.get(21));
		assertEquals(-1, rgb.get(23));
		
		// A missing file and a file that is not an image both give null rather than throwing.
		assertNull(Test.getTexture(new File(folder.getRoot(), "missing.png").getPath()));
		assertNull(Test.getTexture("resources//shaders//toon.vert"));
	}
	
	@org.junit.Test
	public void drawHelpersDrawWithTheShippedPrograms() throws Exception {
		Program toon = XRayProjectionModule.loadProgram("resources//shaders//toon.vert", "resources//shaders//toon.frag");
		Program depth = XRayProjectionModule.loadProgram("resources//shaders//depth.vert", "resources//shaders//depth.frag");
		Program textureMap = XRayProjectionModule.loadProgram("resources//shaders//textureMap.vert", "resources//shaders//textureMap.frag");
		Program projector = XRayProjectionModule.loadProgram("resources//shaders//projection.vert", "resources//shaders//projection.frag");
		WavefrontObjLoader cylinder = new WavefrontObjLoader(), grid = new WavefrontObjLoader();
		assertTrue(cylinder.load("resources//object files//moded3.obj"));
		File gridFile = folder.newFile("grid.obj");
		// The grid is a single four-corner face, 600 units wide, lying at z = 0.
		Files.write(gridFile.toPath(), ("v -300 -300 0\nv 300 -300 0\nv 300 300 0\nv -300 300 0\n"
				+ "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\nf 1/1/1 2/2/1 3/3/1 4/4/1\n").getBytes());
		assertTrue(grid.load(gridFile.getPath()));
		VertexArrayObject cylinderVao = vertexArray(cylinder), gridVao = vertexArray(grid);
		Framebuffer buf = Framebuffer.getDepthFramebuffer(1024, 768);
		Texture red = Test.getTexture(png());
		// The camera stands 800 along z, and m stays the identity, so every object is drawn as
		// loaded.
		Camera camera = new PerspectiveCamera((float)Math.PI / 2, 1024f / 768f, 1, 2000);
		camera.translate(new Vector3f(0, 0, 800));
		Matrix4f m = new Matrix4f();
		FloatBuffer m44 = BufferUtils.createFloatBuffer(16);
		Vector3f onGrid = new Vector3f(-150, -100, 0);
		
		Test.drawDepth(camera, m, depth, m44, buf, cylinderVao, cylinder);
		glBindTexture(GL_TEXTURE_2D, buf.getTextureID());
		FloatBuffer depths = BufferUtils.createFloatBuffer(1024 * 768);
		glGetTexImage(GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT, GL_FLOAT, depths);
		// Any value below the cleared 1 shows the cylinder wrote depth into the framebuffer's
		// texture.
		assertTrue(min(depths) < 1);
		
		// The wireframe leaves its depth behind, and no colour.
		Test.drawLines(m, m44, toon, cylinderVao, camera, gridVao, grid, cylinder);
		// clear restores position and limit after min consumed the buffer, so it can be filled
		// again.
		depths.clear();
		glReadPixels(0, 0, 1024, 768, GL_DEPTH_COMPONENT, GL_FLOAT, depths);
		assertTrue(min(depths) < 1);
		assertEquals(BACKGROUND, Frames.pixel(camera, new Transform(), onGrid));
		
		// Only depth is cleared, so the wireframe's depth cannot hide the textured grid, and the
		// earlier check showed the point still had the background colour.
		glClear(GL_DEPTH_BUFFER_BIT);
		Test.drawTexture(textureMap, m, m44, camera, gridVao, grid, red.getTextureID());
		assertEquals(RED, Frames.pixel(camera, new Transform(), onGrid));
		
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		Test.drawToon(toon, m, m44, camera, gridVao);
		// The toon draw only needs to change the point from the background.
		assertNotEquals(BACKGROUND, Frames.pixel(camera, new Transform(), onGrid));
		
		// The projector stands where the camera is, so the grid beside the cylinder shows the image.
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		// The same camera is passed as both the viewer and the projector.
		Test.drawProjector(projector, m, m44, camera, camera, buf, gridVao, cylinderVao, cylinder, grid, red);
		assertEquals(RED, Frames.pixel(camera, new Transform(), onGrid));
	}
}
