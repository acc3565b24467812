/*
 * Holds a native ad whose click opens its own link. It stores the configured query-parameter
 * names, the ad types it serves and a tracking pixel. getLinkWithParams appends a parameter for
 * each configured name, with values from the advertising id, its SHA-1 or MD5 hash, the package
 * name, the placement, the ad id and the creative id. registerViewForInteraction attaches a click
 * handler that posts a click message, fires the tracking pixel, sends events and opens that link
 * with a view intent.
 */
package com.cms.models.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cms.helpers.CMSHelperFunctions;
import com.cms.helpers.CMSTrackingPixelExecutor;
import com.cms.helpers.messages.CMSMainMessageHandler;
import com.cms.models.message.CMSMainMessage;
import com.cms.parsers.CMSEventsParser;

import java.util.ArrayList;
import java.util.List;

public class CMSAdWebelinxAd extends CMSAd{
	/**
	 * Each String field from here through uuid holds a query-parameter name, not a value;
	 * getLinkWithParams adds that parameter only when the name is non-null and non-empty.
	 */
	private String advertisingID;
	private String Creative;
	private String identity;
	private String identityAndAd;
	private String identityAndAdAndCreative;
	private String location;
	private String maxOs;
	private String minOs;
	private String identityID;
	private String placement;
	private String ad;
	private String adAndCreative;
	private String SHA1advertisingID;
	private String SHA1uuid;
	private String MD5advertisingID;
	private String MD5uuid;
	private String uuid;
	/**
	 * URL handed to CMSTrackingPixelExecutor on each click.
	 */
	private String trackingPixel;
	/**
	 * Ad type ids this ad serves, kept free of duplicates by addForAdType.
	 */
	private ArrayList<Integer>forAdTypes=new ArrayList<Integer>();
	public String getIdentityID() {
		return identityID;
	}
	public void setIdentityID(String identityID) {
		this.identityID = identityID;
	}
	public String getAd() {
		return ad;
	}
	public void setAd(String ad) {
		this.ad = ad;
	}
	public String getAdAndCreative() {
		return adAndCreative;
	}
	public void setAdAndCreative(String adAndCreative) {
		this.adAndCreative = adAndCreative;
	}
	public String getAdvertisingID() {
		return advertisingID;
	}
	public void setAdvertisingID(String advertisingID) {
		this.advertisingID = advertisingID;
	}
	public String getCreative() {
		return Creative;
	}
	public void setCreative(String creative) {
		Creative = creative;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getIdentityAndAd() {
		return identityAndAd;
	}
	public void setIdentityAndAd(String identityAndAd) {
		this.identityAndAd = identityAndAd;
	}
	public String getIdentityAndAdAndCreative() {
		return identityAndAdAndCreative;
	}
	public void setIdentityAndAdAndCreative(String identityAndAdAndCreative) {
		this.identityAndAdAndCreative = identityAndAdAndCreative;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMaxOs() {
		return maxOs;
	}
	public void setMaxOs(String maxOs) {
		this.maxOs = maxOs;
	}
	public String getMD5advertisingID() {
		return MD5advertisingID;
	}
	public void setMD5advertisingID(String mD5advertisingID) {
		MD5advertisingID = mD5advertisingID;
	}
	public String getMD5uuid() {
		return MD5uuid;
	}
	public void setMD5uuid(String mD5uuid) {
		MD5uuid = mD5uuid;
	}
	public String getMinOs() {
		return minOs;
	}
	public void setMinOs(String minOs) {
		this.minOs = minOs;
	}
	public String getPlacement() {
		return placement;
	}
	public void setPlacement(String placement) {
		this.placement = placement;
	}
	public String getSHA1advertisingID() {
		return SHA1advertisingID;
	}
	public void setSHA1advertisingID(String sHA1advertisingID) {
		SHA1advertisingID = sHA1advertisingID;
	}
	public String getSHA1uuid() {
		return SHA1uuid;
	}
	public void setSHA1uuid(String sHA1uuid) {
		SHA1uuid = sHA1uuid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getTrackingPixel() {
		return trackingPixel;
	}
	public void setTrackingPixel(String trackingPixel) {
		this.trackingPixel = trackingPixel;
	}
	/**
	 * Builds the click URL from getLink() and returns an empty string when that link is null or
	 * empty. The plain and hashed advertising-id and uuid names are all paired with values derived
	 * from CMSHelperFunctions.getAdvId. The three creative-dependent names are skipped when
	 * creativeId is null or empty.
	 */
	public String getLinkWithParams(Context context,String placementValue,String creativeId){
		String link=getLink();
		if(link!=null&&link.length()>0){
			if(!link.contains("?"))link+="?";
			if(advertisingID!=null&&advertisingID.length()>0)link+="&"+advertisingID+"="+CMSHelperFunctions.getAdvId(context);
			if(uuid!=null&&uuid.length()>0)link+="&"+uuid+"="+CMSHelperFunctions.getAdvId(context);
			if(identity!=null&&identity.length()>0)link+="&"+identity+"="+context.getPackageName();
			if(placement!=null&&placement.length()>0)link+="&"+placement+"="+placementValue;			
			if(SHA1advertisingID!=null&&SHA1advertisingID.length()>0)link+="&"+SHA1advertisingID+"="+CMSHelperFunctions.computeSHAHash(CMSHelperFunctions.getAdvId(context));	
			if(SHA1uuid!=null&&SHA1uuid.length()>0)link+="&"+SHA1uuid+"="+CMSHelperFunctions.computeSHAHash(CMSHelperFunctions.getAdvId(context));	
			if(MD5advertisingID!=null&&MD5advertisingID.length()>0)link+="&"+MD5advertisingID+"="+CMSHelperFunctions.computeMD5Hash(CMSHelperFunctions.getAdvId(context));	
			if(MD5uuid!=null&&MD5uuid.length()>0)link+="&"+MD5uuid+"="+CMSHelperFunctions.computeMD5Hash(CMSHelperFunctions.getAdvId(context));	
			if(Creative!=null&&Creative.length()>0&&creativeId!=null&&creativeId.length()>0)link+="&"+Creative+"="+creativeId;		
			if(ad!=null&&ad.length()>0)link+="&"+ad+"="+getAdID();		
			// Concatenated values have no separator: package name, then ad id, then creative id.
			if(identityAndAdAndCreative!=null&&identityAndAdAndCreative.length()>0&&creativeId!=null&&creativeId.length()>0)link+="&"+identityAndAdAndCreative+"="+context.getPackageName()+getAdID()+creativeId;			
			if(identityAndAd!=null&&identityAndAd.length()>0)link+="&"+identityAndAd+"="+context.getPackageName()+getAdID();		
			if(adAndCreative!=null&&adAndCreative.length()>0&&creativeId!=null&&creativeId.length()>0)link+="&"+adAndCreative+"="+getAdID()+creativeId;		
			// replace ?& with ?
			link=link.replace("?&", "?");
			//if link ends with ? - remove it
			if(link!=null){
				// When no parameter was added, the ? appended above is dropped, so the base link
				// comes back unchanged apart from the scheme.
				if(link.endsWith("?"))link=link.substring(0, link.length()-1);
				if(!link.contains("http://")&&!link.contains("https://"))link="http://"+link;
			}
			return link;
		}else return "";
		
	}
	
	/**
	 * List.contains takes an Object, so the int is boxed and compared by value.
	 */
	public void addForAdType(int adTypeID){
		if(!forAdTypes.contains(adTypeID)){
			forAdTypes.add(adTypeID);
		}
	}
	
	@Override
	public void registerViewForInteraction(final Activity context, View view) {
		// The creative id is read once at registration, so every later click on this view uses
		// that value.
		final String creativeId=getCurrentCreativeIdForNative();
		// With a null view or activity nothing is registered.
		if (view!=null&&context!=null){
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				CMSMainMessage message = new CMSMainMessage();
		        message.setMessage("nativeADClick");
		        message.setForActionId(getAdID());
		        CMSMainMessageHandler.getInstance().postNotification(message);
				// Constructing the executor is the whole call; no reference is kept.
				new CMSTrackingPixelExecutor(trackingPixel);
				CMSEventsParser eventsParser=new CMSEventsParser(context);
		    	eventsParser.sendEvents(getAdID(), "native", "", "");
				//open link with params
				Intent intent = new Intent(Intent.ACTION_VIEW,
					    Uri.parse(getLinkWithParams(context,"native", creativeId)));
	    		// Request code 1000. When no activity handles the VIEW intent, the exception is
	    		// caught and the click ends after the message, pixel and events have already been
	    		// sent.
	    		try {
	    		context.startActivityForResult(intent, 1000);
	    		}catch(ActivityNotFoundException ex){}
			}
		});
		}
	}
	@Override
	public void registerViewForInteraction(Activity context, View view,
			List<View> assetViews) {
		// A null list registers nothing. Each listed view gets its own handler through the
		// two-argument overload, all sharing this ad's link and pixel.
		if (assetViews!=null){
			for (int i=0;i<assetViews.size();i++)registerViewForInteraction(context,assetViews.get(i));
		}
	}
	/**
	 * Returns the internal list itself, so changes made by callers bypass the duplicate check in
	 * addForAdType.
	 */
	public ArrayList<Integer> getForAdTypes() {
		return forAdTypes;
	}
	
}
