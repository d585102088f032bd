package com.cyrelor.test;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;
import static org.lwjgl.opengl.GL20.glUseProgram;

import com.cyrelor.GL.ArrayBuffer;
import com.cyrelor.GL.Camera;
import com.cyrelor.GL.ElementBuffer;
import com.cyrelor.GL.FragmentShader;
import com.cyrelor.GL.Framebuffer;
import com.cyrelor.GL.PerspectiveCamera;
import com.cyrelor.GL.Program;
import com.cyrelor.GL.Shader;
import com.cyrelor.GL.Texture;
import com.cyrelor.GL.Transform;
import com.cyrelor.GL.VertexArrayObject;
import com.cyrelor.GL.VertexShader;
import com.cyrelor.GL.exception.GLFramebufferException;
import com.cyrelor.GL.exception.GLProgramLinkException;
import com.cyrelor.GL.exception.GLShaderCompileException;

import java.io.IOException;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

/**
 * The X-ray projection scene
 * 
 * A projector camera (the X-ray source) shines an image onto the model and onto a screen behind it.
 * A depth map rendered from the projector keeps the image off whatever the model hides from it,
 * so the model's shadow falls on the screen.
 *
 */
public class XRayProjectionModule
{
	/**
	 * Both cameras look towards the world origin, where the model is expected to be centred.
	 */
	public PerspectiveCamera viewCamera			= new PerspectiveCamera((float)Math.PI / 3f, 1024f / 768f, 10f, 5000f);
	public PerspectiveCamera projectionCamera	= new PerspectiveCamera((float)Math.PI / 3f, 1024f / 768f, 10f, 2000f);
	public Transform modelTransform		= new Transform();	// Model matrix of the model
	public Transform screenTransform	= new Transform();	// Model matrix of the screen
	
	private Program depthProgram, projectorProgram;	// Programs of the depth pass and the projector pass
	private Framebuffer depthFramebuffer;			// Depth map seen from the projector
	private Texture projectionTexture;				// Image shone by the projector
	private VertexArrayObject model, screen;		// Geometry drawn each frame
	private FloatBuffer m44 = BufferUtils.createFloatBuffer(16);
	
	/**
	 * Builds the programs, the depth target, the projected image and the screen
	 * 
	 * A current GL context is required.
	 * 
	 * @throws GLFramebufferException If the depth target could not be created
	 * @throws IOException If a shader could not be read
	 * @throws GLShaderCompileException If a shader failed to compile
	 * @throws GLProgramLinkException If a program failed to link
	 */
	public XRayProjectionModule() throws GLFramebufferException, IOException, GLShaderCompileException, GLProgramLinkException {
		depthProgram = loadProgram("resources//shaders//depth.vert", "resources//shaders//depth.frag");
		projectorProgram = loadProgram("resources//shaders//projection.vert", "resources//shaders//projection.frag");
		depthFramebuffer = Framebuffer.getDepthFramebuffer(1024, 768);
		projectionTexture = Test.getTexture("resources//textures//xray.png");
		
		// The projector stands in front of the origin. The view camera stands back along its own
		// turned axes, so it looks at the scene from the side and above, with the model clear of
		// the screen and its shadow.
		projectionCamera.translate(new Vector3f(0, 0, 400));
		viewCamera.yaw(-1.1f);
		viewCamera.pitch(0.3f);
		viewCamera.translate(Transform.translateBy(new Vector3f(150, 0, 950), viewCamera.getRotation()));
		
		// The screen lies behind the origin, seen from the projector. screenTransform turns about
		// the projector's place, so rotating it with the projector keeps it opposite.
		screenTransform.translate(new Vector3f(0, 0, 400));
		ArrayBuffer screenVertices = new ArrayBuffer(GL_STATIC_DRAW);
		ElementBuffer screenElements = new ElementBuffer(GL_STATIC_DRAW);
		screenVertices.setData(BufferUtils.createFloatBuffer(12).put(new float[] {
				-400, -300, -600,	400, -300, -600,	400, 300, -600,	-400, 300, -600}).flip());
		screenElements.setData(BufferUtils.createIntBuffer(6).put(new int[] {0, 1, 2, 0, 2, 3}).flip());
		screen = new VertexArrayObject();
		screen.bind();
		screen.setElementBuffer(screenElements);
		screen.enableVertexAttrib(screenVertices, 0, 3, GL_FLOAT, false, 0, 0L);
		screen.unbind();
		screen.setCount(6);
	}
	
