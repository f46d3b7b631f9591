/*
 * Connects native game code to Android services. It sets up analytics, the community plug-in and
 * three video-ad SDKs (UnityAds, AdColony and VunglePub), forwards game requests to them, and
 * reports ad outcomes back through nativeDefaultAdComplete. The constructor stores the Activity
 * and itself in static fields and must run before any other method, because nearly every call uses
 * _activity or posts to _handler. Most public methods record their arguments in fields and post a
 * Runnable, so the SDK calls run later on the Handler's thread. Resume and Pause must follow the
 * Activity lifecycle to open and close analytics sessions and to notify VunglePub.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.naver.glink.android.sdk.Glink;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Locale;

public class DefaultFunction implements IUnityAdsListener, AdColonyRewardListener, EventListener {
	/**
	 * Static so other classes can reach the current Activity and instance. Each construction
	 * overwrites both, so the latest instance wins.
	 */
	public static Activity _activity = null;
	public static DefaultFunction _this = null;
	private Handler _handler = null;

	public DefaultFunction(Activity act) {
		_this = this;
		_activity = act;
		// Bound to the constructing thread, so every Runnable posted later runs on that thread's
		// Looper. If that thread has no Looper, new Handler() throws.
		_handler = new Handler();
        // Native registration runs before InitVideoAd registers this object as an ad listener, so
        // callbacks that call nativeDefaultAdComplete can only arrive after it.
        nativeDefaultFunctionInit();
        nativeDeviceInfoInit();

        InitVideoAd();
        InitNaverPlug();
	}
	
	public void Resume() {
        // Opens the analytics session and resumes VunglePub. Pause undoes both, so the two must be
        // called in pairs.
        IgawCommon.startSession(_activity);
        VunglePub.getInstance().onResume();
	}
	
	public void Pause() {
        IgawCommon.endSession();
        VunglePub.getInstance().onPause();
	}
	
	/**
	 * Only clears the Handler reference. It does not stop the SDKs or remove Runnables that are
	 * already posted.
	 */
	public void Destroy() {
		if (_handler != null) {
			_handler = null;
		}
	}
	
	public void ExitGame() {
		_activity.finish();
	}
    
    public void OpenWeb(String url){
        // Hands the URL to whichever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app does.
        Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        _activity.startActivity(i);
    }
	
	public void InitNaverPlug() {
		// Runs once from the constructor; ViewNaverCafe calls Glink without initializing it again.
		Glink.init(_activity, "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", 0);
		Glink.initGlobal(_activity, "YOUR_NAVER_GLOBAL_CLIENT_ID", 0, "");
		Glink.setUseVideoRecord(_activity, true);
	}
	
	String _userID;
	/**
	 * The ID is read from the field when the Runnable runs. If two calls land before it runs, both
	 * use the later ID.
	 */
	public void ViewNaverCafe(String userID) {
		_userID = userID;
		_handler.post(new Runnable() {
			@Override
			public void run() {
				Glink.syncGameUserId(_activity, _userID);
				Glink.startHome(_activity);
			}
		});
	}
	
	String _adName;
	/**
	 * Only stores the values; nothing is shown here. The stored _userID is the same field that a
	 * still-pending ViewNaverCafe Runnable will read.
	 */
	public void ShowCrossAd(String name, String usrID) {
		_adName = name;
		_userID = usrID;
	}
	
	public void EventStart() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
                IgawCommon.startSession(_activity);
            }
		});
	}
	
	public void EventExit() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
                IgawCommon.endSession();
            }
		});
	}
	
	String _currentFirst;
	/**
	 * The Runnable captures the final parameter, not _currentFirst, so each queued call reports
	 * its own value even if several are posted before any runs.
	 */
	public void EventFirst(final String experience) {
		_currentFirst = experience;
		_handler.post(new Runnable() {
			@Override
			public void run() {
                IgawAdbrix.firstTimeExperience(experience);
            }
		});
	}
	
	String _currentActivity;
	/**
	 * As with EventFirst, the posted call uses the captured parameter rather than the field.
	 */
	public void EventActivity(final String activity) {
		_currentActivity = activity;
		_handler.post(new Runnable() {
			@Override
			public void run() {
                IgawAdbrix.retention(activity);
            }
		});
	}
    
	String _currentBuy;
	public void EventBuy(final String buy) {
		_currentBuy = buy;
		_handler.post(new Runnable() {
			@Override
			public void run() {
                IgawAdbrix.buy(buy);
            }
		});
	}
	
	public void OpenAd() {
	}
	
	public void CloseAd() {
	}
    
    public String _msg;
    public String _yes;
    public String _no;
    /**
     * Arguments go into shared fields that the Runnable reads later. If a second call lands before
     * the first Runnable runs, both dialogs show the second call's text.
     */
    public void FinishBack(String msg, String yes, String no) {
        _msg = msg;
        _yes = yes;
        _no = no;
        System.out.println("finish");
        
        _handler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("finish1");
                // Empty strings fall back to English defaults. For example, FinishBack("", "", "")
                // shows "Exit" with the buttons "Yes" and "No".
                if (_msg.equals("")) {
                    _msg = "Exit";
                }
                if (_yes.equals("")) {
                    _yes = "Yes";
                }
                if (_no.equals("")) {
                    _no = "No";
                }
                
                final String buttonMessage = _msg;
                final String buttonYes = _yes;
                final String buttonNo = _no;
                
                // The analytics session is closed while the dialog is open. No reopens it; Yes
                // leaves it closed and finishes the Activity.
                IgawCommon.endSession();
                
                new AlertDialog.Builder(_activity).setMessage(buttonMessage)
                .setPositiveButton(buttonYes,
                     new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             _activity.moveTaskToBack(true);
                             _activity.finish();
                         }}).setNegativeButton(buttonNo,
                     new DialogInterface.OnClickListener() {
                    		 @Override
                    		 public void onClick(DialogInterface dialog, int which) {
                                 IgawCommon.startSession(_activity);
                    		 }
                    	 }).show();
            }
        });
    }
	
	// 네트워크 또는 단말 설정으로 국가 정보를 가져옴
	public String GetCountryCode() {
        // 네트워크 국가 - 통신망 정보를 읽을 수 있을 때만
        TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
        	// The network country is tried first. An empty result, for example with no network,
        	// falls through to the locale check.
        	String s = tm.getNetworkCountryIso().toUpperCase();
            if (s != null && s.length() != 0) {
                return s;
            }
        }
        // Country 국가 - 핸드폰 설정에 있는 국가
        Locale locale = _activity.getResources().getConfiguration().locale;
        if (locale != null) {
        	String s = locale.getCountry().toUpperCase();
            if (s != null && s.length() != 0) {
                return s;
            }
        }
        // 국가 코드 알수 없음.
        return "ZZ";
    }
	
	public int dpToPx(int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int)(dp * _activity.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	// ==============
	// = Video Ad
	// ==============
	
	public String _adColonyZoneID = "YOUR_ADCOLONY_ZONE_ID";
	public void InitVideoAd() {
		// UnityAds
		UnityAds.setListener(this);
		UnityAds.initialize(_activity, "YOUR_UNITY_GAME_ID", this, true);
	
		// Adcolony
		AdColony.configure(_activity, "YOUR_ADCOLONY_APP_ID", _adColonyZoneID);
		// Turns off AdColony's confirmation and results dialogs, so a show goes straight to the
		// video and the outcome arrives through onReward.
		_ad_options = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
		AdColony.setRewardListener(this);
		// Caches the latest filled ad in _ad for ViewAdcolony and requests a replacement when the
		// cached one is expiring. An unfilled request leaves _ad unchanged.
		_listener = new AdColonyInterstitialListener() {
		    @Override public void onRequestFilled( AdColonyInterstitial ad )
		    { _ad = ad; };
		    @Override public void onRequestNotFilled( AdColonyZone zone ) {};
		    @Override public void onOpened( AdColonyInterstitial ad ) {};
		    @Override public void onExpiring( AdColonyInterstitial ad ) {
		    	AdColony.requestInterstitial(_adColonyZoneID,_listener,_ad_options);
		    }
		};
		
		// Preloads the first interstitial so ViewAdcolony can have an ad ready on its first call.
		AdColony.requestInterstitial(_adColonyZoneID,_listener,_ad_options);
		
		// Vungle
		VunglePub.getInstance().init(_activity, "YOUR_VUNGLE_APP_ID");
		VunglePub.getInstance().setEventListeners(this);
	}
	
	private AdColonyInterstitialListener _listener;
	private AdColonyAdOptions _ad_options;
	private AdColonyInterstitial _ad;
	/**
	 * Rotation index for ViewVideoAd, cycling 0, 1, 2. It is read and written only inside
	 * Runnables on the Handler thread.
	 */
	int _adCount = 0;
	
	public boolean ViewUnityAds() {
		if (UnityAds.isReady()){
			UnityAds.show(_activity);
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean ViewAdcolony() {
		// The && chain tries show() only on a cached ad that has not expired. Any failure requests
		// a fresh ad, so a later call can succeed.
		if (_ad != null && !_ad.isExpired() && _ad.show()) {
			return true;
		}
		else{
			AdColony.requestInterstitial(_adColonyZoneID,_listener,_ad_options);
			return false;
		}
	}
	
	public boolean ViewVungle() {
		if (VunglePub.getInstance().isAdPlayable()) {
    		AdConfig overrideConfig = new AdConfig();
    		// Plays as a rewarded ad; its outcome reaches native code through onVideoView.
    		overrideConfig.setIncentivized(true);
    		VunglePub.getInstance().playAd(overrideConfig);
    		return true;
		}
		else {
			return false;
		}
	}
	
	// rotates the order in which the ad networks are tried
	public void ViewVideoAd() {
		System.out.println("view video");
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Each call advances _adCount and starts from a different SDK. At 0 the order is
				// Unity, AdColony, Vungle; at 1 it is Vungle, Unity, AdColony; at 2 it is
				// AdColony, Vungle, Unity. The chain stops at the first SDK that starts an ad, and
				// native code gets false immediately only when none can.
				if (_adCount==0){
					_adCount=1;
					if (!ViewUnityAds() && !ViewAdcolony() && !ViewVungle()) {
						nativeDefaultAdComplete(false);
					}
				}
				else if (_adCount==1){
					_adCount=2;
					if (!ViewVungle() && !ViewUnityAds() && !ViewAdcolony()) {
						nativeDefaultAdComplete(false);
					}
				}
				else{
					_adCount=0;
					if (!ViewAdcolony() && !ViewVungle() && !ViewUnityAds()) {
						nativeDefaultAdComplete(false);
					}
				}
			}
		});
	}
	
	private native void nativeDefaultFunctionInit();
	private native void nativeDefaultAdComplete(boolean success);
	private native void nativeDeviceInfoInit();
	
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		// Any UnityAds error is reported to native code as a failed view.
		nativeDefaultAdComplete(false);
	}

	@Override
	public void onUnityAdsFinish(String zoneID, UnityAds.FinishState result) {
		// Only COMPLETED counts as success; any other finish state reports false.
		if (result == UnityAds.FinishState.COMPLETED) {
				nativeDefaultAdComplete(true);
		}
		else {
			nativeDefaultAdComplete(false);
		}
	}

	@Override
	public void onUnityAdsReady(String zoneID) {
	}

	@Override
	public void onUnityAdsStart(String zoneID) {
	}

    @Override
    public void onAdPlayableChanged(boolean playable) {

    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdUnavailable(String reason) {

    }

    @Override
    public void onAdEnd(boolean clicked) {
    }

    @Override
    public void onVideoView(boolean completed, int watchedMillis, int videoMillis) {
        // Vungle outcomes reach native code only from here; onAdEnd reports nothing.
        nativeDefaultAdComplete(completed);
    }

    private void toast(String callback, String msg) {
        Toast.makeText(_activity.getApplicationContext(),
                callback + ": " + msg, Toast.LENGTH_SHORT).show();
    }

    /** Reports the reward result to native code and requests the next ad. */
    @Override public void onReward( AdColonyReward reward )
    {
        nativeDefaultAdComplete(reward.success());
        AdColony.requestInterstitial(_adColonyZoneID,_listener,_ad_options);
    }
}
