package com.fennenor.parsing;

import com.fennenor.model.Get_user_informationModle;

public class Get_user_informationParsing2 extends BaseParsing {
	private Get_user_informationModle data;
	public Get_user_informationModle getData() {
		return data;
	}
}
