/*
 * Checks that WavefrontObjLoader reads OBJ text written to temporary files and builds its groups,
 * its shared corners and the flat buffers for the active group. It also checks that a failed load
 * is reported through the return value and the log.
 */
package com.cyrelor.test.stolenFromProjectpark;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WavefrontObjLoaderTest
{
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so the files from
	 * write last only for that test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Writes the text in the platform's default charset to a new, uniquely named file and returns
	 * its path for load.
	 */
	private String write(String text) throws IOException {
		File f = folder.newFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}
	
	@Test
	public void loadsGroupsAndSharesCornersOfTheActiveGroup() throws IOException {
		WavefrontObjLoader loader = new WavefrontObjLoader();
		assertTrue(loader.load(write(
				"v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvn 0 0 1\nvn 0 0 -1\n"
				+ "g empty\ng first\nf 1//1 2//1 3//1\n"
				+ "g second\nf 1/1/1 2/2/1 3/3/1 4/3/1\nf -4/-3/-2 -2/-1/-2 -1/-1/-1\n")));
		assertTrue(loader.isLoaded());
		
		// The default and empty groups are dropped; the last group read is the active one.
		assertEquals(2, loader.groups.size());
		assertEquals("first", loader.groups.get(0).name);
		assertSame(loader.groups.get(1), loader.activeGroup);
		// The quad counts as two faces once it is fanned, and with the last triangle that makes
		// three.
		assertEquals(3, loader.activeGroup.numFaces);
		
		// The quad is fanned into two triangles. Negative indices count back from the end, so the
		// last face reuses two corners and adds one whose normal differs.
		IntBuffer elements = loader.elementsToBuffer();
		int[] indices = new int[elements.remaining()];
		elements.get(indices);
		// With four vertices, three UVs and two normals, -4/-3/-2 resolves to corner 0 (1/1/1) and
		// -2/-1/-2 to corner 2 (3/3/1). -1/-1/-1 becomes vertex 4, UV 3 and normal 2, which is the
		// new corner 4.
		assertArrayEquals(new int[] {0, 1, 2, 0, 2, 3, 0, 2, 4}, indices);
		assertEquals(15, loader.verticesToBuffer().remaining());
		// Float 13 is the y of corner 4, taken from vertex 4 at (0, 1, 0).
		assertEquals(1f, loader.verticesToBuffer().get(13), 0f);
		assertEquals(-1f, loader.normalsToBuffer().get(14), 0f);
		// Float 5 is the v of corner 2, taken from UV 3 at (1, 1).
		assertEquals(1f, loader.uvsToBuffer().get(5), 0f);
	}
	
	@Test
	public void blankLinesAndATrailingEmptyGroupKeepWhatWasRead() throws IOException {
		WavefrontObjLoader loader = new WavefrontObjLoader();
		// The line holding only a space and a tab lies between vertex lines and has to be skipped.
		assertTrue(loader.load(write("v 0 0 0\nvn 0 0 1\n \t\nv 1 0 0\nv 1 1 0\ng tri\nf 1//1 2//1 3//1\ng trailing\n")));
		assertEquals("tri", loader.activeGroup.name);
		assertEquals(3, loader.elementsToBuffer().remaining());
		assertEquals(9, loader.verticesToBuffer().remaining());
	}
	
	@Test
	public void failedLoadsReturnFalseWithTheirReason() throws IOException {
		WavefrontObjLoader missing = new WavefrontObjLoader();
		String path = new File(folder.getRoot(), "missing.obj").getPath();
		assertFalse(missing.load(path));
		assertFalse(missing.isLoaded());
		assertTrue(missing.getLog().get(0).contains(path));
		
		WavefrontObjLoader empty = new WavefrontObjLoader();
		assertFalse(empty.load(write("v 0 0 0\ng unused\n")));
		assertFalse(empty.isLoaded());
		// Vertices with no face give nothing to draw, so the load fails with this log line.
		assertTrue(empty.getLog().contains("No valid model"));
	}
}
