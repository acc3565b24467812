/*
 * Carries one ChartBoost cache result from the delegate to receivers: the ad type id and whether
 * it loaded.
 */
package com.cms.models.message;

public class CMSChartBoostMessage {

	int forAdType;
	boolean status;
	public int getForAdType() {
		return forAdType;
	}
	public void setForAdType(int forAdType) {
		this.forAdType = forAdType;
	}
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	
	
}
