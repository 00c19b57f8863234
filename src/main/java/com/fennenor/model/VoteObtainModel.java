package com.fennenor.model;

import java.util.List;

public class VoteObtainModel {
	private String id;
	private String header;
	private String nickname;
	private String voteUserNum;
	private List<String> photos;
	public String getId() {
		return id;
	}
	public String getHeader() {
		return header;
	}
	public String getNickname() {
		return nickname;
	}
	public String getVoteUserNum() {
		return voteUserNum;
	}
	public List<String> getPhotos() {
		return photos;
	}
}
