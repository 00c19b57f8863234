/*
 * Holds lat and lng as strings rather than numbers, filled by Gson.
 */
package com.fennenor.model;

public class UserNeighborLocationModel {
	private String lat;
	private String lng;
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}
}
