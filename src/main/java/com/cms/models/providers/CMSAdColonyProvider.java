/*
 * Drives AdColony video and rewarded-video ads for the ad types given to load, as long as options
 * 32 and 33 are non-empty. configureAllAdColony passes the app id and zones to AdColony and adds
 * this provider as its listener. Availability changes from the SDK become CMSAdColonyMessage
 * objects, posted through the shared CMSAdColonyMessageHandler and received back in
 * receiveNotification. That method marks every recorded ad type ready or not when the zone matches
 * option 33. Each show call resumes AdColony and plays the zone from option 33; ad start and
 * finish go to the base class, and successful rewards post a "reward" message on the main handler.
 */
package com.cms.models.providers;

import android.app.Activity;
import android.os.CountDownTimer;

import com.cms.CMSMain;
import com.cms.helpers.messages.CMSAdColonyMessageHandler;
import com.cms.helpers.messages.CMSMainMessageHandler;
import com.cms.helpers.messages.CMSObserver;
import com.cms.models.message.CMSAdColonyMessage;
import com.cms.models.message.CMSMainMessage;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.ArrayList;

public class CMSAdColonyProvider extends CMSProvider implements AdColonyAdListener,
AdColonyAdAvailabilityListener,AdColonyV4VCListener, CMSObserver{
	/**
	 * Ad types passed to load while both options were set; receiveNotification updates readiness
	 * for each of them.
	 */
	ArrayList<Integer> forAdTypes=new ArrayList<Integer>();
	public CMSAdColonyProvider(){
		// Registering here means each instance receives every zone message, including ones posted
		// by other instances; unregisterReceiver undoes it.
		CMSAdColonyMessageHandler.getInstance().register(this);
	}
	@Override
	public void load(Activity context,int adType) {
		super.load(context,adType);
		// option "32" holds the app id, option "33" the zone id
		if (getOptionValue("32").length()!=0&&getOptionValue("33").length()!=0){	
		// Loaded is set immediately, while readiness waits for an availability message for zone
		// 33.
		forAdTypes.add(adType);
		setLoadedForAdType(adType, true);
		}
	}
	public void configureAllAdColony(Activity context,final String[]zones){
		if(context!=null&&zones!=null){
        	AdColony.configure(context, "version:1.0,store:google",getOptionValue("32"),zones);    
        	//Set this provider's listener to receive reward and ad availability messages
        	AdColony.addV4VCListener(this);
        	AdColony.addAdAvailabilityListener(this);     
        	AdColony.resume(context);
        	// After a restart, once the 1000 ms timer finishes, each configured zone's status is
        	// read directly and posted, with "active" (compared case-insensitively) giving true.
        	if (CMSMain.cmsRestarted){
				new CountDownTimer(1000,500){
					@Override
					public void onFinish() {
						for (int i=0;i<zones.length;i++){
							CMSAdColonyMessage message = new CMSAdColonyMessage();
		    	            message.setZoneId(zones[i]);
		    	            message.setStatus(AdColony.statusForZone(zones[i]).equalsIgnoreCase("active"));
		    	            CMSAdColonyMessageHandler.getInstance().postNotification(message);
						}
	    	            
					}
					@Override
					public void onTick(long millisUntilFinished) {
					}
			     }.start();
			}
        }
	}
	@Override
	public void pause() {
		super.pause();
		AdColony.pause();
	}
	@Override
	public void resume(Activity context) {
		super.resume(context);
        AdColony.resume(context);
	}
	@Override
	public void showInterstitial(Activity context,String actionID) {
		super.showInterstitial(context,actionID);
		if (getOptionValue("32").length()!=0&&getOptionValue("33").length()!=0){	
		if (context!=null){
			// Exceptions from the SDK are caught, so a failed show ends after the base-class call
			// with nothing else happening.
			try{
			AdColony.resume(context);
			new AdColonyVideoAd(getOptionValue("33")).withListener(this).show();
			}catch(Exception ex){}
		}	
		}
	}
	@Override
	public void showExitInterstitial(Activity context,String actionID) {
		super.showExitInterstitial(context,actionID);
		if (getOptionValue("32").length()!=0&&getOptionValue("33").length()!=0){	
		if (context!=null){
			try{
			AdColony.resume(context);
			new AdColonyVideoAd(getOptionValue("33")).withListener(this).show();
			}catch(Exception ex){}
		}
		}
	}
	
	@Override
	public void showStartInterstitial(Activity context,String actionID) {
		super.showStartInterstitial(context,actionID);
		if (getOptionValue("32").length()!=0&&getOptionValue("33").length()!=0){
		if (context!=null){
			try{
			AdColony.resume(context);
			new AdColonyVideoAd(getOptionValue("33")).withListener(this).show();
			}catch(Exception ex){}
		}
		}
	}
	@Override
	public void showVideoReward(Activity context,String actionID) {
		super.showVideoReward(context,actionID);
		if (getOptionValue("32").length()!=0&&getOptionValue("33").length()!=0){
			if (context!=null){
				try{
					AdColony.resume(context);
					// The V4VC ad is the rewarded variant; its outcome comes back through
					// onAdColonyV4VCReward.
					new AdColonyV4VCAd(getOptionValue("33")).withListener(this).show();
					}catch(Exception ex){}
			}
		}
	}		

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone) {
		// Posting, rather than setting state here, routes the change through receiveNotification
		// of every registered provider.
		CMSAdColonyMessage message = new CMSAdColonyMessage();
        message.setZoneId(zone);
        message.setStatus(available);
        CMSAdColonyMessageHandler.getInstance().postNotification(message);
	}
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// Each finished attempt reported by the SDK is passed on as a full-screen close.
		fullScreenADclosedForActionID();
	}
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		fullScreenADdisplayedForActionID();
	}
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		// Failed rewards post nothing.
		if(reward.success()){
			CMSMainMessage message = new CMSMainMessage();
	        message.setMessage("reward");
	        CMSMainMessageHandler.getInstance().postNotification(message);
		}
	}
	/**
	 * Removes this provider from the message handler and from both AdColony listener lists joined
	 * in configureAllAdColony.
	 */
	public void unregisterReceiver(){
		//Unregister all configured listeners
		CMSAdColonyMessageHandler.getInstance().unregister(this);
		AdColony.removeAdAvailabilityListener(this);
		AdColony.removeV4VCListener(this);
	}
	@Override
	public void receiveNotification(Object notificationMessage) {
		if (notificationMessage instanceof CMSAdColonyMessage){
			CMSAdColonyMessage message =(CMSAdColonyMessage)notificationMessage;
			// Messages for other zones are ignored; a matching status applies to every ad type in
			// forAdTypes at once.
			if (message.getZoneId().equalsIgnoreCase(getOptionValue("33"))){
				for (int i=0;i<forAdTypes.size();i++){
					setIsReadyForAdType(forAdTypes.get(i), message.getStatus());
				}
			}
		}
		
	}
}
