package com.fennenor.parsing;

import java.util.ArrayList;

import com.fennenor.model.Get_user_informationModle;

public class Get_user_informationParsing extends BaseParsing {
	private ArrayList<Get_user_informationModle> data;
	public ArrayList<Get_user_informationModle> getData() {
		return data;
	}
}
