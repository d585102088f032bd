package com.cyrelor.GL;

import org.lwjgl.util.vector.Matrix4f;

public class PerspectiveCamera extends Camera {
	/**
	 * About PI/2, which is 90 degrees, so tan(fov/2) is 1.
	 */
	private float fov		= 1.570796f;	// FOV, with no scaling, the angle (about PI/2)
	private float aspect	= 1f;			// Aspect ratio, defaulted to what square produces
	private float near		= 0.01f;		// Minimum near clipping value, anything before this
											// point is not rendered
	private float far		= 500f;			// The maximum far clipping value, anything after this
											// point is not rendered
	
	public PerspectiveCamera() {
		super();
	}
	
	public PerspectiveCamera(Transform transform) {
		super(transform);
	}
	
	public PerspectiveCamera(PerspectiveCamera camera) {
		super(camera);
		this.fov = camera.fov;
		this.aspect = camera.aspect;
		this.near = camera.near;
		this.far = camera.far;
	}
	
	/**
	 * The implicit super() runs Camera(), not the four-argument Camera constructor.
	 */
	public PerspectiveCamera(float fov, float aspectRatio, float near, float far) {
		this.fov = fov;
		this.aspect = aspectRatio;
		this.near = near;
		this.far = far;
	}
	
	/** Returns the Field of View
	 * 
	 * The FOV is the visual view, for a value smaller than 0.5 * PI,
	 * the picture appears closer, while for higher value, the further away the object appears
	 * @return the FOV
	 */
	public float getFov() {
		return fov;
	}
	
	/** Sets the Field of View
	 * 
	 * The FOV is the visual view, for a value smaller than 0.5 * PI,
	 * the picture appears closer, while for higher value, the further away the object appears
	 * @param fov the FOV
	 */
	public void setFov(float fov) {
		this.fov = fov;
	}
	
	/** Returns the aspect ratio.
	 * 
	 * The aspect ratio is the ratio between the width and height of the display device.
	 * The default value is 1
	 * 
	 * @return the aspect ratio
	 */
	public float getAspectRatio() {
		return aspect;
	}
	
	/** sets the aspect ratio
	 * 
	 * The aspect ratio is the ratio between the width and height of the display device.
	 * The default value is 1
	 * 
	 * @param aspectRatio the ratio between the width and height of the display device
	 */
	public void setAspectRatio(float aspectRatio) {
		this.aspect = aspectRatio;
	}
	
	/**
	 * Returns the minimum near clipping distance for 
	 * which objects are rendered
	 * @return the near clipping distance
	 */
	public float getNear() {
		return near;
	}
	
	/**
	 * Sets the minimum near clipping distance for 
	 * which objects are rendered
	 * @param near the near clipping distance
	 */
	public void setNear(float near) {
		this.near = near;
	}
	
	/**
	 * Returns the maximum far clipping distance for
	 * which objects are rendered
	 * @return the far clipping distance
	 */
	public float getFar() {
		return far;
	}
	
	
	/**
	 * Sets the maximum far clipping distance for
	 * which objects are rendered. Greater values here decrease 
	 * the accuracy of the depth buffer.
	 * 
	 * @param far the far clipping distance
	 */
	public void setFar(float far) {
		this.far = far;
	}
	
	@Override
	public Matrix4f getProjectionMatrix() {

		/* The projection matrix is composed of 16 different cells
		 * 			 _			 _
			{0,0}:	| 1/(s*t)	0			0				0 		|
			{0,1}: 	| 0			1/t			0				0		|
			{0,2}: 	| 0			0			-(f+n)/(f-n)	-1 		|
			{0,3}: 	| 0			0			-2*f*n/(f-n)	0 		|
					|_													_|
			s represents aspect ratio, t represents tan(0.5d * fov)
			f represents far, n represents near
		 */
		Matrix4f ret = new Matrix4f();
				
		// fov is the full vertical angle in radians, and only half of it goes to tan. The default
		// PI/2 gives t = 1, so m11 = 1; with aspect 16/9, m00 = 0.5625.
		float t = (float)Math.tan(0.5 * fov);
		
		ret.m00 = 1f / (aspect * t);
		ret.m11 = 1f / t;
		// near equal to far divides by zero. With n = 0.01 and f = 500, m22 is about -1.00004 and
		// m32 is about -0.0200004.
		ret.m22 = -(far + near) / (far - near);
		// m23 is column 2, row 3 in LWJGL, so clip w becomes -z in eye space, which gives the
		// perspective divide.
		ret.m23 = -1f;
		ret.m32 = -(2f * far * near) / (far - near);
		ret.m33 = 0f;
		return ret;
	}
}
