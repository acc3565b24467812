package com.cms.models.message;

/**
 * A message for the app, such as "reward" or "fullScreenADclosed", with the action it concerns.
 */
public class CMSMainMessage {

	String message;
	/**
	 * Null when the sender had no action, as for a provider that has shown no ad yet.
	 */
	String forActionId;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getForActionId() {
		return forActionId;
	}
	public void setForActionId(String forActionId) {
		this.forActionId = forActionId;
	}

}
