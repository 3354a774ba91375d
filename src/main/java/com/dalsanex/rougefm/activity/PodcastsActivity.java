/*
 * Shows one programme's cover and its list of podcasts, taking the programme from ArgsSingleton
 * under the key "PROGRAM", which a caller must store before starting the activity. Row clicks come
 * back through onClick, which logs an analytics event and sends RougeFMService a play or pause
 * intent that carries the podcast as an AudioWithInformations. Player state changes received by
 * the base activity are passed on to the list adapter.
 */
package com.dalsanex.rougefm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.dalsanex.rougefm.ArgsSingleton;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.adapter.RadioPodcastsDetailsAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.interfaces.OnRadioPodcastsDetailsListener;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;

import java.util.HashMap;

public class PodcastsActivity extends BaseActivity implements
		OnRadioPodcastsDetailsListener {

	private RecyclerView rv;
	private PodcastsResponse.Program mProgramSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers are centre-cropped, and the round launcher icon is shown if loading fails.
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.error(R.mipmap.ic_launcher_round);

		setContentView(R.layout.activity_podcasts);
		// Cast from the shared argument store; the title, the cover and the list all come from
		// this programme.
		mProgramSelected = (PodcastsResponse.Program) ArgsSingleton.getInstance().getArgs("PROGRAM");
		final TextView mEmptyTextView = (TextView) findViewById(R.id.empty);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(mProgramSelected.getTitle());
		toolbar.setTitleTextColor(Color.BLACK);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final ImageView mCover = (ImageView) findViewById(R.id.activity_podcasts_cover);

		Glide
				.with(getApplicationContext())
				.load(mProgramSelected.getUrlCover())
				.apply(options)
				.into(mCover);
		rv = (RecyclerView) findViewById(R.id.rv_radio_podcastsDetails);

		// An empty podcast list shows the empty message and leaves the RecyclerView without an
		// adapter.
		if(mProgramSelected.getPodcasts().size() == 0) {
			mEmptyTextView.setVisibility(View.VISIBLE);
		} else {

			mEmptyTextView.setVisibility(View.GONE);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
			DividerItemDecoration itemDecoration = new DividerItemDecoration(rv
					.getContext(), layoutManager.getOrientation());
			// Rows are separated by the color_separator drawable rather than the default divider.
			itemDecoration.setDrawable(getApplicationContext().getResources().getDrawable(R.drawable.color_separator));
			rv.addItemDecoration(itemDecoration);
			rv.setLayoutManager(layoutManager);
			rv.setAdapter(new RadioPodcastsDetailsAdapter(getApplicationContext(),
					mProgramSelected,
					this));
		}
	}

	@Override
	public void onClick(PodcastsResponse.Podcast podcast, Boolean isPlaying) {

		HashMap<String, String> params = new HashMap<String, String>();
		if(isPlaying) {
			params.put("etat", "off");
		} else {
			params.put("etat", "on");
		}
		params.put("name", podcast.getTitle());
		FManager.Companion.getInstance().sendEvent("podcast_bouton_lecture", params);

		// Built as a PODCAST from the podcast's audio URL, title and duration; the -1 and null
		// arguments are passed as they stand.
		AudioWithInformations audio = new AudioWithInformations(
				AudioWithInformations.AudioType.PODCAST,
				-1,
				podcast.getAudioUrl(),
				null,
				podcast.getTitle(),
				podcast.getDuration());
		Intent intent = new Intent(this, RougeFMService.class);
		if(isPlaying) {
			intent.setAction("com.dalsanex.rougefm.service.RougeFMService.pause");
		} else {
			intent.setAction("com.dalsanex.rougefm.service.RougeFMService.play");
		}
		intent.putExtra("audio_obj", audio);
		startService(intent);
	}

	@Override
	public void onPlayerEventChange(PlayerEvent playerEvent) {
		// The base class handles the event first; the adapter is then told what is playing so its
		// rows can update.
		super.onPlayerEventChange(playerEvent);
		// A programme with no podcasts has no adapter to update.
		if (rv.getAdapter() != null)
		((RadioPodcastsDetailsAdapter) rv
				.getAdapter()).isPlaying(playerEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a screen view on each resume, including when returning from another screen.
		FManager.Companion.getInstance().sendView(this, "podcasts_emission_detail", PodcastsActivity.class.getName());
	}
}
