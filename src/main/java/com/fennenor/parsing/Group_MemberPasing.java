package com.fennenor.parsing;

import com.fennenor.model.Group_MemberModelOne;

public class Group_MemberPasing extends BaseParsing {
	private Group_MemberModelOne data;
	public Group_MemberModelOne getData() {
		return data;
	}
}
