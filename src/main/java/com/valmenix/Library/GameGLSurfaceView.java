/*
 * An OpenGL surface that drives the native engine. The constructor passes the APK path and data
 * directory to native code, then country, language and version name. It then requests a preserved
 * EGL context and an 8-bit RGBA config with depth and stencil buffers, and attaches a
 * GameRenderer. Touch events become native calls in the pattern start(type), one or more
 * coordinate pairs, end. Pause and Resume set the renderer's _pause flag around the native pause
 * and resume calls, and StaticPause reaches the view through _thisView, which is assigned on the
 * constructor's last line.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.valmenix.pwe.GameActivity;

@SuppressLint("NewApi")
public class GameGLSurfaceView extends GLSurfaceView {
	/**
	 * Codes passed to nativeSetCountryCode. The constructor only ever picks US, KR, JP, CN or TW;
	 * the other values are not assigned in this class.
	 */
	public static final int CountryCodeNULL = 0;
	public static final int CountryCodeKR = 1;
	public static final int CountryCodeUS = 2;
	public static final int CountryCodeJP = 3;
	public static final int CountryCodeCN = 4;
	public static final int CountryCodeTW = 5;
	public static final int CountryCodeTH = 6;
	public static final int CountryCodeGM = 7;
	public static final int CountryCodeFR = 8;
	public static final int CountryCodeIT = 9;
	public static final int CountryCodeOTHER = 99;
	
	/**
	 * Codes passed to nativeSetLanguageCode. The constructor only assigns US, KR, JP, CN or TW.
	 */
	public static final int LanguageCodeNULL = 0;
	public static final int LanguageCodeKR = 1;
	public static final int LanguageCodeUS = 2;
	public static final int LanguageCodeJP = 3;
	public static final int LanguageCodeCN = 4;
	public static final int LanguageCodeTW = 5;
	public static final int LanguageCodeTH = 6;
	public static final int LanguageCodeGM = 7;
	public static final int LanguageCodeFR = 8;
	public static final int LanguageCodeIT = 9;
	public static final int LanguageCodeOTHER = 99;
	
    /**
     * Build.VERSION.SDK is the API level as a string, for example "19", parsed once when the class
     * loads.
     */
    private static final int ANDROID_SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
    public static GameGLSurfaceView _thisView = null;
    /**
     * Requires a view to have finished its constructor, because _thisView is only assigned at the
     * end of it.
     */
    public static void StaticPause(){
    	_thisView.nativeDefaultPause();
    }
	Activity _activity = null;
	
	GameRenderer _renderer = null;
    public GameGLSurfaceView(Activity activity) {
        super(activity);
        _activity = activity;
        String apkFilePath = null;
        ApplicationInfo appInfo = null;
        PackageManager packMgmr = activity.getPackageManager();
        try {
            appInfo = packMgmr.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Native init needs the APK path, so a lookup failure aborts construction.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        apkFilePath = appInfo.sourceDir;
        String storage_path=appInfo.dataDir;
        // Runs before the country, language and version setters, so native code receives the paths
        // first.
        nativeDefaultInit(apkFilePath,storage_path);

        // set country code
        String country = activity.getResources().getConfiguration().locale.getCountry();
        System.out.println("country : " + country);
        // Any country not matched below, including an empty one, is reported as US. indexOf tests
        // containment, so "KR" matches the Korea branch.
        int countryCode = CountryCodeUS;
        if (country.indexOf("KR") >= 0) {
        	// South Korea
        	countryCode = CountryCodeKR;
        }
        else if (country.indexOf("JP") >= 0) {
        	// Japan
        	countryCode = CountryCodeJP;
        }        
        else if (country.indexOf("CN") >= 0) {
        	// China
        	countryCode = CountryCodeCN;
        }        
        else if (country.indexOf("TW") >= 0) {
        	// Taiwan
        	countryCode = CountryCodeTW;
        }        
        
        nativeSetCountryCode(countryCode);
        
        // set language code
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        System.out.println("lang : " + language);
        // Any unmatched language, for example "fr", is reported as US.
        int languageCode = LanguageCodeUS;
        if (language.indexOf("ko") >= 0) {
        	// Korean
        	languageCode = LanguageCodeKR;
        }
        else if (language.indexOf("ja") >= 0) {
        	// Japanese
        	languageCode = LanguageCodeJP;
        }        
        else if (language.indexOf("zh") >= 0) {
        	// Chinese
            if (countryCode == CountryCodeTW) {
            	languageCode = LanguageCodeTW;            	
            }
            else {
                languageCode = LanguageCodeCN;
            }
        }        
        
        nativeSetLanguageCode(languageCode);

        try {
            PackageInfo info = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            nativeSetVersion(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed version lookup is only logged, and nativeSetVersion is then never called.
            Log.e("init-error", e.getMessage());
        }
        
        if (ANDROID_SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
        {
        	System.out.println("pause!!");
        	// Keeps the GL context across pause on API levels that have this method, which is
        	// Honeycomb and later.
        	setPreserveEGLContextOnPause(true);
        }
        
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        
        _renderer = new GameRenderer(_activity);
        setRenderer(_renderer);
        System.out.println("surface view start");
        
        _thisView = this;
    }
    
    //native methods
	private native void nativeDefaultInit (String apkFilePath,String storagePath);
	private native void nativeDefaultTouchStart(final int touchType);
    private native void nativeDefaultTouch(float x, float y);
    private native void nativeDefaultTouchEnd();
    private native void nativeDefaultAccelerometer(float x, float y, float z);
    private native void nativeDefaultBack();
    private native void nativeDefaultPause();
    private native void nativeDefaultResume();
    private native void nativeDefaultDone();
    
    private native void nativeSetUDID(String udid);
    private native void nativeSetCountryCode(int code);
    private native void nativeSetLanguageCode(int code);
    private native void nativeSetPhone(String phone);
    private native void nativeSetVersion(String version);
    
 // touch types: 0: began, 1: moved, 2: ended
    boolean downCount = false;
    float downX = 0;
    float downY = 0;
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// While touch is disabled, the event is dropped but still returned as handled.
    	if (GameActivity._thisActivity.enableTouch()) {
	        int action = event.getAction();
	        float x;
	        float y;
	        int idx;
	        int touchID;
	        switch(action & MotionEvent.ACTION_MASK){
	        case MotionEvent.ACTION_DOWN: // 화면을 처음 터치 
	        	// A first finger down is sent as a complete sequence: type 0, one point, then end.
	        	nativeDefaultTouchStart(0);
	            x = event.getX();
	            y = event.getY();
	            nativeDefaultTouch(x,y);
	            nativeDefaultTouchEnd();
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN: // 화면을 다시 터치
	        	
	            // Takes the index of the pointer that changed from the packed action. For example,
	            // an action carrying index 1 in the pointer-index bits gives idx 1.
	            idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            touchID = event.getPointerId(idx);
	            // If the coordinate lookup fails, the pointer ID and index are printed and the
	            // touch is skipped.
	            try{
	                x = event.getX(idx);
	                y = event.getY(idx);
	                nativeDefaultTouchStart(0);
		            nativeDefaultTouch(x,y);
		            nativeDefaultTouchEnd();
	            }catch(Exception e){
	                System.out.println(e);
	                System.out.println("touch id : "+touchID+", index : "+idx);
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:  
	            // we process the action in this case
	            nativeDefaultTouchStart(1);
	            for(int i=0;i<event.getPointerCount();i++){
	                x = event.getX(i);
	                y = event.getY(i);
	                nativeDefaultTouch(x,y);
	            }
	            nativeDefaultTouchEnd();
	            break;
	        case MotionEvent.ACTION_UP: // 화면을 하나 땜
	        // Cancel is handled like a lift: type 2 with the primary pointer's position.
	        case MotionEvent.ACTION_CANCEL:
	        	nativeDefaultTouchStart(2);
	            x = event.getX();
	            y = event.getY();
	            nativeDefaultTouch(x,y);
	            nativeDefaultTouchEnd();
	            break;
	        case MotionEvent.ACTION_POINTER_UP:  // 화면을 여러개 땜
	            // we process the action in this case
	            idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	            touchID = event.getPointerId(idx);
	            try{
	                x = event.getX(idx);
	                y = event.getY(idx);
	                nativeDefaultTouchStart(2);
		            nativeDefaultTouch(x,y);
		            nativeDefaultTouchEnd();
	            }catch(Exception e){
	                System.out.println(e);
	                System.out.println("touch id : "+touchID+", index : "+idx);
	            }
	            break;
	        }
    	}
        return true;
    }
    
    public void Back() {
    	nativeDefaultBack();
    }

    public void onDestroy() {
        System.out.println("destroy glsurfaceview");
        nativeDefaultDone();
    }
    
	public void Pause() {
		// Resume mirrors this order: the flag is set before the native pause and cleared only
		// after the native resume.
		_renderer._pause = true;
		nativeDefaultPause();
	}
	
	public void Resume() {
		nativeDefaultResume();
		_renderer._pause = false;
	}
}
