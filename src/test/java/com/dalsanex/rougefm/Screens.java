package com.dalsanex.rougefm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** Test helper: the app's list rows, the intents it starts, its PlayerEvents. */
public final class Screens {

    private Screens() {
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * Forgets earlier starts and PlayerEvents (a fresh bus: screens left by earlier tests stay on the
     * old one), and lets BaseActivity's bindService reach a RougeFMService (Robolectric connects
     * with a null binder unless told which).
     */
    public static void clean() {
        RougeFMService service = Robolectric.buildService(RougeFMService.class).create().get();
        Intent bind = new Intent(app(), RougeFMService.class);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearStartedServices();
        TestEnv.reset(EventBus.class, "defaultInstance");
    }

    /** HomeActivity as the Splash opens it, with a url_redirect (or none). */
    public static Activity home(String redirect) {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)
                .putExtra(HomeActivity.URL_REDIRECT, redirect)).setup().get();
    }

    /** Waits until the list shows more than pos rows, lays it out, and returns row pos. */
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

    public static Intent nextActivity() {
        TestEnv.waitFor("an activity start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Binding intents skipped. */
    private static Intent pollAction() {
        Intent next = shadowOf(app()).getNextStartedService();
        while (next != null && next.getAction() == null) {
            next = shadowOf(app()).getNextStartedService();
        }
        return next;
    }

    public static Intent nextService() {
        Intent[] found = new Intent[1];
        TestEnv.waitFor("a service action", () -> (found[0] = pollAction()) != null);
        return found[0];
    }

    public static boolean noServiceAction() {
        return pollAction() == null;
    }

    public static void post(boolean playing, String url) {
        EventBus.getDefault().postSticky(new PlayerEvent(playing, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's last permission request as the system does; returns what was asked. */
    public static String[] answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        return request.requestedPermissions;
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
}
