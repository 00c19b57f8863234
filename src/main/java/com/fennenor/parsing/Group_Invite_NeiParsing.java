package com.fennenor.parsing;

import java.util.ArrayList;

import com.fennenor.model.Group_Invite_NeiModel;

public class Group_Invite_NeiParsing extends BaseParsing {
	private ArrayList<Group_Invite_NeiModel> data;
	public ArrayList<Group_Invite_NeiModel> getData() {
		return data;
	}
}
