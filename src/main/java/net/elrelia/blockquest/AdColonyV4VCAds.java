/*
 * Connects AdColony rewarded video to AppController and reports under the "rewardedVideo" key. The
 * constructor configures the SDK and registers for availability and reward callbacks. load reports
 * the latest availability, and show clears the reward flag and plays the zone's ad. When the
 * attempt finishes, AppController learns whether a reward arrived. onPause and onResume are to be
 * forwarded from the activity's lifecycle.
 */
package net.elrelia.blockquest;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdColonyV4VCAds extends AdListener
implements AdColonyAdListener,
					AdColonyV4VCListener,
					AdColonyAdAvailabilityListener {

	static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	private AdColonyV4VCAd v4vc_ad;
	/**
	 * Set by the reward callback during a show and reported when that attempt finishes; show
	 * clears it first so an earlier reward does not carry over.
	 */
	private boolean adsSuccess = false;
	/**
	 * Last availability pushed by the SDK; load reports this cached value rather than requesting
	 * an ad.
	 */
	private boolean adsLoaded = false;
	private Activity activity;
	private AppController appController;
    public AdColonyV4VCAds(Activity activity,AppController appController) {
        super();
        this.activity = activity;
        this.appController=appController;
        
        AdColony.configure( activity, "version:1.0,store:google", APP_ID, ZONE_ID);
        AdColony.addV4VCListener(this);
		AdColony.addAdAvailabilityListener(this);
    }
    public void load() {
		appController.AdsLoaded("rewardedVideo",this.adsLoaded);
    }
    public void show() {
    	adsSuccess=false;
    	v4vc_ad = new AdColonyV4VCAd( ZONE_ID).withListener( this );
    	v4vc_ad.show();
    }
    public void onPause() {
    	AdColony.pause();
    }
    public void onResume() {
    	AdColony.resume(activity);
    }

	@Override
	public void onAdColonyAdAvailabilityChange (boolean available, String zone_id )
	{
		adsLoaded=available;
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		adsSuccess=true;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		appController.AdsClosed("rewardedVideo",this.adsSuccess);
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		appController.AdsShown("rewardedVideo",true);
	}
}
