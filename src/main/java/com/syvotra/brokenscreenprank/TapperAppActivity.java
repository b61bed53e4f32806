/*
 * Shows a full-screen picture that, on the first touch, plays a glass sound, switches to a random
 * cracked-screen drawable and vibrates. onCreate also shows an info dialog, logs an analytics
 * event when the launching intent asks for it, and, if a network is present, schedules
 * interstitial ad requests on a Handler. The flags adsEnter, adsClick, adsExit and isBackPressed
 * are shared state: the request methods and the Back handler set them, and every ad callback reads
 * them to label its analytics event and to decide whether to show the ad or finish. The activity
 * only closes after five Back presses.
 */
package com.syvotra.brokenscreenprank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ads.Admob_ads;
import com.ads.adsIDs;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.taltarel.ads.HelperTools;
import com.taltarel.util.use_services;

import java.util.Random;

public class TapperAppActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {
	/**
	 * Built in onCreate from the glass sound; onDestroy releases it and sets it to null.
	 */
	MediaPlayer mPlayer;
	ImageView background;
	/**
	 * Number of cracks so far; the touch listener cracks the screen only while this is 0.
	 */
	int hit=0;
	/**
	 * Number of Back presses; the fifth one ends the activity.
	 */
	int hitBack=0;
	 /**
	  * System.nanoTime of the last Back press that came more than one second after the previous
	  * one; starts at 0.
	  */
	 private long lastPressTime = 0;
	private long launchStartTime;
	 private MoPubInterstitial mInterstitialEnter;
	 private MoPubInterstitial mInterstitialClick;
	 private MoPubInterstitial mInterstitialExit;
	 /**
	  * Records which MoPub request was made last; callEnterAds and callexitAds set all three, and
	  * the callbacks read them to tell the ads apart.
	  */
	 private Boolean adsEnter = false;
	 private Boolean adsClick = false;
	 private Boolean adsExit = false;
	 private static boolean isBackPressed_button=false;
	 /**
	  * Set on the fifth Back press; every ad callback checks it first and takes its exit branch.
	  */
	 private boolean isBackPressed=false;
	 SharedPreferences settings;
	  Admob_ads ads_enter,ads_mid,ads_exit;
	 EasyTracker easyTracker;
	 // Runs the delayed ad requests; onDestroy drops whatever is still waiting.
	 Handler handler = new Handler();

	 /**
	  * Starts true but initAds overwrites it before it is read.
	  */
	 Boolean isAdmob=true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mPlayer = MediaPlayer.create(this, R.raw.glass);
		
		background = (ImageView) findViewById(R.id.background);
		
