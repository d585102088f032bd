/*
 * Reads Wavefront OBJ text into flat position, normal and texture-coordinate lists and named
 * groups of face indices. load fills these line by line and fan-splits polygons into triangles. It
 * then drops groups with no faces and, for the active group, rebuilds the lists so each unique
 * corner has one index shared by all attributes. The four ToBuffer methods copy that shared state
 * as it stands when called.
 */
package com.cyrelor.test.stolenFromProjectpark;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Vector3f;

public class WavefrontObjLoader extends RenderableLoader {
	/**
	 * faces holds zero-based indices per triangle corner in this order: position, then normal if
	 * present, then texture coordinate if present; numFaces counts triangles.
	 */
	public class Group
	{
		public final String name;
		public String materialName;
		public ArrayList<Integer> faces;
		public int numFaces;
		/**
		 * Set from the first corner of a face line; the reindex step walks faces with a stride
		 * chosen by these two flags, so every corner in the group must carry the same attributes.
		 */
		public boolean hasNorms, hasUVs;
		public Material mat;
		Group(String name)
		{
			this.name = name;
			faces = new ArrayList<Integer>(200);
			numFaces = 0;
			mat = new Material();
			materialName = "default";
		}
	}
	
	/**
	 * Starts with the default group made in the constructor.
	 */
	public LinkedList<Group> groups = new LinkedList<WavefrontObjLoader.Group>();
	public ArrayList<Float> verts = new ArrayList<Float>(), norms = new ArrayList<Float>(), uvs = new ArrayList<Float>();
	public Vector3f centroid;
	
	/**
	 * Face and usemtl lines go to this group, and after load it is the only group reindexed.
	 */
	public Group activeGroup = null;
	
	public WavefrontObjLoader(){
		activeGroup = new Group("default");
		groups.add(activeGroup);
		centroid = new Vector3f();
	}
	
	/**
	 * Absolute puts leave the position at zero, so the buffer is ready to read from the start.
	 */
	public IntBuffer elementsToBuffer(){
		IntBuffer elements = BufferUtils.createIntBuffer(activeGroup.faces.size());
		for(int i = 0; i < activeGroup.faces.size(); ++i)
			elements.put(i, activeGroup.faces.get(i));
		elements.rewind();
		return elements;
	}
	public FloatBuffer normalsToBuffer(){
		FloatBuffer normals = BufferUtils.createFloatBuffer(norms.size());
		for(int i  = 0; i < norms.size(); ++i)
			normals.put(i, norms.get(i));
		normals.rewind();
		return normals;
	}
	public FloatBuffer verticesToBuffer(){
		FloatBuffer vertices = BufferUtils.createFloatBuffer(verts.size());
		for(int i = 0; i < verts.size(); ++i)
			vertices.put(i, verts.get(i));
		vertices.rewind();
		return vertices;
	}
	public FloatBuffer uvsToBuffer(){
		FloatBuffer UVs = BufferUtils.createFloatBuffer(uvs.size());
		for(int i = 0; i < uvs.size(); ++i)
			UVs.put(i, uvs.get(i));
		UVs.rewind();
		return UVs;
	}

