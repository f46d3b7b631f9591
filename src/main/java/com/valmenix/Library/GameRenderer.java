/*
 * Drives a GLSurfaceView render loop that hands resizing and per-frame work to native code.
 * onSurfaceCreated sets fixed GL state once. onSurfaceChanged records a new size only when the
 * surface is taller than wide, and raises _change. onDrawFrame applies that pending size through
 * nativeDefaultResize on the next frame, then calls nativeDefaultStep on later frames. The _change
 * and _init flags carry state between the two callbacks, which GLSurfaceView runs on its render
 * thread.
 */
package com.valmenix.Library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private static final int 	ANDROID_SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
	public Context 				_context;
	public boolean 				_reload = false;
	public boolean 				_firstStart = true;
	public boolean 				_change = false;
	public boolean 				_init = false;
	public boolean 				_pause = false;
	public int 					_width = 0, _height = 0;
	private int 				_timeFlag = 0;

    public GameRenderer(Context context) 
    {    	
        _context = context;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
    	System.out.println("create start");
        gl.glEnable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        System.out.println("create end");
    }    
    
    public void onSurfaceChanged( 
        GL10 gl, 
        int w,
        int h) 
    {    	
    	System.out.println("change : " + w + " " +h);
    	if (w < h) // only portrait surfaces trigger a resize
    	{
    		_width = w;
        	_height = h;
        	_change = true;
    	}
    	// This is cleared even for a landscape surface, so stepping halts until a portrait change
    	// is applied. For example, 1280x720 leaves _change false and _init false, and no step
    	// runs.
    	_init = false;
    }

    public void onDrawFrame( GL10 gl ) 
    {    	
    	if (_change)
    	{
    		System.out.println("change surface");    		
    		// The resize runs inside the draw callback, where the GL context is current. That
    		// frame does no step; stepping resumes on the following frame.
    		nativeDefaultResize(_width, _height);
    		_init = true;
    		System.out.println("change surface end");
    		_change = false; 	
    	}
    	else
    	{
    		if (_init)
    			nativeDefaultStep();
    	}
    }     
    
    private native void 						nativeDefaultResize( int w, int h );
    private native void							nativeDefaultReloadTexture();
    private native void							nativeDefaultUnloadTexture();
    private native void 						nativeDefaultLoadingImg();  
    private native void 						nativeDefaultStartReload();
    private native void 						nativeDefaultStep();
}
