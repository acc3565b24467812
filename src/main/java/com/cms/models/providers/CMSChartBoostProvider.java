/*
 * Loads and shows ChartBoost interstitials and rewarded video, starting the SDK on each load when
 * options 90 and 91 are non-empty. Delegate callbacks turn cache results into CMSChartBoostMessage
 * objects posted through the shared CMSChartBoostMessageHandler. receiveNotification turns each
 * message back into a readiness flag for its ad type. The start ad, type 6, also gets a 7-second
 * timer; the timer and the delegate's Startup result race to report, and a flag checked under a
 * lock on the provider lets only the first report count. Display and close events of both ad kinds
 * go to the base class, and completed rewarded videos post a "reward" message.
 */
package com.cms.models.providers;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cms.helpers.messages.CMSChartBoostMessageHandler;
import com.cms.helpers.messages.CMSMainMessageHandler;
import com.cms.helpers.messages.CMSObserver;
import com.cms.models.message.CMSChartBoostMessage;
import com.cms.models.message.CMSMainMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Maps ChartBoost locations to ad types: "Startup" is 6, "Quit" is 7, other interstitials are 2,
 * and rewarded video is 3.
 */
public class CMSChartBoostProvider extends CMSProvider implements CMSObserver{

	/**
	 * Pending 7-second fallback for the start ad; cancelled and cleared when a Startup result
	 * arrives or a new start load begins.
	 */
	private Timer startActionLoad;
	/**
	 * Approves every request and display, and maps each location to an ad type id before posting.
	 */
	private  ChartboostDelegate delegate=new ChartboostDelegate(){
		   @Override
		    public boolean shouldRequestInterstitial(String location) {
		    	return true;
		    }
		   @Override
		    public boolean shouldDisplayInterstitial(String location) {
		    	return true;
		    }
		   @Override
		    public void didCacheInterstitial(String location) {
			 // Unknown locations, including "Default", map to 2; for example, caching "Quit" posts
			 // type 7 with status true.
			 CMSChartBoostMessage message = new CMSChartBoostMessage();
			 if (location.equalsIgnoreCase("Startup"))message.setForAdType(6);
			 else if (location.equalsIgnoreCase("Quit"))message.setForAdType(7);
			 else message.setForAdType(2);
		     message.setStatus(true);
		     // Cancelling here stops the timer from reporting not-ready after a real result. If
		     // the timer already ran, the flag in receiveNotification keeps its earlier report.
		     if (location.equalsIgnoreCase("Startup")&&startActionLoad!=null){
		    	 startActionLoad.cancel();
		    	 startActionLoad=null;
		     }
		     CMSChartBoostMessageHandler.getInstance().postNotification(message);
		    }
		   @Override
		    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
		    	 CMSChartBoostMessage message = new CMSChartBoostMessage();
		    	 if (location.equalsIgnoreCase("Startup"))message.setForAdType(6);
		         else if (location.equalsIgnoreCase("Quit"))message.setForAdType(7);
		         else message.setForAdType(2);
			     message.setStatus(false);
			     // A failed Startup load also cancels the fallback, because the failure itself is
			     // reported.
			     if (location.equalsIgnoreCase("Startup")&&startActionLoad!=null){
			    	 startActionLoad.cancel();
			    	 startActionLoad=null;
			     }
			     CMSChartBoostMessageHandler.getInstance().postNotification(message);
		    }
		    @Override
		    public void didDismissInterstitial(String location) {
		    }
			@Override
		    public void didCloseInterstitial(String location) {
				fullScreenADclosedForActionID();
		    }
			@Override
		    public void didClickInterstitial(String location) {
		    }
			@Override
		    public void didDisplayInterstitial(String location) {
				fullScreenADdisplayedForActionID();
		    }
		    @Override
		    public void didCacheRewardedVideo(String location){
		    	super.didCacheRewardedVideo(location);
		    	 CMSChartBoostMessage message = new CMSChartBoostMessage();
		    	 // Rewarded video always maps to type 3, whatever the location.
		    	 message.setForAdType(3);
			     message.setStatus(true);
			     CMSChartBoostMessageHandler.getInstance().postNotification(message);
		    }
		    @Override
		    public void didCompleteRewardedVideo(String location, int reward){
		    	super.didCompleteRewardedVideo(location,reward);
		    	// The reward amount is not passed on; only a bare "reward" message is posted.
		    	CMSMainMessage message = new CMSMainMessage();
		        message.setMessage("reward");
		        CMSMainMessageHandler.getInstance().postNotification(message);
		    }
		    @Override
		    public void didClickRewardedVideo(String location){
		    	super.didClickRewardedVideo(location);
		    }
		    @Override
		    public void didCloseRewardedVideo(String location){
		    	super.didCloseRewardedVideo(location);
		    	fullScreenADclosedForActionID();
		    }
		    @Override
		    public void didDisplayRewardedVideo(String location){
		    	super.didDisplayRewardedVideo(location);
		    	fullScreenADdisplayedForActionID();
		    }
		    @Override
		    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError  error){
		    	super.didFailToLoadRewardedVideo(location,error);
		    	CMSChartBoostMessage message = new CMSChartBoostMessage();
		    	message.setForAdType(3);
			  	message.setStatus(false);
			    CMSChartBoostMessageHandler.getInstance().postNotification(message);
		    }
	};
	
	public CMSChartBoostProvider(){
		// Registering here means this instance receives every ChartBoost message posted through
		// the shared handler; unregisterReceiver undoes it.
		CMSChartBoostMessageHandler.getInstance().register(this);
	}
	
	@Override
	public void load(Activity context,int adType) {
		super.load(context,adType);
		// option "90" holds the app id, option "91" the app signature
		if(getOptionValue("90").length()!=0&&getOptionValue("91").length()!=0){
			// Every load call repeats the SDK start and the lifecycle calls on the given activity
			// before caching the location for adType.
			Chartboost.startWithAppId(context,getOptionValue("90"),getOptionValue("91"));
			Chartboost.setDelegate(delegate);
			Chartboost.onCreate(context);
			Chartboost.onStart(context);
			Chartboost.onResume(context);
			if (adType==2)Chartboost.cacheInterstitial("Default");
			else if (adType==7)Chartboost.cacheInterstitial("Quit");
			else if (adType==6){
				Chartboost.cacheInterstitial("Startup");
				// A previous timer is cancelled, so only one fallback is pending per provider.
				if (startActionLoad!=null){
					startActionLoad.cancel();
					startActionLoad=null;
				}
				startActionLoad=new Timer();
				// report the start ad as not ready if nothing was cached in time
				TimerTask task=new TimerTask() {
					@Override
					public void run() {
						    // Locks the provider, the same monitor receiveNotification uses, so
						    // checking and setting the flag cannot interleave with a delegate
						    // result.
						    synchronized (CMSChartBoostProvider.this) {
						    if (!isAlreadySubmitStatusForStartAction()){
						    	setAlreadySubmitStatusForStartAction(true);
						    	setIsReadyForAdType(6, false);
						    }
						    }
					    }
				};
				if (startActionLoad!=null&&task!=null)startActionLoad.schedule(task, 7000);
			}
			else if (adType==3)Chartboost.cacheRewardedVideo("GItem Store");
			// Reached for any adType once both options are set, including types with no ChartBoost
			// location, which are marked loaded without caching.
			setLoadedForAdType(adType, true);
		}
	}
	public void unregisterReceiver(){
		CMSChartBoostMessageHandler.getInstance().unregister(this);
	}
	@Override
	public void showStartInterstitial(Activity context,String actionID) {
		super.showStartInterstitial(context,actionID);
		// Each show repeats the lifecycle calls on the given activity before showing the location
		// that matches its ad type.
		if (context!=null){
			Chartboost.onCreate(context);
			Chartboost.onStart(context);
			Chartboost.onResume(context);
			Chartboost.showInterstitial("Startup");
		}
	}
	@Override
	public void showInterstitial(Activity context,String actionID) {
		super.showInterstitial(context,actionID);
		if (context!=null){
			Chartboost.onCreate(context);
			Chartboost.onStart(context);
			Chartboost.onResume(context);
			Chartboost.showInterstitial("Default");
		}
	}
	@Override
	public void showExitInterstitial(Activity context,String actionID) {
		super.showExitInterstitial(context,actionID);
		if (context!=null){
			Chartboost.onCreate(context);
			Chartboost.onStart(context);
			Chartboost.onResume(context);
			Chartboost.showInterstitial("Quit");
		}
	}
	@Override
	public void showVideoReward(Activity context,String actionID) {
		super.showVideoReward(context,actionID);
		if (context!=null){
			Chartboost.onCreate(context);
			Chartboost.onStart(context);
			Chartboost.onResume(context);
			Chartboost.showRewardedVideo("GItem Store");
		}
	}
	@Override
	public void receiveNotification(Object notificationMessage) {
		CMSChartBoostMessage chartboostMessage=null;
		if (notificationMessage instanceof CMSChartBoostMessage)chartboostMessage=(CMSChartBoostMessage)notificationMessage;
		if (chartboostMessage!=null){
			// For type 6 only the first report counts; for example, if the timer already set
			// not-ready, a later Startup cache success is dropped while the flag stays set.
			if (chartboostMessage.getForAdType()==6){
				  synchronized (this) {
				  if (!isAlreadySubmitStatusForStartAction()){
				    	setAlreadySubmitStatusForStartAction(true);
				    	setIsReadyForAdType(chartboostMessage.getForAdType(), chartboostMessage.getStatus());
				    }
				  }
			}
			else setIsReadyForAdType(chartboostMessage.getForAdType(), chartboostMessage.getStatus());
		}
	}

	
	
}
