/*
 * Lifecycle callbacks keep a list of live activities, added on create and removed on destroy, and
 * a count of activities started but not yet stopped. The top activity is the last one still in the
 * list, and foreground means the count is above zero. Every read and write holds the list's lock.
 */
package com.rentedex.cmp.manager.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Tracks the app's open screens, the top one, and whether any is in the foreground. */
public class CMPActivityManager {
    private static final List<Activity> stack = new ArrayList<>();
    private static int started;

    public static void registerActivityLifecycleCallbacks(Application app) {
        synchronized (stack) {
            stack.clear();
            started = 0;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { synchronized (stack) { stack.add(a); } }
            // Example: A starts (count 1), B starts (2), A stops (1), and the app is still
            // foreground. Only when B stops too does the count drop to 0.
            @Override public void onActivityStarted(Activity a) { synchronized (stack) { started++; } }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { synchronized (stack) { started--; } }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { synchronized (stack) { stack.remove(a); } }
        });
    }

    public static List<Activity> getActivityStack() {
        synchronized (stack) {
            // Returns a copy, so callers can iterate without holding the lock.
            return new ArrayList<>(stack);
        }
    }

    public static Activity getTopActivity() {
        synchronized (stack) {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }
    }

    public static boolean isForeground() {
        synchronized (stack) {
            return started > 0;
        }
    }
}
