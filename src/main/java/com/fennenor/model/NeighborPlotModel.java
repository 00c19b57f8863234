/*
 * Holds a neighbor plot result: one user-neighbor location object and a list of requirement-info
 * entries. The getters and setters store and return the given references without checks.
 */
package com.fennenor.model;

import java.util.List;

public class NeighborPlotModel {
	private NeighborPlotUserNeighborLocationModel userNeighborLocation;
	private List<NeighborPlotUserRequirementInfoModel> requirementInfo;
	
	
	public NeighborPlotUserNeighborLocationModel getUserNeighborLocation() {
		return userNeighborLocation;
	}
	public void setUserNeighborLocation(
			NeighborPlotUserNeighborLocationModel userNeighborLocation) {
		this.userNeighborLocation = userNeighborLocation;
	}
	public List<NeighborPlotUserRequirementInfoModel> getRequirementInfo() {
		return requirementInfo;
	}
	public void setRequirementInfo(
			List<NeighborPlotUserRequirementInfoModel> requirementInfo) {
		this.requirementInfo = requirementInfo;
	}
	
	
}
