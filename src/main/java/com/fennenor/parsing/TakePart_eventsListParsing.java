package com.fennenor.parsing;

import java.util.List;

import com.fennenor.model.Launch_eventsListModel;

public class TakePart_eventsListParsing extends BaseParsing {
	private List<Launch_eventsListModel> data;
	public List<Launch_eventsListModel> getData() {
		return data;
	}
}
