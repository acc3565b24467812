package com.cms.models.message;

/**
 * Availability of one AdColony zone, posted through the AdColony message handler.
 */
public class CMSAdColonyMessage {

	String zoneId;
	/**
	 * False until set.
	 */
	boolean status;
	public String getZoneId() {
		return zoneId;
	}
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	public boolean getStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}

}