	/**
	 * Loads, compiles and links a vertex and a fragment shader into a program
	 * 
	 * @param vertexFile The path of the vertex shader source
	 * @param fragmentFile The path of the fragment shader source
	 * @return the linked program
	 */
	static Program loadProgram(String vertexFile, String fragmentFile) throws IOException, GLShaderCompileException, GLProgramLinkException {
		Shader vertex = new VertexShader();
		Shader fragment = new FragmentShader();
		vertex.load(vertexFile);
		fragment.load(fragmentFile);
		vertex.compile();
		fragment.compile();
		Program program = new Program();
		program.attachShader(vertex);
		program.attachShader(fragment);
		program.link();
		return program;
	}
	
	/**
	 * Sets the model drawn each frame, placed by {@link #modelTransform}
	 * 
	 * Its count and type are read each time it is drawn.
	 * 
	 * @param model The vertex array object of the model, with positions at attribute 0
	 */
	public void setModel(VertexArrayObject model) {
		this.model = model;
	}
	
	public void translateViewCamera(Vector3f offset) {
		viewCamera.translate(offset);
	}
	
	public void rotateViewCamera(Vector3f euler) {
		viewCamera.rotate(euler);
	}
	
	public void translateProjectionCamera(Vector3f offset) {
		projectionCamera.translate(offset);
	}
	
	public void rotateProjectionCamera(Vector3f euler) {
		projectionCamera.rotate(euler);
	}
	
	/**
	 * Swings the view camera half a turn about the vertical axis through the origin, to show the
	 * scene from the other side
	 */
	public void flipCamera() {
		// yawLocal turns a camera about the world's vertical axis, yaw about its own.
		viewCamera.yawLocal((float)Math.PI);
		Vector3f position = viewCamera.getPosition();
		position.set(-position.x, position.y, -position.z);
	}
	
	/**
	 * Sets a uniform to projection x view of the camera x the model matrix of the object
	 */
	private void setMvp(Program program, String name, Camera camera, Transform object) {
		Matrix4f mvp = Matrix4f.mul(camera.getProjectionMatrix(), camera.getViewMatrix(), null);
		Matrix4f.mul(mvp, object.getViewMatrix(), mvp).store(m44);
		m44.rewind();
		program.setUniformMatrix4f(name, false, m44);
	}
	
	private void draw(VertexArrayObject object) {
		object.bind();
		glDrawElements(GL_TRIANGLES, object.getCount(), object.getType(), 0L);
		object.unbind();
	}
	
	/**
	 * Draws one frame: the depth map from the projector, then the scene from the view camera
	 */
	public void tick() {
		depthFramebuffer.bind();
		glClear(GL_DEPTH_BUFFER_BIT);
		glUseProgram(depthProgram.getProgramID());
		setMvp(depthProgram, "mvp", projectionCamera, modelTransform);
		draw(model);
		depthFramebuffer.unbind();
		
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
		glUseProgram(projectorProgram.getProgramID());
		projectorProgram.setUniform1i("depthmap", 0);
		projectorProgram.setUniform1i("projectionTexture", 1);
		glActiveTexture(GL_TEXTURE0);
		glBindTexture(GL_TEXTURE_2D, depthFramebuffer.getTextureID());
		glActiveTexture(GL_TEXTURE1);
		glBindTexture(GL_TEXTURE_2D, projectionTexture.getTextureID());
		
		setMvp(projectorProgram, "mvp_camera", viewCamera, modelTransform);
		setMvp(projectorProgram, "mvp_projector", projectionCamera, modelTransform);
		draw(model);
		setMvp(projectorProgram, "mvp_camera", viewCamera, screenTransform);
		setMvp(projectorProgram, "mvp_projector", projectionCamera, screenTransform);
		draw(screen);
	}
}
