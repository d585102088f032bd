/*
 * Runs the Transform conversions on two fixed quaternions and prints the results. It converts each
 * to Euler angles, then back again, and rotates the vector (5,10,15) by each with translateBy.
 */
package com.cyrelor.test;

import com.cyrelor.GL.Transform;

import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;

public class testRotationToQuat {

	/**
	 * 1 / (π/180) = 180/π ≈ 57.2958, the factor from radians to degrees.
	 */
	private final static float radToDeg = (1f / ((float)Math.PI/180f));
	
	public static void main(String[] args) {
		System.out.println(Transform.eulerFromQuat(new Quaternion(0.5000002f,0.49999982f,-0.49999946f,0.5000005f)));
		System.out.println(Transform.eulerFromQuat(new Quaternion(0.67902994f,0.19727646f,-0.19727646f,0.67902994f)));

		// The round trip shows whether quatFromEuler undoes eulerFromQuat; a result equal to the
		// input or its negation describes the same rotation.
		System.out.println(Transform.quatFromEuler(Transform.eulerFromQuat(new Quaternion(0.5000002f,0.49999982f,-0.49999946f,0.5000005f))));
		System.out.println(Transform.quatFromEuler(Transform.eulerFromQuat(new Quaternion(0.67902994f,0.19727646f,-0.19727646f,0.67902994f))));


		Vector3f vec = new Vector3f(5,10,15);
		
		// Each call gets its own copy of vec, so both start from (5,10,15) whatever translateBy
		// does to its argument.
		System.out.println(Transform.translateBy(new Vector3f(vec), new Quaternion(0.67902994f,0.19727646f,-0.19727646f,0.67902994f)));
		System.out.println(Transform.translateBy(new Vector3f(vec), new Quaternion(0.5000002f,0.49999982f,-0.49999946f,0.5000005f)));
	}

	
	
}
