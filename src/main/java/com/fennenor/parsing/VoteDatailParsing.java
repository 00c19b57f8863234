package com.fennenor.parsing;

import com.fennenor.model.VoteDatailModel;

public class VoteDatailParsing extends BaseParsing {
	private VoteDatailModel data;
	public VoteDatailModel getData() {
		return data;
	}
}
