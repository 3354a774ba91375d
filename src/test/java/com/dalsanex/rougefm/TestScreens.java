package com.dalsanex.rougefm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.activity.SplashscreenActivity;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubservers.StubServers;

/**
 * Base and helpers of the app's screen tests: the servers, a clean start for each test, the prefs
 * api/init leaves behind, opening screens, reading what they show, and the intents and
 * PlayerEvents they exchange.
 */
public abstract class TestScreens {

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    protected static StubServers servers;

    /** Before the Application is created, which reads the server roots. */
    @BeforeClass
    public static void startServers() {
        servers = TestEnv.servers();
    }

    @Before
    public void cleanStart() {
        clean();
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The app's own prefs file (ch.rougemusic). */
    public static SharedPreferences prefs() {
        return app().getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
    }

    /**
     * Runs before each test (and where a test starts over): forgets earlier starts, gives a new
     * default EventBus that throws what a subscriber throws (screens left by earlier tests stay on
     * the old one), and lets bindService(RougeFMService) reach a real service (Robolectric
     * connects a null binder unless told).
     */
    public static void clean() {
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearStartedServices();
        TestEnv.reset(EventBus.class, "defaultInstance");
        EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        RougeFMService service = Robolectric.buildService(RougeFMService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RougeFMService.class), service.onBind(new Intent()));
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

    /** Starts the activity the intent names; closeAll ends it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of an activity of open, to pause and resume it as the system does. */
    public static ActivityController<?> controller(Activity activity) {
        return opened.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    /** HomeActivity as the splash starts it, with an optional url_redirect. */
    public static HomeActivity home(String redirect) {
        Intent intent = new Intent(app(), HomeActivity.class);
        if (redirect != null) {
            intent.putExtra(HomeActivity.URL_REDIRECT, redirect);
        }
        return open(intent);
    }

    /** The splash as the launcher (or, with a link, a deep link) starts it; not ended by closeAll. */
    public static SplashscreenActivity splash(Uri deepLink) {
        Intent intent = deepLink != null ? new Intent(Intent.ACTION_VIEW, deepLink)
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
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

    /** Like TestEnv.waitFor, but lets 50 ms of looper time pass on each round (layout, posts). */
    public static void waitFor(String what, BooleanSupplier condition) {
        TestEnv.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the end of Utils' current KML parse (a background task). */
    public static void awaitKml() {
        TestEnv.waitFor("KML parse", () -> {
            try {
                Field task = Utils.class.getDeclaredField("mAsyncTask");
                task.setAccessible(true);
                return ((AsyncTask<?, ?, ?>) task.get(Utils.getInstance())).getStatus() == AsyncTask.Status.FINISHED;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Turns location on and gives the GPS a fix at lat/lng. */
    public static void simulateGps(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Posts a PlayerEvent as the service does and runs the main looper. */
    public static void post(boolean playing, String url) {
        EventBus.getDefault().postSticky(new PlayerEvent(playing, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (not buttons) under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && !(v instanceof Button)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The row (direct child) of the list that shows text. */
    public static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Waits until the RecyclerView shows more than pos rows, lays it out, and returns row pos. */
    public static View row(Activity activity, int listId, int pos) {
        TestEnv.waitFor("row " + pos, () -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > pos;
        });
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A handler outside the app for an ACTION (VIEW, SENDTO) with this scheme. */
    public static void installHandler(String action, String scheme) {
        ComponentName handler = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Open");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** Waits for an activity start and takes the latest one off Robolectric's list. */
    public static Intent nextActivity() {
        TestEnv.waitFor("an activity start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The last service intent with an action started since the previous call, or null; clears the list. */
    private static Intent takeLastAction() {
        Intent last = null;
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getAction() != null) {
                last = intent; // binding intents (no action) skipped
            }
        }
        shadowOf(app()).clearStartedServices();
        return last;
    }

    /** Waits for a service action and returns the last one started since the previous call. */
    public static Intent lastService() {
        Intent[] found = new Intent[1];
        TestEnv.waitFor("a service action", () -> (found[0] = takeLastAction()) != null);
        return found[0];
    }

    /** True if no service action was started since the previous call. */
    public static boolean noServiceAction() {
        return takeLastAction() == null;
    }

    /** Answers the activity's last permission request as the system does; returns what was asked. */
    public static String[] answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        return request.requestedPermissions;
    }
}
