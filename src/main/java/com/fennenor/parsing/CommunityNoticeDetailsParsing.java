package com.fennenor.parsing;

import com.fennenor.model.NoticeDetailsModel;

public class CommunityNoticeDetailsParsing extends BaseParsing {
	private NoticeDetailsModel data;
	public NoticeDetailsModel getData() {
		return data;
	}
}
