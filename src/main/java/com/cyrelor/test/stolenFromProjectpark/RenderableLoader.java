/*
 * Base for model loaders that read from a stream and keep a log of problems. load(String) opens
 * the named file, hands the stream to the subclass's load(InputStream), sets loaded when that
 * returns true, and closes the stream afterwards. Every failure message goes into the list that
 * getLog returns.
 */
package com.cyrelor.test.stolenFromProjectpark;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public abstract class RenderableLoader {
	protected LinkedList<String> errors = new LinkedList<String>();
	protected boolean loaded;
	
	public void logUnrecoverable(String str){
		loaded = false;
		// push adds at the head, so getLog lists the newest message first.
		errors.push(str);
	}
	public void logWarning(String str){
		errors.push(str);
	}
	public boolean isLoaded(){
		return loaded;
	}
	public List<String> getLog(){
		return errors;
	}
	
	public abstract boolean load(InputStream is);
	
	public boolean load(String filename){
		boolean ret = true;
		InputStream is = null;
		try{
			is = new FileInputStream(filename);
		}catch(FileNotFoundException e){
			logUnrecoverable(e.getLocalizedMessage());
			return false;
		}
		try {
			if(!load(is)){
				errors.push("null result");
				ret = false;
			}
			else
				ret = loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			errors.push(e.getLocalizedMessage());
			ret = false;
		}
		try{
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
}
