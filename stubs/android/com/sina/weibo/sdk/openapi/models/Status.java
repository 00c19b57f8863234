// Stand-in for the Sina Weibo SDK's Status: one posted status
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	public String created_at, id, text;

	public static Status parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Status s = new Status();
			s.created_at = o.optString("created_at");
			s.id = o.optString("id");
			s.text = o.optString("text");
			return s;
		} catch (JSONException e) {
			return null;
		}
	}
}
