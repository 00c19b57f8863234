package com.fennenor.parsing;

import com.fennenor.model.GroupDetailsModel;

public class GroupDetailsParsing extends BaseParsing {
	private GroupDetailsModel data;
	public GroupDetailsModel getData() {
		return data;
	}
}
