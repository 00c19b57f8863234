package com.fennenor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one vote's id, header, description, end time, range, creator id, photo strings and nested
 * result. It is Serializable with serialVersionUID 1L; Java serialization throws
 * NotSerializableException unless a non-null result object is serializable too.
 */
public class VoteDatailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String header;
	private String description;
	private String end_time;
	private String range;
	private String create_user_id;
	private ArrayList<String> photos;
	private VoteDatailModel2 result;
	public String getId() {
		return id;
	}
	public String getHeader() {
		return header;
	}
	public String getDescription() {
		return description;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getRange() {
		return range;
	}
	public String getCreate_user_id() {
		return create_user_id;
	}
	public ArrayList<String> getPhotos() {
		return photos;
	}
	public VoteDatailModel2 getResult() {
		return result;
	}
}
