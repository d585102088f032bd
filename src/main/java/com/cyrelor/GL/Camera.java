package com.cyrelor.GL;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix4f;

/**
 * The camera class abstracts the process of changing the projection matrix.
 * 
 * To get the ready-to-send position and viewing direction, getViewMatrix must be used.
 * This data can then be sent directly to a shader uniform to get the correct results.
 *
 */
public abstract class Camera extends Transform {

	public Camera() {
		super();
	}
	
	public Camera(Transform transform) {
		super(transform);
	}
	
	public Camera(Camera camera) {
		super(camera);
	}
	
	public Camera (float fov, float aspectRatio, float near, float far) {
		
		
	}
	
	@Override
	public Matrix4f getRotationMatrix() {
		// The camera rotation is the inverse of its Transform rotation. The cast is needed because
		// invert() is declared to return Matrix.
		return (Matrix4f) super.getRotationMatrix().invert();
	}
	
	/**
	 * The view matrix takes into consideration the position and viewing direction of the camera.
	 * 
	 * The view matrix is built from the inverted rotation, scaled, with the negated position,
	 * turned the same way, as translation. These values should be sent to the shader and
	 * multiplied by a projection matrix to get the final output.
	 * 
	 */
	@Override
	public Matrix4f getViewMatrix() {
		Matrix4f ret = this.getRotationMatrix();
		ret.scale(this.scale);
		
		// translate puts the negated position, turned and scaled by ret, into m30..m32, the
		// translation column of LWJGL's Matrix4f. Unturned, position (1,2,3) gives (-1,-2,-3).
		ret.translate(position.negate(null));
		return ret;
	}
	
	@Override
	public FloatBuffer viewToFloatBuffer(FloatBuffer buf) {
		if (buf == null)
			buf = BufferUtils.createFloatBuffer(16);
		
		// clear then store writes 16 floats from index 0, and rewind makes them readable again. A
		// passed buffer must hold at least 16 floats.
		buf.clear();
		Matrix4f matrix = getViewMatrix();
		matrix.store(buf);
		buf.rewind();
		return buf;
	}
	
	/** Returns the projection matrix, without any scaling applied.
	 * 
	 * @return the projection matrix
	 */
	public abstract Matrix4f getProjectionMatrix();
	
	/**
	 * A null buffer allocates a new 16-float buffer on every call. Pass one in to reuse it.
	 */
	public FloatBuffer projectionToFloatBuffer(FloatBuffer buf) {
		if (buf == null)
			buf = BufferUtils.createFloatBuffer(16);
		
		buf.clear();
		Matrix4f matrix = getProjectionMatrix();
		matrix.store(buf);
		buf.rewind();
		return buf;
	}
	
}
