/*
 * Holds the version, forced flag and download URL read from the update JSON, and is Serializable
 * so it can travel as an intent extra between the service and the dialog helper.
 */
package com.pridelin.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String version;
	public boolean forceUpdate;
	public String url;
	
	/**
	 * Joins the lines with their line breaks removed, decoding with the platform default charset.
	 */
	public static String readStream(InputStream is) throws IOException {

		
		  BufferedReader br = new BufferedReader(new
		   InputStreamReader(is)); String line; String str = ""; while ((line =
		  br.readLine()) != null) { str += line; } return str;
	}
	
	public static UpdateInfo fromJson(JSONObject json) throws JSONException{
		if(json == null) return null;
		
		UpdateInfo info = new UpdateInfo();
		
		info.version = json.getString("version");
		// Only the text "1" marks a forced update.
		info.forceUpdate = "1".equals(json.getString("forceupdate"));
		info.url = json.getString("url");
		
		return info;
	}
}
