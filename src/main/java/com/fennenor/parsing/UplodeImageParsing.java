package com.fennenor.parsing;

import com.fennenor.model.UplodeImageModel;

public class UplodeImageParsing extends BaseParsing {
	private UplodeImageModel data;
	public UplodeImageModel getData() {
		return data;
	}
}
