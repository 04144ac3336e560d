package com.norvivia.abn;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JsonFetch {

    public static String getJsonData(String key, String urladdress)
	{
		JSONObject getjsondata = new JSONObject();
		JSONParser getdata_parse = new JSONParser();
		try {
			getjsondata = (JSONObject) getdata_parse.parse(urladdress);

		} catch (org.json.simple.parser.ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}

		System.out.println("grp_json_data_obj...." + getjsondata);
		
		String  getJsondata = getjsondata.get(key).toString();

		System.out.println("JSON------>" + getJsondata);
		return getJsondata;

	}
    public static JSONObject getJsonObject(String key, String urladdress)
	{
		JSONObject getjsondata = new JSONObject();
		JSONParser getdata_parse = new JSONParser();
		try {
			getjsondata = (JSONObject) getdata_parse.parse(urladdress);

		} catch (org.json.simple.parser.ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}

		System.out.println("grp_json_data_obj...." + getjsondata);
		
		String  getJsondata = String.valueOf(getjsondata.get(key));

		System.out.println("JSON------>" + getJsondata);
		return getjsondata;

	}
}
