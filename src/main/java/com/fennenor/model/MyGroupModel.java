/*
 * Sorts GroupModel entries into two lists, createGroup and joinGroup; either one stays null until
 * its setter runs, so callers must check before iterating.
 */
package com.fennenor.model;

import java.util.List;

public class MyGroupModel {
	private List<GroupModel> createGroup;
	private List<GroupModel> joinGroup;

	public List<GroupModel> getCreateGroup() {
		return createGroup;
	}

	public void setCreateGroup(List<GroupModel> createGroup) {
		this.createGroup = createGroup;
	}

	public List<GroupModel> getJoinGroup() {
		return joinGroup;
	}

	public void setJoinGroup(List<GroupModel> joinGroup) {
		this.joinGroup = joinGroup;
	}

}
