/*
 * Opens a 1024x768 OpenGL window and builds four shader programs from resource files. It loads an
 * OBJ model into position, normal and element buffers wrapped in a vertex array object, then hands
 * that object to an XRayProjectionModule. Each frame the main loop turns held keys into camera
 * movement and rotation scaled by frame time, then calls the module's tick. The static draw
 * helpers each upload a projection-times-view matrix through a reused FloatBuffer and draw for one
 * pass: depth, wireframe, textured, toon or projector. getTexture converts an image file into an
 * RGB texture.
 */
package com.cyrelor.test;

import static com.cyrelor.GL.Utility.printGLError;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;
import static org.lwjgl.opengl.GL20.glUseProgram;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.Camera;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.FragmentShader;
import com.cyrelor.GL.Framebuffer;
import com.cyrelor.GL.Program;
import com.cyrelor.GL.Shader;
import com.cyrelor.GL.Texture;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.GL.VertexShader;
import com.cyrelor.GL.exception.GLFramebufferException;
import com.cyrelor.GL.exception.GLProgramLinkException;
import com.cyrelor.GL.exception.GLShaderCompileException;
import com.cyrelor.test.stolenFromProjectpark.WavefrontObjLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class Test {
	
	/**
	 * initDisplay must run first because every GL call below needs the context. Display.destroy at
	 * the end runs both when the loop breaks on exit and when one of the caught exceptions ends
	 * setup.
	 */
	public static void main(String[] args) throws LWJGLException {
		initDisplay();
		System.out.println(glGetString(GL11.GL_VERSION));
		printGLError();
		
		// Depth testing is combined with standard alpha blending: a source with alpha 0.25
		// contributes 25% of its color and keeps 75% of what is already in the buffer.
		glEnable(GL_DEPTH_TEST);
		glClearColor(0.2f, 0.2f, 0.2f, 1f);
		glEnable(GL11.GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		
		
		// Each program goes through load, compile, attach and link in that order. A compile or
		// link failure throws and jumps to the matching catch, which prints the info log.
		try {
			//create toon program
			Shader s1 = new FragmentShader();
			Shader s2 = new VertexShader();
			s1.load("resources//shaders//toon.frag");
			s2.load("resources//shaders//toon.vert");
			s1.compile();
			s2.compile();
			
			Program p1 = new Program();
			p1.attachShader(s1);
			p1.attachShader(s2);
			p1.link();
			
			//create depth fragment program
			Shader df = new FragmentShader();
			Shader dv = new VertexShader();
			df.load("resources//shaders//depth.frag");
			dv.load("resources//shaders//depth.vert");
			df.compile();
			dv.compile();
			
			Program dp = new Program();
			dp.attachShader(df);
			dp.attachShader(dv);
			dp.link();
			
			
			//create textureMap fragment program
			Shader tf = new FragmentShader();
			Shader tv = new VertexShader();
			tf.load("resources//shaders//textureMap.frag");
			tv.load("resources//shaders//textureMap.vert");
			tf.compile();
			tv.compile();
			Program tp = new Program();
			tp.attachShader(tv);
			tp.attachShader(tf);
			tp.link();
			
			//create projector fragment program
			Shader projectorFragment = new FragmentShader();
			Shader projectorVertex = new VertexShader();
			projectorFragment.load("resources//shaders//projection.frag");
			projectorVertex.load("resources//shaders//projection.vert");
			projectorFragment.compile();
			projectorVertex.compile();
			Program projectorProgram = new Program();
			projectorProgram.attachShader(projectorVertex);
			projectorProgram.attachShader(projectorFragment);
			projectorProgram.link();
			
			printGLError();
			
			//load models
			WavefrontObjLoader cylinder = new WavefrontObjLoader();
			// load reports failure only through its return value, and execution continues either
			// way.
			if(cylinder.load("resources//object files//moded3.obj")) {System.out.println("Cylinder loaded!");}
			else{System.out.println("Failed loading cylinder");}
			
			ArrayBuffer cylinderVertexBuffer = new ArrayBuffer(GL_STATIC_DRAW);
			ArrayBuffer cylinderNormalBuffer = new ArrayBuffer(GL_STATIC_DRAW);
			ElementBuffer cylinderElementBuffer = new ElementBuffer(GL_STATIC_DRAW);
			VertexArrayObject cylinderVertArrayObj = new VertexArrayObject();
			printGLError();
			cylinderVertexBuffer.setData(cylinder.verticesToBuffer());
			cylinderNormalBuffer.setData(cylinder.normalsToBuffer());
			cylinderElementBuffer.setData(cylinder.elementsToBuffer());
			
			// The depth framebuffer matches the 1024x768 display size. Unbinding returns rendering
			// to the default framebuffer.
			Framebuffer buf = Framebuffer.getDepthFramebuffer(1024, 768);
			buf.unbind();
			
			
			//bind buffers to Vertex Array Object

			cylinderVertArrayObj.bind();
			// The element buffer and attributes are set between bind and unbind so they are
			// recorded in this VAO. Attribute 0 takes positions and attribute 1 takes normals,
			// three floats per vertex each.
			cylinderVertArrayObj.setElementBuffer(cylinderElementBuffer);
			cylinderVertArrayObj.enableVertexAttrib(cylinderVertexBuffer, 0, 3, GL_FLOAT, false, 0,0);
			cylinderVertArrayObj.enableVertexAttrib(cylinderNormalBuffer, 1, 3, GL_FLOAT, false, 0,0);
			cylinderVertArrayObj.unbind();

			XRayProjectionModule module = new XRayProjectionModule();
			module.setModel(cylinderVertArrayObj);

			// setCount and setType store what drawToon reads back through getCount and getType.
			// The count is the same faces.size() that the other helpers pass straight to
			// glDrawElements.
			cylinderVertArrayObj.setCount(cylinder.activeGroup.faces.size());
			cylinderVertArrayObj.setType(GL_UNSIGNED_INT);

			printGLError();
			long lastTime = Sys.getTime();
			//main loop
			while(true) {
				
				//elapsed time since the last frame, in milliseconds
				long newTime = Sys.getTime();
				// Converts ticks to milliseconds: with 1000 ticks per second and 8 ticks elapsed,
				// delta is 8/1000*1000 = 8 ms.
				float delta = ((float)(newTime - lastTime)/Sys.getTimerResolution())*1000;
				float rotationSpeed = 0.002f;
				lastTime = newTime;
				
				// Both vectors are rebuilt every frame, so motion happens only while keys are
				// held, and opposing keys such as Q and A cancel to zero.
				Vector3f offset = new Vector3f();//used for movement
				Vector3f eulerAngles = new Vector3f();//used for rotation
				
				// Each movement key adds 0.1 on one axis: Q/A along z, W/S along x with W
				// negative, and E/D along y with E negative.
				if(Keyboard.isKeyDown(Keyboard.KEY_Q)){
					Vector3f.add(offset, new Vector3f(0.0f, 0.0f, .1f), offset);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_A)){
					Vector3f.add(offset, new Vector3f(0.0f, 0.0f, -.1f), offset);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_W)){
					Vector3f.add(offset, new Vector3f(-.1f, 0.0f, 0.0f),offset);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_S)){
					Vector3f.add(offset, new Vector3f(.1f, 0.0f, 0.0f), offset);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_E)){
					Vector3f.add(offset, new Vector3f(0.0f,-.1f, 0.0f), offset);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_D)){
					Vector3f.add(offset, new Vector3f(0.0f,.1f, 0.0f), offset);
				}

				// Rotation keys add rotationSpeed on one axis: R/F on z, T/G on x, Z/H on y.
				if(Keyboard.isKeyDown(Keyboard.KEY_R)){
					Vector3f.add(eulerAngles, new Vector3f(0.0f, 0.0f, rotationSpeed), eulerAngles);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_F)){
					Vector3f.add(eulerAngles, new Vector3f(0.0f, 0.0f, -rotationSpeed), eulerAngles);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_T)){
					Vector3f.add(eulerAngles, new Vector3f(-rotationSpeed, 0.0f, 0.0f),eulerAngles);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_G)){
					Vector3f.add(eulerAngles, new Vector3f(rotationSpeed, 0.0f, 0.0f), eulerAngles);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_Z)){
					Vector3f.add(eulerAngles, new Vector3f(0.0f,-rotationSpeed, 0.0f), eulerAngles);
				}
				if(Keyboard.isKeyDown(Keyboard.KEY_H)){
					Vector3f.add(eulerAngles, new Vector3f(0.0f,rotationSpeed, 0.0f), eulerAngles);
				}
				
				// The GL objects are released here, while the context still exists; the VAO is
				// unbound before it is deleted.
				if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE) || Display.isCloseRequested()) {
					cylinderVertArrayObj.unbind();
					cylinderVertArrayObj.delete();
					cylinderVertexBuffer.delete();
					cylinderNormalBuffer.delete();
					cylinderElementBuffer.delete();
					buf.delete();
					break;
				}
				// The threshold is tested on the unscaled vectors, which are then scaled by delta.
				// At 8 ms, a held W moves -0.8 on x, and one rotation key turns 0.016 per frame.
				if(offset.length() > 0.001f || eulerAngles.length() > 0.001f) {
					offset.scale(delta);
					eulerAngles.scale(delta);
					module.translateViewCamera(offset);
					module.rotateViewCamera(eulerAngles);
				}
				module.tick();
				// The sync caps the loop near 120 frames per second, about 8.3 ms per frame, which
				// keeps delta small.
				Display.sync(120);
				Display.update();

				
			}

		} catch (GLFramebufferException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught above this
			// clause to compile.
			e.printStackTrace();
		} catch (GLProgramLinkException e) {
			// The info log is separate from the fixed message, so it is printed before the stack
			// trace.
			System.out.println(e.getInfoLog());
			e.printStackTrace();
		} catch (GLShaderCompileException e) {
			System.out.println(e.getInfoLog());
			e.printStackTrace();
		}
		
		
		printGLError();
		Display.destroy();
	}


	/**
	 * Renders the cylinder from the light camera into buf, clearing only depth first. Reassigning
	 * muhMatrix changes only the local copy. m44 needs room for 16 floats.
	 */
	public static void drawDepth(Camera lightCamera, Matrix4f muhMatrix,
			Program dp, FloatBuffer m44, Framebuffer buf,
			VertexArrayObject cylinderVertArrayObj, WavefrontObjLoader cylinder) {
		glUseProgram(dp.getProgramID());
		// mul(projection, view) yields projection*view, and no model matrix is applied. store
		// advances the buffer position, so the rewind is needed before the upload reads from index
		// 0.
		muhMatrix = Matrix4f.mul(lightCamera.getProjectionMatrix(), lightCamera.getViewMatrix(), null);
		muhMatrix.store(m44);
		m44.rewind();
		dp.setUniformMatrix4f("mvp", false, m44);
		buf.bind();
		glClear(GL_DEPTH_BUFFER_BIT);
		cylinderVertArrayObj.bind();
		glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
		glDrawElements(GL_TRIANGLES, cylinder.activeGroup.faces.size(), GL_UNSIGNED_INT, 0);
		buf.unbind();
	}


	/**
	 * Draws the cylinder and grid as lines, then clears color only, so just the depth values
	 * written by the lines remain. It restores fill mode for later passes.
	 */
	public static void drawLines(Matrix4f muhMatrix, FloatBuffer m44, Program p1,
			VertexArrayObject cylinderVertArrayObj, Camera t, VertexArrayObject gridVertexArrayObject,
			WavefrontObjLoader grid, WavefrontObjLoader cylinder) {
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		glUseProgram(p1.getProgramID());
		muhMatrix = Matrix4f.mul(t.getProjectionMatrix(), t.getViewMatrix(), null);
		muhMatrix.store(m44);
		m44.rewind();
		p1.setUniformMatrix4f("mvp", false, m44);
		cylinderVertArrayObj.bind();
		glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);
		glDrawElements(GL_TRIANGLES, cylinder.activeGroup.faces.size(), GL_UNSIGNED_INT, 0);
		gridVertexArrayObject.bind();
		glDrawElements(GL_TRIANGLES, grid.activeGroup.faces.size(), GL_UNSIGNED_INT, 0);
		glClear(GL_COLOR_BUFFER_BIT);
		glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
	}


	/**
	 * The diffuseMap sampler reads unit 0, where the raw texture ID missingTex is bound before the
	 * grid is drawn.
	 */
	public static void drawTexture(Program tp, Matrix4f muhMatrix,
			FloatBuffer m44, Camera t, VertexArrayObject gridVertexArrayObject,
			WavefrontObjLoader grid, int missingTex) {
		glUseProgram(tp.getProgramID());
		muhMatrix = Matrix4f.mul(t.getProjectionMatrix(), t.getViewMatrix(), null);
		muhMatrix.store(m44);
		m44.rewind();
		tp.setUniformMatrix4f("mvp", false, m44);
		tp.setUniform1i("diffuseMap", 0);
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, missingTex);
		gridVertexArrayObject.bind();
		glDrawElements(GL_TRIANGLES, grid.activeGroup.faces.size(), GL_UNSIGNED_INT, 0);
		gridVertexArrayObject.unbind();
	}


	/**
	 * Unlike the other passes, this one takes the element count and type from the VAO itself. The
	 * light position uniform is fixed at the origin.
	 */
	public static void drawToon(Program toon, Matrix4f muhMatrix,
			FloatBuffer m44, Camera t, VertexArrayObject gridVertexArrayObject) {
		glUseProgram(toon.getProgramID());
		muhMatrix = Matrix4f.mul(t.getProjectionMatrix(), t.getViewMatrix(), null);
		muhMatrix.store(m44);
		m44.rewind();
		toon.setUniformMatrix4f("mvp", false, m44);
		toon.setUniform3f("lightPosition", 0, 0, 0);
		gridVertexArrayObject.bind();
		glDrawElements(GL_TRIANGLES, gridVertexArrayObject.getCount(), gridVertexArrayObject.getType(), 0);
		gridVertexArrayObject.unbind();
	}


	/**
	 * Uploads the viewing camera's matrix as mvp_camera and the light camera's as mvp_projector.
	 * Both reuse m44, so each must be stored and rewound right before its own upload.
	 */
	public static void drawProjector(Program projectorProgram,
			Matrix4f muhMatrix, FloatBuffer m44, Camera t, Camera lightCamera,
			Framebuffer buf, VertexArrayObject gridVertexArrayObject,
			VertexArrayObject cylinderVertArrayObj,
			WavefrontObjLoader cylinder, WavefrontObjLoader grid, Texture tex) {
		glUseProgram(projectorProgram.getProgramID());
		muhMatrix = Matrix4f.mul(t.getProjectionMatrix(), t.getViewMatrix(), null);
		muhMatrix.store(m44);
		m44.rewind();
		projectorProgram.setUniformMatrix4f("mvp_camera", false, m44);
		muhMatrix = Matrix4f.mul(lightCamera.getProjectionMatrix(), lightCamera.getViewMatrix(), null);
		muhMatrix.store(m44);
		m44.rewind();
		projectorProgram.setUniformMatrix4f("mvp_projector", false, m44);
		
		// Sampler uniforms hold unit numbers: depthmap reads unit 0, which holds buf's texture,
		// and projectionTexture reads unit 1, which holds tex. Unit 1 stays active afterwards.
		projectorProgram.setUniform1i("depthmap", 0);
		projectorProgram.setUniform1i("projectionTexture", 1);
		
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, buf.getTextureID());

		glActiveTexture(GL_TEXTURE1);
		glBindTexture(GL_TEXTURE_2D, tex.getTextureID());
				
		gridVertexArrayObject.bind();
		glDrawElements(GL_TRIANGLES, grid.activeGroup.faces.size(), GL_UNSIGNED_INT, 0);
		
		cylinderVertArrayObj.bind();
		glDrawElements(GL_TRIANGLES, cylinder.activeGroup.faces.size(), GL_UNSIGNED_INT, 0);
		cylinderVertArrayObj.unbind();
		
	}

	/**
	 * Picks a 1024x768 mode at 85 Hz or less. A candidate replaces the pick only if its bit depth
	 * is not lower and its rate is strictly higher: with 32-bit 60 Hz chosen, 32-bit 75 Hz wins,
	 * but another 32-bit 60 Hz does not.
	 */
	protected static void initDisplay() throws LWJGLException {
		DisplayMode bestMode = null;
		DisplayMode[] dm = Display.getAvailableDisplayModes();
		for (int i = 0; i < dm.length; i++) {
			DisplayMode mode = dm[i];
			if (mode.getWidth() == 1024 && mode.getHeight() == 768) {
				if (mode.getFrequency() <= 85) {
					if (bestMode == null || mode.getBitsPerPixel() >= bestMode.getBitsPerPixel()) {
						if (bestMode == null || mode.getFrequency() > bestMode.getFrequency())
							bestMode = mode;
					}
				}
			}
		}

		if (bestMode == null)
			bestMode = new DisplayMode(1024, 768);
		Display.setDisplayMode(bestMode);
		// Requests 8-bit alpha, 8-bit depth, 8-bit stencil and 4 samples.
		Display.create(new PixelFormat(8, 8, 8, 4));
		Display.setTitle("dsa!");
	}
	/**
	 * Returns null when reading fails. The top image row is written first, and GL places it at
	 * texture coordinate t = 0.
	 */
	public static Texture getTexture(String filename) {
		BufferedImage im = null;
		
		// Returns null when the file cannot be read, or when no reader knows its format.
		try {
			im = ImageIO.read(new File(filename));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (im == null)
			return null;
		
		System.out.println(im.getWidth()+" "+im.getHeight());
		// Three bytes per pixel with no alpha, so a 512x512 image needs 786432 bytes.
		ByteBuffer imb = BufferUtils.createByteBuffer(im.getWidth()*im.getHeight()*3);
		imb.clear();
		for(int i = 0; i < im.getHeight(); i++) {
			for(int j = 0; j < im.getWidth(); j++) {
				// getRGB packs ARGB, and the shifts of 16, 8 and 0 with mask 255 extract red,
				// green and blue: 0xFF336699 writes 0x33, 0x66 and 0x99.
				imb.put((byte) ((im.getRGB(j, i)>>16)&255));
				imb.put((byte) ((im.getRGB(j, i)>>8)&255));
				imb.put((byte)  ((im.getRGB(j, i))&255));
			}
		}
		
		// The puts advanced the position to the end, so it is reset to 0 for reading.
		imb.rewind();
		Texture ret = new Texture(im.getWidth(), im.getHeight(), GL11.GL_RGB, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, imb);
		// Leaves no texture bound on the 2D target after creation.
		glBindTexture(GL11.GL_TEXTURE_2D,0);
		printGLError();
		return ret;
	}


}
