/*
 * Runs the library's GL wrappers on one real 64x64 window context, made in createContext before
 * any test and destroyed after all of them, and checks each result by reading it back from GL:
 * uniforms through glGetUniform, buffer contents through glGetBufferSubData, window pixels through
 * Frames.pixel and depth texels through glGetTexImage. The helpers compile shaders, link programs,
 * build indexed vertex arrays and upload an identity matrix for the tests to use. All tests share
 * that context, so GL state a test leaves behind, such as the program in use, is still there when
 * the next test starts.
 */
package com.cyrelor.test;

import static org.junit.Assert.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.FragmentShader;
import com.cyrelor.GL.Framebuffer;
import com.cyrelor.GL.Program;
import com.cyrelor.GL.Shader;
import com.cyrelor.GL.Utility;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.GL.exception.GLFramebufferException;
import com.cyrelor.GL.exception.GLProgramLinkException;
import com.cyrelor.GL.exception.GLShaderCompileException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * The library's GL objects on a real context, made once for the class
 */
public class GLTest
{
	/**
	 * Gives each test a fresh folder that is removed after it; the failing shader source is
	 * written there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@BeforeClass
	public static void createContext() throws LWJGLException {
		// The 64x64 size fixes the pixel coordinates and texel indices the tests check, such as 16
		// and 48 for the left and right halves.
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		// Enabled once for the whole class; without it the depth test would write no depth into
		// the depth framebuffer.
		glEnable(GL_DEPTH_TEST);
	}
	
	@AfterClass
	public static void destroyContext() {
		Display.destroy();
	}
	
	/**
	 * Returns the same shader so the call can be passed straight to attachShader; a compile
	 * failure throws before the return.
	 */
	private static Shader compiled(Shader shader, String filename) throws IOException, GLShaderCompileException {
		shader.load(filename);
		shader.compile();
		return shader;
	}
	
	/**
	 * Paths are relative to the working directory, so the tests must run from the project root.
	 */
	private static Program program(String vertex, String fragment) throws Exception {
		return XRayProjectionModule.loadProgram("resources/shaders/" + vertex, "resources/shaders/" + fragment);
	}
	
	/** A vertex array of positions at attribute 0 with its element buffer */
	private static VertexArrayObject vertexArray(float[] positions, int[] elements) {
		ArrayBuffer vertices = new ArrayBuffer(GL_STATIC_DRAW);
		ElementBuffer indices = new ElementBuffer(GL_STATIC_DRAW);
		vertices.setData(BufferUtils.createFloatBuffer(positions.length).put(positions).flip());
		indices.setData(BufferUtils.createIntBuffer(elements.length).put(elements).flip());
		VertexArrayObject vao = new VertexArrayObject();
		// The array is bound while the element buffer and attribute 0 are set, and the count is
		// set to the number of indices, for example 6 for two triangles.
		vao.bind();
		vao.setElementBuffer(indices);
		vao.enableVertexAttrib(vertices, 0, 3, GL_FLOAT, false, 0, 0L);
		vao.unbind();
		vao.setCount(elements.length);
		return vao;
	}
	
	private static FloatBuffer identity() {
		FloatBuffer m = BufferUtils.createFloatBuffer(16);
		new org.lwjgl.util.vector.Matrix4f().store(m);
		// The flip leaves position 0 and limit 16, so the whole matrix is uploaded; a new Matrix4f
		// starts as the identity.
		m.flip();
		return m;
	}
	
	@Test
	public void failedCompilesAndLinksThrowWithTheirLogs() throws IOException, GLShaderCompileException {
		File bad = folder.newFile("bad.frag");
		// The undeclared variable makes the shader fail to compile.
		Files.write(bad.toPath(), "#version 330\nvoid main() { undeclared = 1.0; }\n".getBytes());
		try {
			compiled(new FragmentShader(), bad.getPath());
			fail("compiled");
		} catch (GLShaderCompileException e) {
			// The exception carries GL's info log, which is checked to hold some text.
			assertFalse(e.getInfoLog().trim().isEmpty());
		}
		
		// Two fragment shaders that each define main cannot link.
		Program program = new Program();
		program.attachShader(compiled(new FragmentShader(), "resources/shaders/depth.frag"));
		program.attachShader(compiled(new FragmentShader(), "resources/shaders/depth.frag"));
		try {
			program.link();
			fail("linked");
		} catch (GLProgramLinkException e) {
			assertFalse(e.getInfoLog().trim().isEmpty());
		}
	}
	
	@Test
	public void uniformsSetThroughAProgramReadBack() throws Exception {
		Program toon = program("toon.vert", "toon.frag");
		glUseProgram(toon.getProgramID());
		toon.setUniform3f("lightPosition", 1, 2, 3);
		FloatBuffer read = BufferUtils.createFloatBuffer(16);
		// The value is read back from the location the wrapper reports, and the three floats must
		// match exactly.
		glGetUniform(toon.getProgramID(), toon.getUniformLocation("lightPosition"), read);
		assertArrayEquals(new float[] {1, 2, 3}, new float[] {read.get(0), read.get(1), read.get(2)}, 0f);
	}
	
