package com.cyrelor.GL;

import static org.junit.Assert.*;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Quaternion;
import org.lwjgl.util.vector.Vector3f;

public class TransformTest
{
	private static final float EPS = 1e-5f;
	
	private static void assertVector(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, EPS);
		assertEquals(y, v.y, EPS);
		assertEquals(z, v.z, EPS);
	}
	
	private static float[] floats(Matrix4f m) {
		FloatBuffer buf = BufferUtils.createFloatBuffer(16);
		m.store(buf);
		float[] ret = new float[16];
		buf.flip();
		buf.get(ret);
		return ret;
	}
	
	/** Asserts that both quaternions give the same turn, q and -q alike */
	private static void assertSameTurn(Quaternion expected, Quaternion q) {
		assertEquals(1f, Math.abs(Quaternion.dot(expected, q)), EPS);
	}
	
	@Test
	public void eulerAnglesRoundTripThroughQuaternions() {
		float half = (float)Math.PI / 2;
		// The general case, then the north and south pole branches, where x is folded into y.
		Vector3f[] angles = {new Vector3f(0.3f, -0.5f, 0.7f), new Vector3f(0, 0.4f, half), new Vector3f(0, 0.4f, -half)};
		for (Vector3f euler : angles) {
			Quaternion q = Transform.quatFromEuler(euler);
			Vector3f back = Transform.eulerFromQuat(q);
			assertVector(euler.x, euler.y, euler.z, back);
			assertSameTurn(q, Transform.quatFromEuler(back));
		}
	}
	
	@Test
	public void rotationMatrixToQuaternionInvertsQuatToMatrixInEachBranch() {
		// w, x, y and z largest in turn pick each of the four branches.
		float[][] quats = {{0.1f, 0.2f, 0.3f, 0.9f}, {0.9f, 0.3f, 0.2f, 0.1f}, {0.2f, 0.9f, 0.3f, 0.1f}, {0.3f, 0.2f, 0.9f, 0.1f}};
		for (float[] c : quats) {
			Quaternion q = new Quaternion(c[0], c[1], c[2], c[3]);
			q.normalise();
			assertSameTurn(q, Transform.rotationMatrixToQuaternion(Transform.quatToMatrix(q)));
		}
	}
	
	@Test
	public void rotateByTurnsAPureQuaternion() {
		float s = (float)Math.sqrt(0.5);
		// A quarter turn about z takes the x axis to the y axis.
		Quaternion turned = Transform.rotateBy(new Quaternion(1, 0, 0, 0), new Quaternion(0, 0, s, s));
		assertEquals(0f, turned.x, EPS);
		assertEquals(1f, turned.y, EPS);
		assertEquals(0f, turned.z, EPS);
		assertEquals(0f, turned.w, EPS);
	}
	
	@Test
	public void translateLocalMovesAlongTheRotatedScaledAxes() {
		Transform transform = new Transform();
		Camera camera = new PerspectiveCamera();
		for (Transform t : new Transform[] {transform, camera}) {
			t.yaw((float)Math.PI / 2);
			t.scale(2);
			t.translateLocal(new Vector3f(1, 0, 0));
		}
		assertVector(0, 0, 2, transform.getPosition());
		// A camera's rotation is inverted, so it moves the other way.
		assertVector(0, 0, -2, camera.getPosition());
	}
	
	@Test
	public void pitchYawAndRollReadBackTheirOwnTurns() {
		Transform pitched = new Transform(), yawed = new Transform(), rolled = new Transform();
		pitched.pitch(0.5f);
		yawed.yaw(0.5f);
		rolled.roll((float)Math.PI / 2);
		assertEquals(0.5f, pitched.getPitch(), EPS);
		assertEquals(0.5f, yawed.getYaw(), EPS);
		assertEquals((float)Math.PI / 2, rolled.getRoll(), EPS);
		assertEquals(0f, rolled.getPitch(), EPS);
		assertEquals(0f, rolled.getYaw(), EPS);
	}
	
	@Test
	public void perspectiveProjectionFollowsItsFormula() {
		float n = 0.5f, f = 100f, s = 1.5f, t = (float)Math.tan(0.6);
		Matrix4f m = new PerspectiveCamera(1.2f, s, n, f).getProjectionMatrix();
		Matrix4f expected = new Matrix4f();
		expected.setZero();
		expected.m00 = 1 / (s * t);
		expected.m11 = 1 / t;
		expected.m22 = -(f + n) / (f - n);
		expected.m23 = -1;
		expected.m32 = -2 * f * n / (f - n);
		assertArrayEquals(floats(expected), floats(m), EPS);
	}
	
	@Test
	public void viewMatricesPlaceObjectsAndInvertCameras() {
		Transform object = new Transform();
		Camera camera = new PerspectiveCamera();
		for (Transform t : new Transform[] {object, camera}) {
			t.yaw(0.5f);
			t.translate(new Vector3f(1, 2, 3));
		}
		Matrix4f model = object.getViewMatrix();
		assertVector(1, 2, 3, new Vector3f(model.m30, model.m31, model.m32));
		// A camera placed the same way undoes the placement: shifted back, then turned back.
		Matrix4f product = Matrix4f.mul(camera.getViewMatrix(), model, null);
		assertArrayEquals(floats(new Matrix4f()), floats(product), EPS);
	}
}
