package com.fennenor.parsing;

import com.fennenor.model.MyGroupModel;

public class MyGroupParsing extends BaseParsing {
	private MyGroupModel data;
	public MyGroupModel getData() {
		return data;
	}
}
