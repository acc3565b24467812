package com.cms.models.ads;

/**
 * One image of an ad, with the address it is downloaded from.
 */
public class CMSCreative {
	private String creativeID;
	private String link;

	/**
	 * Either may be null when the configuration omits it.
	 */
	public CMSCreative(String creativeID, String link) {
		this.creativeID = creativeID;
		this.link = link;
	}
	public String getCreativeID() {
		return creativeID;
	}
	public String getLink() {
		return link;
	}
}
