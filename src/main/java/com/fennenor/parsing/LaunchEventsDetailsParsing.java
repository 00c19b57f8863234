package com.fennenor.parsing;

import com.fennenor.model.LaunchEventsDetailsModel;

public class LaunchEventsDetailsParsing extends BaseParsing {
	private LaunchEventsDetailsModel data;
	public LaunchEventsDetailsModel getData() {
		return data;
	}
}
