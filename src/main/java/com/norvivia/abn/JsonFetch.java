/*
 * Parses JSON text with json-simple and returns either one key's value as a string or the whole
 * parsed object. Parse errors are rethrown as IllegalArgumentException, and both methods print the
 * parsed object to standard output.
 */
package com.norvivia.abn;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JsonFetch {

    public static String getJsonData(String key, String jsonText)
	{
		JSONObject jsonObject = new JSONObject();
		JSONParser parser = new JSONParser();
		try {
			jsonObject = (JSONObject) parser.parse(jsonText);

		} catch (org.json.simple.parser.ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}

		System.out.println("grp_json_data_obj...." + jsonObject);
		
		// A missing key makes get return null, so toString throws NullPointerException here.
		String  value = jsonObject.get(key).toString();

		System.out.println("JSON------>" + value);
		return value;

	}
    public static JSONObject getJsonObject(String key, String jsonText)
	{
		JSONObject jsonObject = new JSONObject();
		JSONParser parser = new JSONParser();
		try {
			jsonObject = (JSONObject) parser.parse(jsonText);

		} catch (org.json.simple.parser.ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}

		System.out.println("grp_json_data_obj...." + jsonObject);
		
		String  value = String.valueOf(jsonObject.get(key));

		System.out.println("JSON------>" + value);
		return jsonObject;

	}
}
