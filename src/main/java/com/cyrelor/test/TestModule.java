/*
 * Opens a 1024x768 window and loads a Wavefront OBJ mesh into position, normal and element
 * buffers, all recorded in one vertex array object. It hands that object to an
 * XRayProjectionModule, translated so the mesh centroid sits at the origin. Each frame, held keys
 * build a translation offset and Euler angles scaled by the frame time. These move either the
 * projection camera (with the screen transform) or the view camera, depending on a lock toggle.
 * The module then ticks, and the frame is capped at 120 per second. Escape or a close request
 * deletes the GL objects and leaves the loop, and the display is destroyed after a normal exit or
 * any caught exception.
 */
package com.cyrelor.test;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.Transform;
import com.cyrelor.GL.Utility;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.GL.exception.GLFramebufferException;
import com.cyrelor.GL.exception.GLProgramLinkException;
import com.cyrelor.GL.exception.GLShaderCompileException;
import com.cyrelor.test.stolenFromProjectpark.WavefrontObjLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;

public class TestModule {

	public static void main(String[] args) throws LWJGLException {
		
		
		// A GL context must exist before any gl* call, so the display is created first.
		initDisplay();
		
		System.out.println(glGetString(GL_VERSION));
		Utility.printGLError();
		{
			glEnable(GL_DEPTH_TEST);
			
			glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
			
			// Blending weights each fragment by its source alpha, so translucent output from the
			// module mixes with what is already drawn.
			glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			
			try
			{
				Utility.printGLError();
				WavefrontObjLoader cylinder = new WavefrontObjLoader();
				// A false result only prints a message, and setup carries on with whatever the
				// loader holds.
				if (cylinder.load("resources//object files//moded3.obj"))
				{
					System.out.println("Cylinder loaded!");
				}
				else
				{
					System.out.println("Failed loading cylinder");
				}
				System.out.println(cylinder.centroid);
				
				// GL_STATIC_DRAW is the usage hint for data uploaded once and drawn many times.
				ArrayBuffer cylinderVertexBuffer 	= new ArrayBuffer(GL_STATIC_DRAW);
				ArrayBuffer cylinderNormalBuffer 	= new ArrayBuffer(GL_STATIC_DRAW);
				ElementBuffer cylinderElementBuffer = new ElementBuffer(GL_STATIC_DRAW);
				
				VertexArrayObject cylinderVertArrayObj = new VertexArrayObject();
				
				Utility.printGLError();

				cylinderVertexBuffer.setData(cylinder.verticesToBuffer());
				cylinderNormalBuffer.setData(cylinder.normalsToBuffer());
				cylinderElementBuffer.setData(cylinder.elementsToBuffer());
			
				// The element buffer and attribute pointers are stored in the vertex array object
				// only while it is bound. Attribute 0 takes positions and 1 takes normals, three
				// floats each, tightly packed (stride 0) from offset 0.
				cylinderVertArrayObj.bind();
				{
					cylinderVertArrayObj.setElementBuffer(cylinderElementBuffer);
					cylinderVertArrayObj.enableVertexAttrib(cylinderVertexBuffer, 0, 3, GL_FLOAT, false, 0, 0L);
					cylinderVertArrayObj.enableVertexAttrib(cylinderNormalBuffer, 1, 3, GL_FLOAT, false, 0, 0L);
				}
				cylinderVertArrayObj.unbind();
				
				XRayProjectionModule module = new XRayProjectionModule();
				module.setModel(cylinderVertArrayObj);
				
				cylinderVertArrayObj.setCount(cylinder.activeGroup.faces.size());
				cylinderVertArrayObj.setType(GL_UNSIGNED_INT);
				// Translating by the negated centroid moves the mesh centre to the origin; a
				// centroid of (1,2,3) gives a translation of (-1,-2,-3).
				module.modelTransform.translate(new Vector3f(-cylinder.centroid.x, -cylinder.centroid.y, -cylinder.centroid.z));
				
				Utility.printGLError();
				
				
				
				
				long lastTime = Sys.getTime();
				boolean lockProjection = false;
				
				// These remember whether L and O were down last frame, so each press flips its
				// toggle once instead of every frame while held.
				boolean prevL, prevO;
				prevL = prevO =false;
				
				
				// The loop ends only through Escape, closing the window or a thrown exception.
				while (true)
				{

					long newTime = Sys.getTime();
					// Tick difference divided by ticks per second gives seconds, and times 1000
					// gives milliseconds; with a resolution of 1000 and 8 elapsed ticks, delta is
					// 8.
					float delta = (float)(newTime - lastTime)/Sys.getTimerResolution() * 1000;
					float rotationSpeed = 0.002f;
					lastTime = newTime;
					
					// Both vectors are rebuilt each frame, so only keys held now count, and
					// opposite keys cancel (Q and A together give 0).
					Vector3f offset 	 = new Vector3f();
					Vector3f eulerAngles = new Vector3f();
					
					//q - forward, a - back
					if(Keyboard.isKeyDown(Keyboard.KEY_Q))
						Vector3f.add(offset, new Vector3f(0, 0, 0.1f), offset);
					if(Keyboard.isKeyDown(Keyboard.KEY_A))
						Vector3f.add(offset, new Vector3f(0, 0, -0.1f), offset);
					
					//w - left, s - right
					if(Keyboard.isKeyDown(Keyboard.KEY_W))
						Vector3f.add(offset, new Vector3f(-0.1f, 0, 0), offset);
					if(Keyboard.isKeyDown(Keyboard.KEY_S))
						Vector3f.add(offset, new Vector3f(0.1f, 0, 0), offset);
					
					//e - down, d - up
					if(Keyboard.isKeyDown(Keyboard.KEY_E))
						Vector3f.add(offset, new Vector3f(0, -0.1f, 0), offset);
					if(Keyboard.isKeyDown(Keyboard.KEY_D))
						Vector3f.add(offset, new Vector3f(0, 0.1f, 0), offset);
					
					//rotation, paired: r/f around z, t/g around x, z/h around y
					if(Keyboard.isKeyDown(Keyboard.KEY_R))
						Vector3f.add(eulerAngles, new Vector3f(0, 0, rotationSpeed), eulerAngles);
					if(Keyboard.isKeyDown(Keyboard.KEY_F))
						Vector3f.add(eulerAngles, new Vector3f(0, 0, -rotationSpeed), eulerAngles);
					
					if(Keyboard.isKeyDown(Keyboard.KEY_T))
						Vector3f.add(eulerAngles, new Vector3f(-rotationSpeed, 0, 0), eulerAngles);
					if(Keyboard.isKeyDown(Keyboard.KEY_G))
						Vector3f.add(eulerAngles, new Vector3f(rotationSpeed, 0, 0), eulerAngles);
					
					if(Keyboard.isKeyDown(Keyboard.KEY_Z))
						Vector3f.add(eulerAngles, new Vector3f(0, -rotationSpeed, 0), eulerAngles);
					if(Keyboard.isKeyDown(Keyboard.KEY_H))
						Vector3f.add(eulerAngles, new Vector3f(0, rotationSpeed, 0), eulerAngles);
					
					//L - lock projection
					if(Keyboard.isKeyDown(Keyboard.KEY_L) && !prevL)
					{
						
						prevL = true;
						lockProjection = !lockProjection;
						System.out.println("Lock projection: " + lockProjection);
					}
					else if(!Keyboard.isKeyDown(Keyboard.KEY_L))
						prevL = false;

					//O - flip camera
					if(Keyboard.isKeyDown(Keyboard.KEY_O) && !prevO)
					{
						
						prevO = true;
						module.flipCamera();
						System.out.println("Cam flipped");
					}
					else if(!Keyboard.isKeyDown(Keyboard.KEY_O))
						prevO = false;
					
					// The vertex array object is unbound before it and its buffers are deleted,
					// and only then does the loop exit.
					if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE) || Display.isCloseRequested())
					{
						cylinderVertArrayObj.unbind();
						cylinderVertArrayObj.delete();
						cylinderVertexBuffer.delete();
						cylinderNormalBuffer.delete();
						cylinderElementBuffer.delete();
						break;
					}
					
					// A single key adds 0.1 or 0.002, so this test passes for any lone key and
					// skips the update when nothing is held or pairs cancel.
					if(offset.length() > 0.001f || eulerAngles.length() > 0.001f)
					{
						// Scaling by delta ties motion to elapsed time: at 8 ms, Q moves 0.8 units
						// and R turns 0.016 per frame.
						offset.scale(delta);
						eulerAngles.scale(delta);
						
						if(!lockProjection)
						{
							Quaternion q1 = module.viewCamera.getRotation();
							Quaternion q3 = Transform.quatFromEuler(eulerAngles);
							
							// These two steps make q3 = q1 · q · q1⁻¹, the key rotation conjugated
							// by the camera rotation. The result is only printed; the calls below
							// use the raw eulerAngles.
							Quaternion.mul(q1, q3, q3);
							Quaternion.mulInverse(q3, q1, q3);
							
							Vector3f eulerTransformed = Transform.eulerFromQuat(q3);
							System.out.println(eulerAngles);
							System.out.println(eulerTransformed);
							System.out.println(q1);
							System.out.println();
							// The screen transform gets the same rotation as the projection
							// camera.
							module.translateProjectionCamera(offset);
							module.rotateProjectionCamera(eulerAngles);
							module.screenTransform.rotate(eulerAngles);
						}
						else
						{
							// With the projection locked, input moves only the view camera.
							module.translateViewCamera(offset);
							module.rotateViewCamera(eulerAngles);
						}
					}
					
					
					
					// The module ticks every frame, whether or not input changed anything.
					module.tick();
					
					
					
					
					
					
					// sync throttles the loop to at most 120 iterations per second; update then
					// swaps buffers and polls input.
					Display.sync(120);
					Display.update();
				}
				
				
			}
			catch (GLFramebufferException e)
			{
				e.printStackTrace();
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
				// For link and compile failures, the GL info log is printed before the stack
				// trace.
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
		// Reached after Escape, a close request or any caught exception; an uncaught runtime
		// exception skips it.
		Display.destroy();
	}

	
	/**
	 * Only 1024x768 modes at 85 Hz or less qualify. A later mode wins if it has a higher frequency
	 * and no fewer bits per pixel. If nothing qualifies, a plain 1024x768 window is opened.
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
				// Because each mode is compared only with the current best, order matters. After
				// 60 Hz/32 bpp, a 75 Hz/16 bpp mode is rejected.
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
		// In LWJGL this asks for 8 bits each of alpha, depth and stencil, with 4 multisample
		// samples.
		Display.create(new PixelFormat(8,8,8,4));
		Display.setTitle("dsa!");
	
	}
}
