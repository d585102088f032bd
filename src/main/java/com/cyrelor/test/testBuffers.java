/*
 * Compiles toon fragment and vertex shaders from files, links them into one program, and loads the
 * OBJ mesh positions and elements into a vertex array object. A perspective camera is moved to
 * (160,200,220). Each frame multiplies its projection and view matrices, uploads the product as
 * "mvp" with a light at the origin, and draws the indexed triangles. The loop runs until Escape or
 * a close request, and the display is destroyed afterwards.
 */
package com.cyrelor.test;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.Camera;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.FragmentShader;
import com.cyrelor.GL.PerspectiveCamera;
import com.cyrelor.GL.Program;
import com.cyrelor.GL.Shader;
import com.cyrelor.GL.Utility;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.GL.VertexShader;
import com.cyrelor.GL.exception.GLProgramLinkException;
import com.cyrelor.GL.exception.GLShaderCompileException;
import com.cyrelor.test.stolenFromProjectpark.WavefrontObjLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class testBuffers {

	public static void main(String[] args) throws LWJGLException {
		
		
		initDisplay();
		
		System.out.println(glGetString(GL_VERSION));
		{
			
			glEnable(GL_DEPTH_TEST);
			glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
			
			try
			{
				Shader s1 = new FragmentShader();
				Shader s2 = new VertexShader();
				
				
				s1.load("resources//shaders//toon.frag");
				s2.load("resources//shaders//toon.vert");
				
				// Both shaders must compile before linking; a failure surfaces as
				// GLShaderCompileException, and its info log is printed below.
				s1.compile();
				s2.compile();
				
				Program p1 = new Program();
				
				p1.attachShader(s1);
				p1.attachShader(s2);
				
				p1.link();
				
				
				
				
				
				
				
				
				
				// Program 0 leaves no program bound until the loop binds p1.
				glUseProgram(0);
				
				WavefrontObjLoader cylinder = new WavefrontObjLoader();
				// There is no failure branch; a failed load is not reported here.
				if (cylinder.load("resources//object files//moded3.obj"))
				{
					System.out.println("Cylinder loaded!");
				}
				
				ArrayBuffer cylinderVertexBuffer 	= new ArrayBuffer(GL_STATIC_DRAW);
				ElementBuffer cylinderElementBuffer = new ElementBuffer(GL_STATIC_DRAW);
				
				VertexArrayObject cylinderVertArrayObj = new VertexArrayObject();

				cylinderVertexBuffer.setData(cylinder.verticesToBuffer());
				cylinderElementBuffer.setData(cylinder.elementsToBuffer());
			
				cylinderVertArrayObj.bind();
				{
					cylinderVertArrayObj.setElementBuffer(cylinderElementBuffer);
					cylinderVertArrayObj.enableVertexAttrib(cylinderVertexBuffer, 0, 3, GL_FLOAT, false, 0, 0L);
				}
				cylinderVertArrayObj.unbind();

				// The buffer objects are deleted once their setup is stored in the vertex array
				// object; drawing binds only that object.
				cylinderVertexBuffer.delete();
				cylinderElementBuffer.delete();
				
				cylinderVertArrayObj.setCount(cylinder.activeGroup.faces.size());
				cylinderVertArrayObj.setType(GL_UNSIGNED_INT);

				Camera viewCamera = new PerspectiveCamera();
				viewCamera.translate(new Vector3f(160, 200, 220));
				
				// One 16-float buffer holds a 4x4 matrix and is reused every frame.
				FloatBuffer m44 = BufferUtils.createFloatBuffer(16);
				
				while (!Keyboard.isKeyDown(Keyboard.KEY_ESCAPE) && !Display.isCloseRequested())
				{

					glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
					
					glUseProgram(p1.getProgramID());
					// Projection times view with no model matrix, so the mesh is drawn in its own
					// coordinates; passing null makes mul allocate a new matrix each frame.
					Matrix4f muhMatrix = Matrix4f.mul(viewCamera.getProjectionMatrix(), viewCamera.getViewMatrix(), null);
					// store advances the buffer position by 16, so rewind resets it to 0 for the
					// upload to read from the start.
					muhMatrix.store(m44); m44.rewind();
					p1.setUniformMatrix4f("mvp", false, m44);
					p1.setUniform3f("lightPosition", 0, 0, 0);
					
					cylinderVertArrayObj.bind();
					// Count and index type come from the vertex array object, and offset 0 reads
					// from the start of its element buffer.
					glDrawElements(GL_TRIANGLES, cylinderVertArrayObj.getCount(), cylinderVertArrayObj.getType(), 0L);
					cylinderVertArrayObj.unbind();
					
					
					Display.sync(120);
					Display.update();
				}
				
				
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (GLProgramLinkException e) 
			{
				System.out.println(e.getInfoLog());
				e.printStackTrace();
			}
			catch (GLShaderCompileException e) 
			{
				System.out.println(e.getInfoLog());
				e.printStackTrace();
			}
			Utility.printGLError();
		}
		Display.destroy();
	}

	public static void drawToon(Program toon, Matrix4f muhMatrix, FloatBuffer m44, Camera t, VertexArrayObject gridVertexArrayObject)
	{
		

		
	}
	
	/**
	 * Same selection as TestModule.initDisplay: only 1024x768 at 85 Hz or less, and a later mode
	 * replaces the best only with a strictly higher frequency and no fewer bits per pixel.
	 */
	protected static void initDisplay() throws LWJGLException
	{
		DisplayMode bestMode = null;
		DisplayMode[] dm = Display.getAvailableDisplayModes();
		for (int i = 0; i < dm.length; i++)
		{
			DisplayMode mode = dm[i];
			if (mode.getWidth() == 1024     &&
				mode.getHeight() == 768  	&&
				mode.getFrequency() <= 85)
			{
				if (bestMode == null)
					bestMode = mode;
				else if (mode.getBitsPerPixel() >= bestMode.getBitsPerPixel() &&
						 mode.getFrequency() > bestMode.getFrequency())
				{
						bestMode = mode;
				}
			}
		}
		if (bestMode == null)
			bestMode = new DisplayMode(1024, 768);
		Display.setDisplayMode(bestMode);
		Display.create(new PixelFormat(8,8,8,4));
		Display.setTitle("dsa!");
	
	}
}
