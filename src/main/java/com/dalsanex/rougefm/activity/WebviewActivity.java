package com.dalsanex.rougefm.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;

public class WebviewActivity extends AppCompatActivity {
    private int width;
    private View decorView;

    WebView webview;
    public static final String WEBVIEW_URL = "webview_url";

    /**
     * Subtracts half a pixel, then truncates: 1080 px at density 3.0 gives 1079.5 / 3 = 359.
     */
    public int convertPixtoDip(int pixels) {	
	    return (int) ((pixels - 0.5f) / this.getDensity());
	}
	
	public float getDensity() {
	    return this.getResources().getDisplayMetrics().density;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		// trigger the player's fullscreen control for these orientations
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR || this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			webview.loadUrl("javascript:(fullScreen())()");
		}
    }
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
		decorView = getWindow().getDecorView();
		webview = (WebView) findViewById (R.id.webview);
		webview. setBackgroundColor(Color. BLACK);
		
		//getting the url
		String url = getIntent().getExtras().getString(WEBVIEW_URL);
        // Needed for the page scripts and for the javascript: URLs that call play() and
        // fullScreen().
        webview.getSettings().setJavaScriptEnabled(true);
		
		//initializing the 2 different layout, when the video is playing and when not
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

		//screen width and height
		width = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// A 16:9 box from the pixel width in integer math: 1080 * 9 / 16 = 607. After conversion
		// and the 5 subtracted below, the iframe is 354 by 197.
		int height = width * 9 / 16;
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		//setting up the client for the webview
		webview.setWebViewClient(new WebViewClient() {
			// play() runs 500 ms after the page finishes and reaches into the iframe content.
			public void onPageFinished(WebView view, String url) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// WebView calls must run on the UI thread.
						WebviewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Do the Js function.
								webview.loadUrl("javascript:(play())()");
							}
						});
					}
				}, 500);
			}
		});

		// keep the url from closing the quoted src attribute
		String safeUrl = String.valueOf(url).replace("'", "&#39;");

		//getting the html
		String html ="<html><script>function eventFire(el, etype){\n" +
                "  if (el.fireEvent) {\n" +
                "    el.fireEvent('on' + etype);\n" +
                "  } else {\n" +
                "    var evObj = document.createEvent('Events');\n" +
                "    evObj.initEvent(etype, true, false);\n" +
                "    el.dispatchEvent(evObj);\n" +
                "  }\n" +
                "}" +
                "function fullScreen(){" +
                "var iFrame =  document.getElementById('video_iframe');" +
                "   var iFrameBody;\n" +
                "   if ( iFrame.contentDocument ) \n" +
                "   { // FF\n" +
                "     iFrameBody = iFrame.contentDocument.getElementsByClassName('vjs-fullscreen-control')[0];\n" +
                "   }\n" +
                "   else if ( iFrame.contentWindow ) \n" +
                "   { // IE\n" +
                "     iFrameBody = iFrame.contentWindow.document.getElementsByClassName('vjs-fullscreen-control')[0];\n" +
                "   }\n" +
                "eventFire(iFrameBody, 'click');" +
                "}" +
                "function play(){var iFrame =  document.getElementById('video_iframe');\n" +
                "   var iFrameBody;\n" +
                "   if ( iFrame.contentDocument ) \n" +
                "   { // FF\n" +
                "     iFrameBody = iFrame.contentDocument.getElementById('flashPlayerImgPlay_img');\n" +
                "   }\n" +
                "   else if ( iFrame.contentWindow ) \n" +
                "   { // IE\n" +
                "     iFrameBody = iFrame.contentWindow.document.getElementById('flashPlayerImgPlay_img');\n" +
                "   }\n" +
                "eventFire(iFrameBody, 'click');" +
                "  }" +
                "</script><iframe " +
                "id='video_iframe' src='" + safeUrl + "' "+
                "width='" + (this.convertPixtoDip(width)-5) + "px' height='"+ (this.convertPixtoDip(height)-5) + "px'  "+
                "style='border: none; margin-top: 50vh;  transform: translateY(-50%); ' " +
                "allowfullscreen></iframe></html>";
		// The base URL sets the page origin. The scripts read the iframe's contentDocument, which
		// browsers allow only for a same-origin frame.
		webview.loadDataWithBaseURL("https://vod.infomaniak.com", html, "text/html", "UTF-8", null);
	}

    @Override
    protected void onResume() {
        super.onResume();
        FManager.Companion.getInstance().sendView(this, "lecteur_video", this.getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
			// Set again each time focus returns, so the full-screen layout is restored after the
			// window was unfocused.
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}
}
