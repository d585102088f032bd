package com.cyrelor.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class testRotationToQuatTest
{
	/** Returns the numbers printed on a line such as "Vector3f[1.0, 2.0, 3.0]" or "Quaternion: 1.0 2.0 3.0 4.0" */
	private static float[] numbers(String line) {
		String[] parts = line.replaceAll("^[^\\[:]*[\\[:]|\\]", "").trim().split("[ ,]+");
		float[] ret = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			ret[i] = Float.parseFloat(parts[i]);
		return ret;
	}
	
	@Test
	public void printsTheConversionsOfItsTwoRotations() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			testRotationToQuat.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\n");
		assertEquals(6, lines.length);
		
		float half = (float)Math.PI / 2;
		assertArrayEquals(new float[] {half, half, 0}, numbers(lines[0]), 1e-5f);
		// Converted to Euler angles and back, each quaternion comes out as it went in.
		assertArrayEquals(new float[] {0.5f, 0.5f, -0.5f, 0.5f}, numbers(lines[2]), 1e-5f);
		assertArrayEquals(new float[] {0.67902994f, 0.19727646f, -0.19727646f, 0.67902994f}, numbers(lines[3]), 1e-5f);
		// Turning (5, 10, 15) keeps its length.
		for (int i = 4; i < 6; i++) {
			float[] v = numbers(lines[i]);
			assertEquals(350f, v[0] * v[0] + v[1] * v[1] + v[2] * v[2], 1e-3f);
		}
	}
}
