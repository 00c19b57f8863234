package com.fennenor.parsing;

import java.util.List;

import com.fennenor.model.CommunityObtainModel;

public class CommunityObtainParsing extends BaseParsing {
	private List<CommunityObtainModel> data;
	public List<CommunityObtainModel> getData() {
		return data;
	}
}