	@Test
	public void subDataOverwritesTheStartOfWhatSetDataStored() {
		ArrayBuffer array = new ArrayBuffer(GL_STATIC_DRAW);
		array.setData(BufferUtils.createFloatBuffer(4).put(new float[] {1, 2, 3, 4}).flip());
		array.subData(BufferUtils.createFloatBuffer(2).put(new float[] {9, 8}).flip());
		FloatBuffer floats = BufferUtils.createFloatBuffer(4);
		// This reads the buffer bound to GL_ARRAY_BUFFER, so the check relies on setData and
		// subData leaving the array buffer bound; subData writes from offset 0, so 9 and 8 replace
		// 1 and 2.
		glGetBufferSubData(GL_ARRAY_BUFFER, 0, floats);
		assertArrayEquals(new float[] {9, 8, 3, 4}, new float[] {floats.get(0), floats.get(1), floats.get(2), floats.get(3)}, 0f);
		
		ElementBuffer elements = new ElementBuffer(GL_STATIC_DRAW);
		elements.setData(BufferUtils.createIntBuffer(3).put(new int[] {1, 2, 3}).flip());
		elements.subData(BufferUtils.createIntBuffer(1).put(7).flip());
		IntBuffer ints = BufferUtils.createIntBuffer(3);
		glGetBufferSubData(GL_ELEMENT_ARRAY_BUFFER, 0, ints);
		assertArrayEquals(new int[] {7, 2, 3}, new int[] {ints.get(0), ints.get(1), ints.get(2)});
	}
	
	@Test
	public void aVertexArrayDrawsAsManyElementsAsItsCount() throws Exception {
		// A triangle on the left half, then one on the right half; a count of 3 draws the first alone.
		VertexArrayObject vao = vertexArray(new float[] {-1, -1, 0, 0, -1, 0, -0.5f, 1, 0, 0, -1, 0, 1, -1, 0, 0.5f, 1, 0},
				new int[] {0, 1, 2, 3, 4, 5});
		// With a count of 3, only indices 0 to 2 are drawn, which is the left triangle.
		vao.setCount(3);
		Program toon = program("toon.vert", "toon.frag");
		glUseProgram(toon.getProgramID());
		// With an identity mvp, the positions are used directly as clip coordinates.
		toon.setUniformMatrix4f("mvp", false, identity());
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		vao.bind();
		glDrawElements(GL_TRIANGLES, vao.getCount(), vao.getType(), 0L);
		vao.unbind();
		// Pixel 16 is x = -0.5 and pixel 24 is y = -0.25 in clip space; at that height the left
		// triangle spans x from -0.8125 to -0.1875, so the point is covered. Pixel 48 is x = 0.5,
		// under the undrawn right triangle, so it keeps the black clear colour.
		assertNotEquals(0, Frames.pixel(16, 24));
		assertEquals(0, Frames.pixel(48, 24));
	}
	
	@Test
	public void aDepthFramebufferKeepsTheDepthDrawnIntoIt() throws Exception {
		// Its size matches the window, so the default viewport covers it exactly.
		Framebuffer depth = Framebuffer.getDepthFramebuffer(64, 64);
		Program program = program("depth.vert", "depth.frag");
		glUseProgram(program.getProgramID());
		program.setUniformMatrix4f("mvp", false, identity());
		depth.bind();
		glClear(GL_DEPTH_BUFFER_BIT);
		// A square at z = 0 over the lower half: window depth 0.5 there, the cleared 1 above.
		VertexArrayObject square = vertexArray(new float[] {-1, -1, 0, 1, -1, 0, 1, 0, 0, -1, 0, 0}, new int[] {0, 1, 2, 0, 2, 3});
		square.bind();
		glDrawElements(GL_TRIANGLES, square.getCount(), square.getType(), 0L);
		square.unbind();
		depth.unbind();
		
		glBindTexture(GL_TEXTURE_2D, depth.getTextureID());
		FloatBuffer texels = BufferUtils.createFloatBuffer(64 * 64);
		glGetTexImage(GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT, GL_FLOAT, texels);
		// Texels run row by row, so index row * 64 + column: row 16 is y = -0.5, inside the
		// square, and z = 0 maps to a depth of 0.5. Row 48 is y = 0.5, above the square, and stays
		// at the cleared 1.
		assertEquals(0.5f, texels.get(16 * 64 + 32), 1e-3f);
		assertEquals(1f, texels.get(48 * 64 + 32), 1e-3f);
	}
	
	@Test
	public void aFramebufferThatCannotBeCompleteThrowsAndIsDeleted() {
		try {
			// A colour texture cannot be the depth attachment.
			new Framebuffer(64, 64, GL_RGBA8, GL_RGBA, GL_UNSIGNED_BYTE, GL_DEPTH_ATTACHMENT, GL_NONE, GL_NONE);
			fail("complete");
		} catch (GLFramebufferException e) {
			// The wrapper's message names the incomplete status.
			assertEquals("Incomplete attachment", e.getMessage());
		}
		// Deleting the bound framebuffer put the window's back in its place.
		assertEquals(0, glGetInteger(GL_FRAMEBUFFER_BINDING));
	}
	
	@Test
	public void printGLErrorNamesTheCallerAndEachError() {
		// The test relies on GL rejecting this enum, which leaves an invalid enum error queued.
		glEnable(0x7fff);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured so it can be checked; the finally block restores the real stream even
		// if the call throws.
		System.setOut(new PrintStream(printed));
		try {
			Utility.printGLError();
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\n");
		// The expected lines are one for the queued error and a closing No error line, each
		// starting with the calling method's name and a number in parentheses.
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("printGLErrorNamesTheCallerAndEachError\\(\\d+\\): Invalid enum passed\\."));
		assertTrue(lines[1], lines[1].endsWith("): No error."));
	}
}
