package com.fennenor.parsing;

public class BaseParsing {
	private int code;
	public int getCode() {
		return code;
	}
}