		background.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// visualFX raises hit and nothing lowers it, so only the first touch runs crack;
				// later touches do nothing.
				if (hit == 0) {
					
					crack();	
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		// Shown on every creation; the OK button's listener is empty, so pressing it only closes
		// the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.dialog_title))
				.setMessage(getResources().getString(R.string.dialog_txt))
				.setPositiveButton(
						getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}

						});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();
        
      	 easyTracker = EasyTracker.getInstance(this);
      	 Bundle extras = getIntent().getExtras();
       		 //The key argument here must match that used in the other activity
     	 if (extras != null && extras.getBoolean("weekly",false)) {
         	 // Sent only when the intent carried the extra weekly set to true.
         	 easyTracker.send(MapBuilder.createEvent("Weekly Notifications", "week has passed", "Notified - Clicked", null).build());	
         		 }
	
	// Runs after easyTracker is assigned, because the ad request methods send events through it.
	initAds();
	}
    
    private void initAds() {
  		new use_services(this,this, "1113");
    	   // Without a network no ads are scheduled; the check is made once, at creation.
    	   if(HelperTools.isNetworkConnected(this))
         {
    		   settings = getSharedPreferences("Ads_Services", MODE_PRIVATE);
    		  isAdmob = settings.getBoolean("networkAds", false);
				// The stored networkAds value is replaced with false, so the MoPub branch below is
				// the one taken.
				isAdmob = false;
		       if(!isAdmob){ callMopubAds(); Log.v("Ads Network","Ads Network is Mopub");}
		       else{ 
					callAdmobAds(); Log.v("Ads Network","Ads Network is Admob");}
         }
		

  	}

	private void callAdmobAds() {
		
		 ads_enter=new Admob_ads(this);
			ads_enter.admob_interstitialAd_Enter(this); 
			// On the AdMob path the enter ad is requested at once and the exit ad 20 s later, on a
			// new Admob_ads instance.
			handler.postDelayed(new Runnable() {
				public void run() {
					ads_exit=new Admob_ads(TapperAppActivity.this);
					ads_exit.admob_interstitialAd_Exit(TapperAppActivity.this); 	
				}
			}, 20000);
		
	}
	private void callMopubAds() {
		
		// The enter ad is requested 1 s after setup and the exit ad 30 s after. The handler runs
		// both on the main thread, where it was created.
		handler.postDelayed(new Runnable() {
			public void run() {
				
				callEnterAds();
			}
		}, 1000);
		handler.postDelayed(new Runnable() {
			public void run() {
				callexitAds();
			}
		}, 30000);
		
		
	}
	/**
	 * Order of effects: sound, then the new picture, then vibration.
	 */
	private void crack() {
		
		audibleFX();
		visualFX();
		touchFX();
	}

	private void audibleFX() {
		mPlayer.start();
	}

	private void visualFX() {
		// Raising hit before anything else keeps the touch listener from cracking the screen
		// again.
		hit++;
		
		Random generator = new Random();
		 // nextInt(6) returns 0 to 5, which picks one of the cases below at random.
		 int rnd = generator.nextInt(6);

		 switch(rnd){
		 case 0:  background.setBackgroundResource(R.drawable.broken6);
		 break;
		 case 1: background.setBackgroundResource(R.drawable.broken1);
		 break;
		 case 2: background.setBackgroundResource(R.drawable.broken2);
		 break;
		 case 3: background.setBackgroundResource(R.drawable.broken3);
		 break;
		 case 4: background.setBackgroundResource(R.drawable.broken4);
		 break;
		 case 5: background.setBackgroundResource(R.drawable.broken5);
		 break;
		 default:  background.setBackgroundResource(R.drawable.broken1);
		 break;
		 
		 }
		
		// FIT_XY stretches the cracked image to fill the view whatever its aspect ratio.
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		background.setAdjustViewBounds(true);
		
	}

	private void touchFX() {

		Vibrator mv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration pattern: wait 0 ms, vibrate 500 ms, pause 0 ms; repeat index -1 plays it once.
		long[] ls = {0,500,0};
		mv.vibrate (ls,-1);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Ad requests still waiting and the interstitials go with the activity.
		handler.removeCallbacksAndMessages(null);
		if (mInterstitialEnter != null) {
			mInterstitialEnter.destroy();
		}
		if (mInterstitialExit != null) {
			mInterstitialExit.destroy();
		}
		if (mInterstitialClick != null) {
			mInterstitialClick.destroy();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
	public void onBackPressed() {
	
		
		// super.onBackPressed is never called, so Back does not close the activity by default.
		hitBack++;

		// Presses one to four are only counted; the fifth sets isBackPressed so that later ad
		// callbacks take their exit branch, then finishes.
		if( hitBack >= 5){
			isBackPressed= true;
			isConnectingToInternet();
			finish();
		}
		// The difference is only logged. Example: presses at 0.0 s, 0.4 s and 1.5 s move
		// lastPressTime on the first and third, since 0.4e9 ns is not above 1e9 ns.
		long pressTime = System.nanoTime();
		Log.i("differ", ""+(pressTime-lastPressTime));
	    if (pressTime - lastPressTime > 1000000000)
	    {
	        lastPressTime = pressTime;
	    }
	}
	/**
	 * Returns true as soon as any network reports CONNECTED; returns false when the service or its
	 * list is null or none are connected.
	 */
	public boolean isConnectingToInternet() { 
	    ConnectivityManager connectivity =  
	                      (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
	          if (connectivity != null)  
	          { 
	              NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
	              if (info != null)  
	                  for (int i = 0; i < info.length; i++)  
	                      if (info[i].getState() == NetworkInfo.State.CONNECTED)  
	                      { 
	                          return true; 
	                      } 

	         } 
	     return false; 

	} 

	/**
	 * Sets adsEnter and clears the other two, so this request's callbacks take their enter branch
	 * until callexitAds changes the flags.
	 */
	private void callEnterAds() {
		adsEnter = true;adsClick = false;adsExit = false;
		mInterstitialEnter = new MoPubInterstitial(this,adsIDs.InterstitialEnter);
		mInterstitialEnter.setInterstitialAdListener(this);
		mInterstitialEnter.load();
		easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialNewRequest", null).build());

}
	
	private void callexitAds() {
		
		// The exit ad's callbacks take no enter or click branch while Back has not closed the app.
		adsEnter = false;adsClick = false;adsExit = true;
		mInterstitialExit = new MoPubInterstitial(this, adsIDs.InterstitialExit);
		mInterstitialExit.setInterstitialAdListener(this);
		mInterstitialExit.load();
		easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialNewRequest", null).build());

	}
	
	/**
	 * This method leaves the flags unchanged, so callbacks for this request follow whatever the
	 * last enter or exit request set.
	 */
	private void callClickAds() {
		mInterstitialClick = new MoPubInterstitial(this,"");
		mInterstitialClick.setInterstitialAdListener(this);
		mInterstitialClick.load();
		easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialNewRequest", null).build());
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		// The exit check comes first because adsEnter stays true from the enter ad's request until
		// the exit ad's. Without this order, exit-ad events would be logged as enter-ad events.
		if (isBackPressed) {
			Log.i("MoPub", "Exit-Ad is clicked.");
	    	easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialClicked", null).build());
			this.finish();
	    } else
		if (adsEnter) {
			Log.i("MoPub", "Enter-Ad is clicked.");
        	easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialClicked", null).build());

		} else if (adsClick) {
			Log.i("MoPub", "Click-Ad is clicked.");
        	easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialClicked", null).build());
		 }
	}

	/**
	 * Once Back has been pressed five times, dismissing the ad finishes the activity.
	 */
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		if (isBackPressed) {
			Log.i("MoPub", "Exit-Ad is dismissed.");
	    	easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialDismissed", null).build());
			this.finish();
	    } else
		if (adsEnter) {
			Log.i("MoPub", "Enter-Ad is dismissed.");
        	easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialDismissed", null).build());

		} else if (adsClick) {
			Log.i("MoPub", "Click-Ad is dismissed.");
        	easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialDismissed", null).build());

		 }
	}

	/**
	 * A failed load after the fifth Back press finishes the activity; in other cases the failure
	 * is only logged.
	 */
	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,MoPubErrorCode errorCode) {
		if (isBackPressed) {
			Log.i("MoPub", "Exit-Ad is failed.");
	    	easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialFailed", null).build());
			this.finish();
	    } else
		if (adsEnter) {
			Log.i("MoPub", "Enter-Ad is failed."+errorCode.toString());
        	easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialFailed", null).build());

		} else if (adsClick) {
			Log.i("MoPub", "Click-Ad is failed.");
        	easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialFailed", null).build());
		 }
	}

	/**
	 * When the ad is ready, the enter and click ads are shown at once, while the exit ad is only
	 * logged. When it is not ready, the exit case finishes the activity.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial mInterstitial) {

		// An ad can report loaded without being ready to show; that case takes the else branch
		// below.
		if (mInterstitial.isReady()){
			if (isBackPressed) {
				Log.i("MoPub", "Exit-Ad is loaded.");
		       	easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialLoaded & ready", null).build());
		    	
		    } else
			if (adsEnter) {
				Log.i("MoPub", "Enter-Ad is loaded.");
				easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialLoaded & ready", null).build());
				mInterstitialEnter.show();
 
			} else if (adsClick) {
				Log.i("MoPub", "Click-Ad is loaded.");
	        	easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialLoaded & ready", null).build());
				mInterstitialClick.show();
			 }
			
		} else{
			if (isBackPressed) {
				Log.i("MoPub", "Exit-Ad is loaded and not ready.");
		       	easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialLoaded & not ready", null).build());
                this.finish();
		    	
		    } else
			if (adsEnter) {
				Log.i("MoPub", "Enter-Ad is loaded and not ready.");
				easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialLoaded & not ready", null).build());
					
			} else if (adsClick) {
				Log.i("MoPub", "Click-Ad is loaded and not ready.");
	        	easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialLoaded & not ready", null).build());
			 }		
		}
	}

	/**
	 * Only logs the event; showing is started in onInterstitialLoaded.
	 */
	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		
		if (isBackPressed) {
			
			Log.i("MoPub", "Exit-Ad is shown.");
	    	easyTracker.send(MapBuilder.createEvent("Ads","Exit-Interstitial", "InterstitialShown", null).build());

		} else
		if (adsEnter)	{
			Log.i("MoPub", "Enter-Ad is shown.");
			easyTracker.send(MapBuilder.createEvent("Ads","Enter-Interstitial", "InterstitialShown", null).build());
			
        } else	if (adsClick) {

			Log.i("MoPub", "Click-Ad is shown.");
        	easyTracker.send(MapBuilder.createEvent("Ads","Click-Interstitial", "InterstitialShown", null).build());
			
		}
	}
	
}
