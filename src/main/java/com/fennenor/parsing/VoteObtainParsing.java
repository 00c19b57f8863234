package com.fennenor.parsing;

import java.util.List;

import com.fennenor.model.VoteObtainModel;

public class VoteObtainParsing extends BaseParsing {
	private List<VoteObtainModel> data;
	public List<VoteObtainModel> getData() {
		return data;
	}
}
