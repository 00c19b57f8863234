/*
 * One requirement entry: id, header, tag id and name as strings, plus a nested location whose lat
 * and lng are strings.
 */
package com.fennenor.model;

public class RequirementModel {
	private String id;
	private String header;
	private String tag_id;
	private String name;
	private UserNeighborLocationModel location;
	public String getId() {
		return id;
	}
	public String getHeader() {
		return header;
	}
	public String getTag_id() {
		return tag_id;
	}
	public String getName() {
		return name;
	}
	public UserNeighborLocationModel getLocation() {
		return location;
	}
}
