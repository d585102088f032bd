package com.cyrelor.test;

import static org.lwjgl.opengl.GL11.*;

import com.cyrelor.GL.Camera;
import com.cyrelor.GL.Transform;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * Reads back pixels of the frame drawn in the window, before it is shown
 */
public class Frames
{
	/** Returns the colour at a window pixel, 0xRRGGBB, counted from the bottom left */
	public static int pixel(int x, int y) {
		ByteBuffer rgb = BufferUtils.createByteBuffer(3);
		glReadPixels(x, y, 1, 1, GL_RGB, GL_UNSIGNED_BYTE, rgb);
		return (rgb.get(0) & 255) << 16 | (rgb.get(1) & 255) << 8 | rgb.get(2) & 255;
	}
	
	/** Returns the colour of the pixel where the camera sees a point of the object */
	public static int pixel(Camera camera, Transform object, Vector3f point) {
		Matrix4f mvp = Matrix4f.mul(camera.getProjectionMatrix(), camera.getViewMatrix(), null);
		Matrix4f.mul(mvp, object.getViewMatrix(), mvp);
		Vector4f clip = Matrix4f.transform(mvp, new Vector4f(point.x, point.y, point.z, 1), null);
		return pixel((int)((clip.x / clip.w + 1) * 0.5f * Display.getWidth()), (int)((clip.y / clip.w + 1) * 0.5f * Display.getHeight()));
	}
}
