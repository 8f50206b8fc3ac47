package com.ralrovel.spzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrovel.spzs.activity.RoleSelectorActivity;
import com.ralrovel.spzs.activity.WelcomeActivity;
import com.ralrovel.spzs.activity.index.FragmentTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpsExchange;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the app as a user would (the README's start command): the backend stand-in, the launcher
 * activity, then each screen it opens, printing each screen's name and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @org.junit.Before
    public void freshBackend() {
        backend.Backend.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until the condition holds, about a minute. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds returns at once.
        // It is given 600 rounds of 100 ms on the looper clock: 60 s of app time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A real 50 ms pause each round lets background threads such as network calls make
            // progress.
            LockSupport.parkNanos(50_000_000);
        }
    }

    /** Plays the renderer's part for view animations: each call is one frame. */
    public static void drawFrame(View view) {
        // Nothing is drawn here, so animations advance only through this call. Reaching an
        // animation's end fires its listener.
        if (view.getAnimation() != null) {
            view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawFrame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Waits for the next activity the app starts from this one, and starts it. */
    public static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            // A frame is drawn each round, so a start that waits for an animation to end can
            // happen.
            drawFrame(from.getWindow().getDecorView());
            intent[0] = shadowOf(app()).getNextStartedActivity();
            // Intents with no component leave the app. They are printed and dropped, and the wait
            // goes on for one inside the app.
            if (intent[0] != null && intent[0].getComponent() == null) {
                System.out.println("-> outside the app: " + intent[0]);
                intent[0] = null;
            }
            return intent[0] != null;
        });
        return launch(intent[0]);
    }

    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create through resume and makes the window visible. The idle then runs
            // what those steps posted.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only shown, non-empty texts are printed, each prefixed with " | ".
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + texts(activity.getWindow().getDecorView()));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static int gold(int userId) {
        JSONObject u = Backend.start().store.first("users", r -> r.getIntValue("UserId") == userId);
        // Balance is bought plus gift gold: 900 + 100 gives 1000.
        return u.getIntValue("BuyGold") + u.getIntValue("GiftGold");
    }

    /** Opens an item of the tabs' "More" popup. */
    public static Activity more(FragmentTabs tabs, int item) {
        tabs.findViewById(R.id.rbMore).performClick();
        // Idling lets the popup open before its item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return next(tabs);
    }

    /** Plays the user's pull: up for the next page, down to reload (the listener the screen set gets it). */
    public static void pull(PullToRefreshListView list, boolean up) {
        // Only a listener set as OnRefreshListener2 is reached. Calling it directly skips the pull
        // gesture and the header's refreshing state.
        PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        if (up) {
            l.onPullUpToRefresh(list);
        } else {
            l.onPullDownToRefresh(list);
        }
    }

    /** The stand-in's methods (lower case) asked over plain HTTP from now on; each handler answers as before. */
    public static Set<String> plainHttp() {
        // A concurrent set, because handlers run on the server's threads.
        Set<String> plain = ConcurrentHashMap.newKeySet();
        Map<String, Backend.Handler> handlers = ReflectionHelpers.getField(Backend.start(), "handlers");
        // Only handlers registered at this point are wrapped. A request counts as plain when its
        // exchange is not an HttpsExchange.
        handlers.replaceAll((name, handler) -> (request, store) -> {
            if (!(request.exchange instanceof HttpsExchange)) {
                plain.add(name);
            }
            return handler.handle(request, store);
        });
        return plain;
    }

    public static Activity start() {
        // The backend is running before the launch, so the first requests find it.
        Backend.start();
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        print(splash);
        Activity next = next(splash);
        print(next);
        return next;
    }

    /** First run: splash, welcome pages, role selection, then the tabs with the home tab's data. */
    public static FragmentTabs firstRun() {
        Activity welcome = start();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        ((ViewPager) welcome.findViewById(R.id.welcomeViewPager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.btnStart).performClick();
        Activity roles = next(welcome);
        print(roles);
        assertEquals(RoleSelectorActivity.class, roles.getClass());
        roles.findViewById(R.id.btnManufacturer).performClick();
        FragmentTabs tabs = (FragmentTabs) next(roles);
        ListView companies = (ListView) tabs.findViewById(R.id.recommentListView);
        // The tabs are returned only once the home list has loaded.
        waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() > 0);
        print(tabs);
        return tabs;
    }

    @Test
    public void firstRunThenStraightToTabs() {
        firstRun();
        // After a first run, starting again lands on the tabs and skips the welcome and role
        // pages.
        Activity again = start();
        assertEquals(FragmentTabs.class, again.getClass());
    }
}
