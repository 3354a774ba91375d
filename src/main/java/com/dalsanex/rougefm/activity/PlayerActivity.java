/*
 * Plays one video full screen with BetterVideoPlayer, taking its URL and toolbar title from the
 * launching intent's VIDEO_URL and VIDEO_TITLE extras. While started, the activity listens on
 * EventBus for player events and sends RougeFMService its pause action when the radio reports it
 * is playing. The video pauses in onPause, and immersive full-screen flags are applied each time
 * the window gains focus.
 */
package com.dalsanex.rougefm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerActivity extends AppCompatActivity implements
		com.halilibo.bettervideoplayer.BetterVideoCallback {

	/**
	 * Extra keys that the launching intent must carry; onCreate reads both from the extras.
	 */
	public static final String VIDEO_URL = "URL_TO_PLAY";
	public static final String VIDEO_TITLE = "VIDEO_TITLE";

	private BetterVideoPlayer player;
	private String TAG = "VIDEO_PLAYER_TAG";
	private View decorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		decorView = getWindow().getDecorView();
		String videoUrlToPlay = getIntent().getExtras().getString(VIDEO_URL);
		String videoTitle = getIntent().getExtras().getString(VIDEO_TITLE);

		player = (BetterVideoPlayer) findViewById(R.id.player);
		player.setCallback(this);
		// The toolbar belongs to the player view; it becomes the action bar, and its back arrow
		// calls onBackPressed.
		final Toolbar toolbar = player.getToolbar();
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setTitle(videoTitle);
		player.setSource(Uri.parse(videoUrlToPlay));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the video whenever the activity leaves the foreground.
		player.pause();
	}

	@Override
	public void onPrepared(BetterVideoPlayer player) {

	}

	@Override
	public void onBuffering(int percent) {

	}

	@Override
	public void onError(BetterVideoPlayer player, Exception e) {

	}

	@Override
	public void onCompletion(BetterVideoPlayer player) {

	}

	@Override
	public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

	}

	@Override
	public void onStarted(BetterVideoPlayer player) {

	}

	@Override
	public void onPaused(BetterVideoPlayer player) {

	}

	@Override
	public void onPreparing(BetterVideoPlayer player) {

	}

	/**
	 * Sticky, so the last posted PlayerEvent arrives as soon as onStart registers; if the radio is
	 * playing, the service gets its pause action.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onPlayerEvent(PlayerEvent playerEvent) {
		if(playerEvent.isPlaying()) {
			Intent intent = new Intent(this, RougeFMService.class);
			intent.setAction("com.dalsanex.rougefm.service.RougeFMService.pause");
			startService(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FManager.Companion.getInstance().sendView(this, "lecteur_video", PlayerActivity.class.getName());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with unregistering in onStop, so pause requests are only sent
		// while the activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus gain, for example after returning from another window.
		if(hasFocus) {
			// immersive full screen: hide status and navigation bars
			decorView.setSystemUiVisibility(View
					.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View
					.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View
					.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
