/*
 * Keeps a process-wide list of open activities in the order they were registered, so callers can
 * finish the most recent live one or close all of them except the main tab screen. Only activities
 * passed to addActivity are tracked. finishCurrentActivity drops entries from the end of the list,
 * and finishAll empties it except for a FragmentTabs that is not yet finishing.
 */
package com.ralrovel.spzs;

import android.app.Activity;

import com.ralrovel.spzs.activity.index.FragmentTabs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 打开的 Activity 栈
 */
public class ActivityStack {

    /**
     * Created lazily by the synchronized getInstance and shared for the life of the process.
     */
    private static ActivityStack instance = null;

    /**
     * Registration order stands for opening order, so the last element is the top of the stack.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Registering the same activity twice is ignored, so each activity appears at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 结束栈顶（最近打开且未结束）的 Activity
     */
    public void finishCurrentActivity() {
        // Entries that are already finishing are removed and skipped. For example, with [A, B]
        // where B is finishing, B is dropped, then A is removed and finished.
        while (!activities.isEmpty()) {
            Activity activity = activities.remove(activities.size() - 1);
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    /**
     * 结束所有 Activity，主界面（未在结束的 FragmentTabs）留着
     */
    public void finishAll() {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            // A FragmentTabs that is already finishing is not kept; it falls through and is
            // removed like any other entry.
            if (activity instanceof FragmentTabs && !activity.isFinishing()) {
                continue;
            }
            activity.finish();
            // Removing through the iterator is what lets the list shrink during the loop without a
            // ConcurrentModificationException.
            it.remove();
        }
    }
}
