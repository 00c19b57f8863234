package com.fennenor.parsing;

import com.fennenor.model.CommunityEventsModle;

public class RequirementInfoParsing extends BaseParsing {
	private CommunityEventsModle data;
	public CommunityEventsModle getData() {
		return data;
	}
}
