package com.fennenor.model;

import java.io.Serializable;

public class VoteDatailModel3 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;
	private String count;
	private boolean select;
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public String getCount() {
		return count;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
