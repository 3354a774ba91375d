package com.dalsanex.rougefm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.service.RougeFMService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the app's screens: the prefs api/init leaves behind, the service binding the
 * system would do, starting HomeActivity, and reading what a screen shows.
 */
public final class TestScreens {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestScreens() {
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The app's own prefs file (ch.rougemusic). */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
    }

    /** Stores what the splash stores from api/init: live radio / TV categories and refresh rates. */
    public static void storeInit(int liveRadioCat, int liveTvCat, int radioRate) {
        Context c = app();
        prefs().edit()
                .putInt(c.getString(R.string.preference_live_radio_cat), liveRadioCat)
                .putInt(c.getString(R.string.preference_live_tv_cat), liveTvCat)
                .putInt(c.getString(R.string.preference_radio_refresh_rate), radioRate)
                .putInt(c.getString(R.string.preference_tv_refresh_rate), 60)
                .commit();
    }

    /** Lets bindService(RougeFMService) connect to a real service, as the system does. */
    public static void bindService() {
        RougeFMService service = Robolectric.buildService(RougeFMService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RougeFMService.class), service.onBind(new Intent()));
    }

    /** HomeActivity as the splash starts it, with an optional url_redirect, service bound. */
    public static HomeActivity home(String redirect) {
        Intent intent = new Intent(app(), HomeActivity.class);
        if (redirect != null) {
            intent.putExtra(HomeActivity.URL_REDIRECT, redirect);
        }
        return open(HomeActivity.class, intent);
    }

    /** Starts the activity for the intent (service bound); closeAll ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        bindService();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Pauses and ends the activities of open, so their timers and event subscriptions stop. */
    public static void closeAll() {
        List<ActivityController<?>> all = new ArrayList<>(opened);
        opened.clear();
        for (ActivityController<?> controller : all) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** A new default EventBus for this test, one that throws what a subscriber throws. */
    public static void strictEventBus() {
        TestEnv.reset(EventBus.class, "defaultInstance");
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
    }

    /** Like TestEnv.waitFor, but lets 50 ms of looper time pass on each round (layout, posts). */
    public static void waitFor(String what, BooleanSupplier condition) {
        TestEnv.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && !(v instanceof android.widget.Button)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The first shown view under root whose TextView text equals text. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (direct child) of the list that shows text. */
    public static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The activity intent started last, or null; takes it off Robolectric's list. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last service intent started in the app since the previous call, or null. */
    public static Intent lastService() {
        List<Intent> all = shadowOf(app()).getAllStartedServices();
        shadowOf(app()).clearStartedServices();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
