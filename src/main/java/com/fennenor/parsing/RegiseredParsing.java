package com.fennenor.parsing;

import com.fennenor.model.TokenModel;

public class RegiseredParsing extends BaseParsing {
	private TokenModel data;
	public TokenModel getData() {
		return data;
	}
}
