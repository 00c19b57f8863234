/*
 * Plain holder for three string settings, staGroup, staDialogue and staInfo; the no-argument
 * constructor leaves all three null until their setters are called.
 */
package com.fennenor.model;

public class SettingModel {

	private String staGroup;
	private String staDialogue;
	private String staInfo;

	public SettingModel() {
	}

	public String getStaGroup() {
		return staGroup;
	}

	public void setStaGroup( String staGroup) {
		this.staGroup = staGroup;
	}

	public String getStaDialogue() {
		return staDialogue;
	}

	public void setStaDialogue( String staDialogue) {
		this.staDialogue = staDialogue;
	}

	public String getStaInfo() {
		return staInfo;
	}

	public void setStaInfo( String staInfo) {
		this.staInfo = staInfo;
	}

}
