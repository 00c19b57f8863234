/*
 * Holds an access-token record (user id, token, refresh token, create and expire time) as strings.
 * Setters store values as given, and each getter returns "-1" in place of any value that
 * Utils.IsNull flags. The activities pass the same "-1" to SettingUtils as the default for a
 * missing user_id and access_token.
 */
package com.fennenor.model;

import com.fennenor.util.Utils;

public class TokenModel {

	private String user_id;
	
	private String token;
	
	private String refresh_token;
	
	private String create_time;
	
	private String expire_time;

	public String getUser_id() {
		return Utils.IsNull(user_id) ? "-1" : user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getToken() {
		return Utils.IsNull(token) ? "-1" : token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefresh_token() {
		return Utils.IsNull(refresh_token) ? "-1" : refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getCreate_time() {
		return Utils.IsNull(create_time) ? "-1" : create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getExpire_time() {
		return Utils.IsNull(expire_time) ? "-1" : expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	
	
	
}