	@Override
	public boolean load(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		
		boolean flipV = false;
		int id = 0;
		try{
			line = reader.readLine();
			while(line!= null)
			{
				String[] tokens = line.split("\\s+");
				// A line of whitespace alone gives no tokens, and leading whitespace produces an
				// empty first token; such a line is skipped whole.
				if(tokens.length < 1 || tokens[0].length() == 0)
				{
					line = reader.readLine();
					continue;
				}
				char firstChar = tokens[0].toLowerCase().charAt(0);
				
				if(firstChar == '#'){
					line = reader.readLine();
					continue;
				}
				if(firstChar == 'v')
				{
					// v stores three floats, vn three, vt two; a line with too few numbers throws
					// an index exception, which load(String) catches and logs.
					if(tokens[0].length() == 1)
					{
						verts.add(Float.parseFloat(tokens[1]));
						verts.add(Float.parseFloat(tokens[2]));
						verts.add(Float.parseFloat(tokens[3]));
					}
					else if(tokens[0].charAt(1) == 'n')
					{
						norms .add(Float.parseFloat(tokens[1]));
						norms.add(Float.parseFloat(tokens[2]));
						norms.add(Float.parseFloat(tokens[3]));
					}
					else if(tokens[0].charAt(1) == 't')
					{
						uvs.add(Float.parseFloat(tokens[1]));
						// With flipV, a v of 0.25 is stored as 0.75.
						uvs.add(flipV ? 1.0f - Float.parseFloat(tokens[2]) : Float.parseFloat(tokens[2]));
					}
				}
				else if(firstChar == 'f')
				{
					// For a quad f 1 2 3 4, tokens has five entries: the first pass emits corners
					// 1, 2, 3, the second emits 1, 3, 4, then i reaches 3 and the loop stops.
					ArrayList<Integer> faces = activeGroup.faces;
					// fan triangulation: each pass emits (1, i, i+1) and advances i by one overall
					for(int i = 1; i < tokens.length - 2; --i)
					{
						// A corner is v, v/vt, v//vn or v/vt/vn; for v//vn split leaves parts[1]
						// empty.
						String[] parts = tokens[1].split("/");
						// The count read so far lets negative references resolve against data that
						// precedes this line.
						faces.add(getIndex(parts[0], verts.size() / 3));
						if(parts.length > 2)
						{
							if(i == 1)
								activeGroup.hasNorms = true;
							faces.add(getIndex(parts[2], norms.size() / 3));
						}
						if(parts.length > 1 && parts[1].length() > 0)
						{
							if(i == 1)
								activeGroup.hasUVs = true;
							faces.add(getIndex(parts[1], uvs.size() / 2));
						}
						
						parts = tokens[++i].split("/");
						faces.add(getIndex(parts[0], verts.size() / 3));
						if(parts.length > 2)
							faces.add(getIndex(parts[2], norms.size() / 3));
						if(parts.length > 1 && parts[1].length() > 0)
							faces.add(getIndex(parts[1], uvs.size() / 2));
						
						parts = tokens[++i].split("/");
						faces.add(getIndex(parts[0], verts.size() / 3));
						if(parts.length > 2)
							faces.add(getIndex(parts[2], norms.size() / 3));
						if(parts.length > 1 && parts[1].length() > 0)
							faces.add(getIndex(parts[1], uvs.size() / 2));
						++activeGroup.numFaces;
					}
				}
				else if(firstChar == 'o' || firstChar =='g')
				{
					// o and g both switch groups; a repeated name reopens the existing group and
					// appends to its faces.
					if(tokens.length > 1)
						activeGroup = setActiveGroup(tokens[1]);
					else
						activeGroup = setActiveGroup("default");
				}
				else if(tokens[0].equals("mtllib"))
				{
				}
				else if(tokens[0].equals("usemtl"))
				{
					if(tokens.length == 1)
						activeGroup.materialName = "default";
					else
						activeGroup.materialName = tokens[1];
				}
				line = reader.readLine();
			}
			reader.close();
			// Stepping i back after a removal keeps the next group from being skipped.
			for(int i = 0; i < groups.size(); ++i)
			{
				if(groups.get(i).numFaces < 1)
				{
					groups.remove(i);
					--i;
				}
			}
			if(groups.size() < 1){
				logUnrecoverable("No valid model");
				return false;
			}
			// A last g or o line with no faces leaves a dropped group active; the last group with
			// faces takes its place.
			if(!groups.contains(activeGroup))
				activeGroup = groups.getLast();
			if(activeGroup.hasNorms || activeGroup.hasUVs){
				//need to recompute object->renderer vertex translation table
				HashMap<String, Integer> UVN = new HashMap<String, Integer>();
				ArrayList<Float> nVertices, nNormals, nUVs;
				ArrayList<Integer> nFaces;
				nVertices = new ArrayList<Float>();
				nUVs = new ArrayList<Float>();
				nNormals = new ArrayList<Float>();
				nFaces = new ArrayList<Integer>();
				for(int i = 0; i < activeGroup.faces.size(); ++i)
				{
					String tok = activeGroup.faces.get(i) + "/";
					if(activeGroup.hasNorms)
					{
						if(activeGroup.hasUVs)
							tok += activeGroup.faces.get(i + 2) + "/";
						tok += activeGroup.faces.get(i + 1) + "/";
					}
					else if(activeGroup.hasUVs)
						tok += activeGroup.faces.get(i + 1) + "/";
					
					Integer rez = UVN.get(tok);
					if(rez == null)
					{
						rez = UVN.size();
						UVN.put(tok, rez);
						nVertices.add(verts.get(activeGroup.faces.get(i) * 3));
						nVertices.add(verts.get(activeGroup.faces.get(i) * 3 + 1));
						nVertices.add(verts.get(activeGroup.faces.get(i) * 3 + 2));
						if(activeGroup.hasNorms)
						{
							nNormals.add(norms.get(activeGroup.faces.get(i + 1) * 3));
							nNormals.add(norms.get(activeGroup.faces.get(i + 1) * 3 + 1));
							nNormals.add(norms.get(activeGroup.faces.get(i + 1) * 3 + 2));
							if(activeGroup.hasUVs)
							{
								nUVs.add(uvs.get(activeGroup.faces.get(i + 2) * 2));
								nUVs.add(uvs.get(activeGroup.faces.get(i + 2) * 2 + 1));
							}
						}
						else if(activeGroup.hasUVs)
						{
							nUVs.add(uvs.get(activeGroup.faces.get(i + 1) * 2));
							nUVs.add(uvs.get(activeGroup.faces.get(i + 1) * 2 + 1));
						}
					}
					nFaces.add(rez);
					// Skips the extra entries; the loop's own ++i then lands on the next corner's
					// position.
					if(activeGroup.hasNorms && activeGroup.hasUVs)
						i+=2;
					else if(activeGroup.hasNorms || activeGroup.hasUVs)
						++i;
				}
				// From here the three lists hold only the active group's unique vertices, in the
				// new index order.
				verts = nVertices;
				norms = nNormals;
				uvs = nUVs;
				activeGroup.faces = nFaces;
				
				// Sums the first corner of each triangle; the centroid stays at zero when this
				// branch is skipped.
				for(int i = 0; i < activeGroup.faces.size(); i+=3)
				{
					centroid.x += verts.get(activeGroup.faces.get(i) * 3);
					centroid.y += verts.get(activeGroup.faces.get(i) * 3 + 1);
					centroid.z += verts.get(activeGroup.faces.get(i) * 3 + 2);
				}
				
				// Integer division gives the triangle count, e.g. 12 indices give 4.
				centroid.x /= activeGroup.faces.size() / 3;
				centroid.y /= activeGroup.faces.size() / 3;
				centroid.z /= activeGroup.faces.size() / 3;
			}
		}catch(IOException e){
			logUnrecoverable(e.getLocalizedMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private Group setActiveGroup(String s) {
		for(Group e : groups)
			if(e.name.equals(s))
				return e;
		Group g = new Group(s);
		groups.add(g);
		return g;
	}
	
	/**
	 * OBJ indices start at 1 and negative ones count back from the end: with 10 entries read, 3
	 * gives 2 and -1 gives 9. Null or empty gives 0, and text that is not a number throws
	 * NumberFormatException.
	 */
	private int getIndex(String index, int size){
		if(index == null || index.length() == 0)
			return 0;
		int idx = Integer.parseInt(index);
		if(idx < 0)
			return size + idx;
		else
			return idx - 1;
	}
}
