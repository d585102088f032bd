/*
 * Keeps an object's rotation as a quaternion plus a position and a per-axis scale, and changes
 * them in place through translate, rotate, scale and the pitch/yaw/roll helpers. The Local
 * variants multiply the new rotation on the right of the current one and the others multiply it on
 * the left. getViewMatrix combines all three fields into one Matrix4f, and viewToFloatBuffer
 * stores that matrix in a buffer. The static helpers convert between Euler angles, quaternions and
 * matrices without touching any instance.
 */
package com.cyrelor.GL;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public class Transform {
	
	/**
	 * The getters hand out these very objects, so changes made through a returned reference alter
	 * this transform directly.
	 */
	protected Quaternion rotation;
	protected Vector3f position;
	protected Vector3f scale;
	
	public Transform() {
		rotation = new Quaternion();
		position = new Vector3f();
		// Scale starts at 1 on every axis so an untouched transform leaves sizes unchanged.
		scale = new Vector3f(1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Builds new quaternion and vector objects from t's values, so later changes to either
	 * transform never reach the other.
	 */
	public Transform(Transform t) {
		rotation = new Quaternion(t.rotation);
		position = new Vector3f(t.position);
		scale = new Vector3f(t.scale);
	}
	
	/**
	 * Create a quaternion from an euler angle.
	 * @param euler The euler angle that represents the rotation.
	 * @return The corresponding quaternion.
	 */
	public static Quaternion quatFromEuler(Vector3f euler) {
		
		// Uses half angles, with index 1 for y, 2 for z and 3 for x. Example: euler (0, PI, 0)
		// gives c1 = 0 and s1 = 1, with every other c equal to 1 and s equal to 0, so the result
		// is w=0, x=0, y=1, z=0, a half turn about y.
		float c1 = (float)Math.cos(euler.y * 0.5);
		float c2 = (float)Math.cos(euler.z * 0.5);
		float c3 = (float)Math.cos(euler.x * 0.5);
		
		float s1 = (float)Math.sin(euler.y * 0.5);
		float s2 = (float)Math.sin(euler.z * 0.5);
		float s3 = (float)Math.sin(euler.x * 0.5);
		
		Quaternion quat = new Quaternion();
		
		quat.w = c1*c2*c3 - s1*s2*s3;
		quat.x = c1*c2*s3 + s1*s2*c3;
		quat.y = s1*c2*c3 + c1*s2*s3;
		quat.z = c1*s2*c3 - s1*c2*s3;
		
		return quat;
	}
	
	/**
	 * Get an euler angle from a quaternion.
	 * @param quat The quaternion.
	 * @return An euler angle representing the rotation of the quaternion.
	 */
	public static Vector3f eulerFromQuat(Quaternion quat) {
		Vector3f ret = new Vector3f();

		// test is half the sine of the z angle, so near ±0.5 the z angle is ±90 degrees and x and
		// y cannot be separated; these branches put the whole turn into y and set x to 0.
		double test = quat.x*quat.y + quat.z*quat.w;
		if (test > 0.499) { // singularity at north pole
			ret.y = 2 * (float)Math.atan2(quat.x, quat.w);
			ret.z = (float)Math.PI * 0.5f;
			ret.x = 0;

			return ret;
		}
		if (test < -0.499) { // singularity at south pole
			ret.y = -2*(float)Math.atan2(quat.x,quat.w);
			ret.z = -(float)Math.PI * 0.5f;
			ret.x = 0;

			return ret;
		}
	    float xx = quat.x*quat.x;
	    float yy = quat.y*quat.y;
	    float zz = quat.z*quat.z;
	    
	    ret.y = (float)Math.atan2(2.0f*quat.y*quat.w-2.0f*quat.x*quat.z, 1.0f - 2.0f * yy-2.0f * zz);
	    // Past the pole checks, 2*test lies within ±0.998, so asin gets a valid argument. Example:
	    // (0,1,0,0) gives test=0 and y=atan2(0,-1)=PI, which recovers quatFromEuler's input (0,
	    // PI, 0).
	    ret.z = (float)(Math.asin(2.0*test));
	    ret.x = (float)Math.atan2(2.0f*quat.x*quat.w-2.0f*quat.y*quat.z , 1.0f - 2.0f * xx-2.0f * zz);

		return ret;
	}
	
	public Quaternion getRotation() {
		return rotation;
	}
	
	public Vector3f getPosition() {
		return position;
	}
	
	public Vector3f getScale() {
		return scale;
	}
	
	/**
	 * Copies the components, so the caller may reuse its vector afterwards.
	 */
	public void setPosition(Vector3f position) {
		this.position.set(position);
	}
	
	public void setScale(Vector3f scale) {
		this.scale.set(scale);
	}
	
	public void setRotation(Quaternion rotation) {
		this.rotation.set(rotation.x, rotation.y, rotation.z, rotation.w);		
	}
	
	public void translate(Vector3f offset) {
		Vector3f.add(position, offset, position);
	}
	
	/**
	 * Moves along the transform's own axes. The offset is scaled per axis and turned by the
	 * rotation, and w=0 keeps any translation out of the result. Example: identity rotation, scale
	 * (2,2,2) and offset (1,0,0) add (2,0,0) to position.
	 */
	public void translateLocal(Vector3f offset) {
		Vector4f plus = Matrix4f.transform(getRotationMatrix().scale(scale), new Vector4f(offset.x, offset.y, offset.z, 0.0f), null);
		position.x += plus.x;
		position.y += plus.y;
		position.z += plus.z;
	}
	
	/**
	 * Pre-multiplies, so the turn is about the world axes; rotateLocal multiplies the other way
	 * and turns about the object's current axes.
	 */
	public void rotate(Vector3f euler) {
		Quaternion.mul(quatFromEuler(euler), rotation, rotation);
	}
	
	public void rotate(Quaternion rotation) {
		Quaternion.mul(rotation, this.rotation, this.rotation);
	}
	public void rotateLocal(Quaternion rotation) {
		Quaternion.mul(this.rotation, rotation, this.rotation);
	}
	public void rotateLocal(Vector3f euler) {
		Quaternion.mul(rotation, quatFromEuler(euler), rotation);
	}
	
	/**
	 * Multiplies all three components by one factor; 0 collapses the object and a negative value
	 * mirrors it.
	 */
	public void scale(float scale) {
		this.scale.scale(scale);
	}
	
	public void scale(Vector3f scale) {
		this.scale.x *= scale.x;
		this.scale.y *= scale.y;
		this.scale.z *= scale.z;
	}
	
	public void setIdentity() {
		scale.set(1.0f, 1.0f, 1.0f);
		position.set(0.0f, 0.0f, 0.0f);
		rotation.setIdentity();
	}
	
	/**
	 * Pitch is about x, yaw about y and roll about z, matching the argument order of
	 * quatFromEuler.
	 */
	public void pitch(float angle) {
		Quaternion.mul(quatFromEuler(new Vector3f(angle, 0.0f, 0.0f)), rotation, rotation);
	}
	
	public void yaw(float angle) {
		Quaternion.mul(quatFromEuler(new Vector3f(0.0f, angle, 0.0f)), rotation, rotation);
	}
	
	public void roll(float angle) {
		Quaternion.mul(quatFromEuler(new Vector3f(0.0f, 0.0f, angle)), rotation, rotation);
	}
	
	public void pitchLocal(float angle) {
		Quaternion.mul(rotation, quatFromEuler(new Vector3f(angle, 0.0f, 0.0f)), rotation);
	}
	
	public void yawLocal(float angle) {
		Quaternion.mul(rotation, quatFromEuler(new Vector3f(0.0f, angle, 0.0f)), rotation);
	}
	
	public void rollLocal(float angle) {
		Quaternion.mul(rotation, quatFromEuler(new Vector3f(0.0f, 0.0f, angle)), rotation);
	}
	
	
	public float getPitch() {
		return (float)Math.atan2( 2*(rotation.y*rotation.z + rotation.w*rotation.x), rotation.w*rotation.w - rotation.x*rotation.x - rotation.y*rotation.y + rotation.z*rotation.z );
	}
	
	/**
	 * Example: quatFromEuler(0, a, 0) gives y=sin(a/2) and w=cos(a/2), so the result is asin(sin
	 * a) = a whenever |a| <= PI/2.
	 */
	public float getYaw() {
		return (float)Math.asin(2*(rotation.y*rotation.w - rotation.x*rotation.z));
	}
	
	public float getRoll() {
		return (float)Math.atan2( 2*(rotation.x*rotation.y + rotation.w*rotation.z), rotation.w*rotation.w + rotation.x*rotation.x - rotation.y*rotation.y - rotation.z*rotation.z );
	}
	
	/**
	 * A new Matrix4f starts as identity, so only the upper-left 3x3 is written and the last row
	 * and column stay 0,0,0,1. The result is a pure rotation only when the quaternion has unit
	 * length.
	 */
	protected Matrix4f getRotationMatrix() {
		Matrix4f ret = new Matrix4f();
		
		float xx = rotation.x*rotation.x;
		float yy = rotation.y*rotation.y;
		float zz = rotation.z*rotation.z;
		float xz = rotation.x*rotation.z;
		float xy = rotation.x*rotation.y;
		float yz = rotation.y*rotation.z;
		float wx = rotation.w*rotation.x;
		float wy = rotation.w*rotation.y;
		float wz = rotation.w*rotation.z;
		
		ret.m00 = 1.0f - 2.0f * ( yy + zz );
	    ret.m01 = 2.0f * ( xy - wz );
	    ret.m02 = 2.0f * ( xz + wy );
	    
	    ret.m10 = 2.0f * ( xy + wz );
	    ret.m11 = 1.0f - 2.0f * ( xx + zz );
	    ret.m12 = 2.0f * ( yz - wx );
	    
	    ret.m20 = 2.0f * ( xz - wy );
	    ret.m21 = 2.0f * ( yz + wx );
	    ret.m22 = 1.0f - 2.0f * ( xx + yy );
		
		
		return ret;
	}
	
	public static Matrix4f quatToMatrix(Quaternion quat) {
		Matrix4f ret = new Matrix4f();
		
		float xx = quat.x*quat.x;
		float yy = quat.y*quat.y;
		float zz = quat.z*quat.z;
		float xz = quat.x*quat.z;
		float xy = quat.x*quat.y;
		float yz = quat.y*quat.z;
		float wx = quat.w*quat.x;
		float wy = quat.w*quat.y;
		float wz = quat.w*quat.z;
		
		ret.m00 = 1.0f - 2.0f * ( yy + zz );
	    ret.m01 = 2.0f * ( xy - wz );
	    ret.m02 = 2.0f * ( xz + wy );
	    
	    ret.m10 = 2.0f * ( xy + wz );
	    ret.m11 = 1.0f - 2.0f * ( xx + zz );
	    ret.m12 = 2.0f * ( yz - wx );
	    
	    ret.m20 = 2.0f * ( xz - wy );
	    ret.m21 = 2.0f * ( yz + wx );
	    ret.m22 = 1.0f - 2.0f * ( xx + yy );
		
		
		return ret;
	}

	/**
	 * Reverses quatToMatrix for a pure rotation. It uses the trace when that is positive and
	 * otherwise branches on the largest diagonal entry, which keeps the divisor S away from zero.
	 * Example: the identity matrix gives tr=3 and S=4, so w=1 and x=y=z=0.
	 */
	public static Quaternion rotationMatrixToQuaternion(Matrix4f mat4) {
		Quaternion quat = new Quaternion();
		
		float S;
		
		float tr = mat4.m00+mat4.m11+mat4.m22;
		if(tr > 0) { 
			S = (float)(Math.sqrt(tr+1.0f) * 2); // S=4*qw 
			quat.w = 0.25f * S;
			quat.x = (mat4.m21 - mat4.m12) / S;
			quat.y = (mat4.m02 - mat4.m20) / S; 
			quat.z = (mat4.m10 - mat4.m01) / S;
			return quat;
		} 
		else {
			if ((mat4.m00 > mat4.m11)&&(mat4.m00 > mat4.m22)) { 
				S = (float)(Math.sqrt(1.0 + mat4.m00 - mat4.m11 - mat4.m22) * 2); // S=4*qx 
				quat.w = (mat4.m21 - mat4.m12) / S;
				quat.x = 0.25f * S;
				quat.y = (mat4.m01 + mat4.m10) / S; 
				quat.z = (mat4.m02 + mat4.m20) / S; 
				return quat;
			} 
			else if (mat4.m11 > mat4.m22) { 
				S = (float)Math.sqrt(1.0f + mat4.m11 - mat4.m00 - mat4.m22) * 2; // S=4*qy
				quat.w = (mat4.m02 - mat4.m20) / S;
				quat.x = (mat4.m01 + mat4.m10) / S; 
				quat.y = 0.25f * S;
				quat.z = (mat4.m12 + mat4.m21) / S; 
				return quat;
			} 
			else { 
				S = (float)Math.sqrt(1.0f + mat4.m22 - mat4.m00 - mat4.m11) * 2; // S=4*qz
				quat.w = (mat4.m10 - mat4.m01) / S;
				quat.x = (mat4.m02 + mat4.m20) / S;
				quat.y = (mat4.m12 + mat4.m21) / S; 
				quat.z = 0.25f * S;
			}
		}
		

		return quat;
	}

	/**
	 * Overwrites what with by * what * by.negate(null) and returns that same object. by itself is
	 * left unchanged because negate writes to a new quaternion.
	 */
	public static Quaternion rotateBy(Quaternion what, Quaternion by) {
		// <v> = _q.v @ <u> @ _q.v.inv
		
		Quaternion m = Quaternion.mul(by, what, null);
		Quaternion.mul(m, by.negate(null), what);
		return what;
	}
	
	/**
	 * Turns the vector in place and returns it. Example: by=(0,1,0,0) yields m00=-1, so (1,0,0)
	 * becomes (-1,0,0).
	 */
	public static Vector3f translateBy(Vector3f what, Quaternion by) {
		// <v> = _q.v @ <u> @ _q.v.inv

		Vector4f tmp = new Vector4f(what.x, what.y, what.z, 0.0f);
		Matrix4f.transform(quatToMatrix(by), tmp, tmp);
		what.x = tmp.x;
		what.y = tmp.y;
		what.z = tmp.z;
		return what;
	}
	
	/**
	 * Position goes in m30..m32, the fourth column of LWJGL's Matrix4f, which transform adds to
	 * points with w=1. Example: identity rotation, unit scale and position (1,2,3) map (0,0,0,1)
	 * to (1,2,3,1).
	 */
	public Matrix4f getViewMatrix() {
		Matrix4f ret = getRotationMatrix();
		ret.scale(scale);
		ret.m30 = position.x;
		ret.m31 = position.y;
		ret.m32 = position.z;
		
		return ret;
	}
	
	/**
	 * A null buf gets a new 16-float buffer, while reusing one buffer avoids allocating on every
	 * call. rewind moves the position back to 0 so the buffer can be read at once.
	 */
	public FloatBuffer viewToFloatBuffer(FloatBuffer buf) {
		if(buf == null) buf = BufferUtils.createFloatBuffer(16);
		buf.clear();
		Matrix4f matrix = getViewMatrix();
		matrix.store(buf);
		buf.rewind();
		return buf;
	}
}
