package com.fennenor.parsing;

import java.util.List;

import com.fennenor.model.FocusNeightborModel;

public class FocusNeightborParsing extends BaseParsing {
	private List<FocusNeightborModel> data;
	public List<FocusNeightborModel> getData() {
		return data;
	}
}
