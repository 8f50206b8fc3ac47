/*
 * Keeps a process-wide list of activities registered with add and dropped with remove, and
 * finishes those of a given class.
 */
package io.dcloud.uniplugin.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件打开的页面
 */
public class ActivityUtils {
    private static ActivityUtils instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finish(Class<?> cls) {
        // Iterates a copy so the list may change, for example through remove, while activities
        // finish; only exact class matches count, not subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
