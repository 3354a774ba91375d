/*
 * Opens the video player and the web video screen directly with their extras and inspects the
 * views they build. The player test opens the player twice, once after a paused radio state and
 * once after a playing one, to show that only a playing stream gets a pause sent to the service.
 * It then checks the video view's URI and the toolbar title and presses the toolbar's buttons. The
 * web view test reads the last HTML page loaded into the web view and checks its base URL, MIME
 * type, escaped iframe source and size ratio.
 */
package com.dalsanex.rougefm.activity;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.lastService;
import static com.dalsanex.rougefm.TestScreens.noServiceAction;
import static com.dalsanex.rougefm.TestScreens.open;
import static com.dalsanex.rougefm.TestScreens.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.service.RougeFMService;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The video player and the web video screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest extends TestScreens {
    private static final String VIDEO = "https://tv-stream.example/sessions/playlist.m3u8";

    private static PlayerActivity player() {
        return open(new Intent(app(), PlayerActivity.class)
                .putExtra(PlayerActivity.VIDEO_URL, VIDEO).putExtra(PlayerActivity.VIDEO_TITLE, "Rouge TV Live Sessions"));
    }

    /** The source and title are set, playing radio audio is paused, back closes. */
    @Test
    public void playerShowsVideoPausesPlayingRadioAndBackCloses() {
        post(false, "https://radio-stream.example/rougefm.mp3");
        player();
        // Paused radio: opening the player must not send the service anything.
        assertTrue(noServiceAction());

        post(true, "https://radio-stream.example/rougefm.mp3");
        PlayerActivity activity = player();
        assertEquals(RougeFMService.ACTION_PAUSE, lastService().getAction());
        BetterVideoPlayer view = activity.findViewById(R.id.player);
        assertEquals(VIDEO, shadowOf((VideoView) view.getChildAt(0)).getVideoURIString());
        Toolbar toolbar = view.getToolbar();
        assertEquals("Rouge TV Live Sessions", toolbar.getTitle().toString());

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked, because the back button is not
            // looked up by id; the screen only has to be finishing afterwards.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    /** The iframe page for the URL, quotes escaped, 16:9, is loaded into the web view. */
    @Test
    public void webviewLoadsIframePageForUrl() {
        WebviewActivity activity = open(new Intent(app(), WebviewActivity.class)
                .putExtra(WebviewActivity.WEBVIEW_URL, "https://vod.infomaniak.com/iframe.php?url=l'été.mp4"));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        assertEquals("https://vod.infomaniak.com", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        // &#39; is the HTML entity for the apostrophe, so the quoted attribute stays whole.
        assertTrue(page.data, page.data.contains("src='https://vod.infomaniak.com/iframe.php?url=l&#39;été.mp4'"));
        Matcher size = Pattern.compile("width='(\\d+)px' height='(\\d+)px'").matcher(page.data);
        assertTrue(size.find());
        // Adds 5 to both numbers before dividing and allows 0.02 tolerance; for example, width 355
        // and height 195 give 200/360 ≈ 0.556, which is within 0.02 of 0.5625.
        double ratio = (Integer.parseInt(size.group(2)) + 5.0) / (Integer.parseInt(size.group(1)) + 5.0);
        assertEquals(9.0 / 16.0, ratio, 0.02);
    }
}
