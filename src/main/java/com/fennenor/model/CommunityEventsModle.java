/*
 * Pairs one UserNeighborLocationModel with a list of RequirementModel entries; the getter returns
 * the exact ArrayList the setter received, so changes made through either side are shared.
 */
package com.fennenor.model;

import java.util.ArrayList;

public class CommunityEventsModle {
	private UserNeighborLocationModel userNeighborLocation;
	private ArrayList<RequirementModel> requirementInfo;
	
	public UserNeighborLocationModel getUserNeighborLocation() {
		return userNeighborLocation;
	}

	public void setUserNeighborLocation(
			UserNeighborLocationModel userNeighborLocation) {
		this.userNeighborLocation = userNeighborLocation;
	}

	public ArrayList<RequirementModel> getRequirementInfo() {
		return requirementInfo;
	}

	public void setRequirementInfo(ArrayList<RequirementModel> requirementInfo) {
		this.requirementInfo = requirementInfo;
	}

}
