/*
 * Shared toolbar and player wiring for screens. While resumed, it listens for PlayerEvent posts
 * and stays bound to RougeFMService, keeping the latest event in a field. Each new event, whether
 * posted on the bus or read from the service when it connects, replaces that field and rebuilds
 * the menu to show play or pause. Play and pause taps send a command to the service chosen from
 * the stored event, and the WhatsApp item opens a chat with a number read from preferences.
 */
package com.dalsanex.rougefm.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {
    /**
     * Last known player state; null until the first event arrives, and the menu hides both player
     * buttons while it or its stream URL is null.
     */
    private PlayerEvent mPlayerEvent;

    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            RougeFMService.MusicBinder musicBinder = (RougeFMService.MusicBinder) binder;
            mService = musicBinder.getService();
            // Replays the service's current state through the same handler as bus events, so the
            // menu is right even if nothing was posted since resuming.
            if (mService.getCurrentPlayerEvent() != null)
                onPlayerEvent(mService.getCurrentPlayerEvent());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is dropped; the stored PlayerEvent stays, so the menu
            // keeps its last state.
            mService = null;
        }
    };
    private RougeFMService mService;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.home_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Items are addressed by position in home_menu: with no stream both are hidden, while
        // playing only the second shows, otherwise only the first.
        if (mPlayerEvent == null || mPlayerEvent.getUrlStreaming() == null) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } else if(mPlayerEvent.isPlaying()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String action;
        HashMap<String, String> params;
        switch (item.getItemId()) {
            // Play and pause both log a mute event, with etat on or off, then send the service
            // pause when the stored event says playing and play otherwise, along with that playing
            // flag.
            case R.id.toolbar_play:
                params = new HashMap<>();
                params.put("etat", "on");
                FManager.Companion.getInstance().sendEvent("mute", params);
                Intent playIntent = new Intent(this, RougeFMService.class);
                action = "com.dalsanex.rougefm.service.RougeFMService.play";
                if (mPlayerEvent.isPlaying()) {
                    action = "com.dalsanex.rougefm.service.RougeFMService.pause";
                }
                playIntent.setAction(action);
                playIntent.putExtra("boolean_isPlaying", mPlayerEvent.isPlaying());
                startService(playIntent);
                break;

            case R.id.toolbar_pause:
                params = new HashMap<>();
                params.put("etat", "off");
                FManager.Companion.getInstance().sendEvent("mute", params);
                Intent pauseIntent = new Intent(this, RougeFMService.class);
                action = "com.dalsanex.rougefm.service.RougeFMService.play";
                if (mPlayerEvent.isPlaying()) {
                    action = "com.dalsanex.rougefm.service.RougeFMService.pause";
                }
                pauseIntent.setAction(action);
                pauseIntent.putExtra("boolean_isPlaying", mPlayerEvent.isPlaying());
                startService(pauseIntent);
                break;
            case R.id.toolbar_whatsapp:
                FManager.Companion.getInstance().sendEvent("whatsapp", null);
                SharedPreferences sharedPref = this.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
                String whatsappNumber = sharedPref.getString(getString(R.string.preference_whatsapp_number), null);
                boolean whatsAppInstalled = appInstalled("com.whatsapp");
                if (whatsAppInstalled) {
                    // Any exception while building or starting the chat intent is caught and
                    // ignored, so the tap then does nothing.
                    try {
                        whatsappNumber = whatsappNumber.replace(" ", "");
                        whatsappNumber = whatsappNumber.replace("+", "");

                        Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                        whatsappIntent.setComponent(new ComponentName("com.whatsapp","com.whatsapp.Conversation"));
                        whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsappNumber)+"@s.whatsapp.net");//phone number without "+" prefix
                        startActivity(whatsappIntent);

                    } catch (Exception e) {

                    }

                } else {
                    // Without the app, the stored number goes unmodified into a web link with a
                    // preset greeting.
                    String whatsappUrl = "https://api.whatsapp.com/send?phone=" + whatsappNumber + "&text=Bonjour";
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappUrl));
                    startActivity(whatsappIntent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports true unless the package manager throws NameNotFoundException for the name.
     */
    private boolean appInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean isInstalled = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isInstalled = false;
        }
        return isInstalled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the bus registration and service binding made there must be undone
        // here one for one.
        EventBus.getDefault().unregister(this);
        unbindService(mServerConn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription is sticky, so registering delivers the most recent PlayerEvent right
        // away.
        EventBus.getDefault().register(this);
        doBindService();
    }

    public void doBindService() {
        Intent intent = new Intent(this, RougeFMService.class);
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlayerEvent(PlayerEvent event) {
        onPlayerEventChange(event);
    }

    /**
     * Invalidating makes onPrepareOptionsMenu run again with the new event; a subclass overriding
     * this must call super to keep the menu in step.
     */
    public void onPlayerEventChange(PlayerEvent playerEvent) {
        mPlayerEvent = playerEvent;
        invalidateOptionsMenu();
    }

}
