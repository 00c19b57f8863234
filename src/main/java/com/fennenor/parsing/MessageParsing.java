package com.fennenor.parsing;

import java.util.List;

import com.fennenor.model.MessageModel;

public class MessageParsing extends BaseParsing {
	private List<MessageModel> data;
	public List<MessageModel> getData() {
		return data;
	}
}
