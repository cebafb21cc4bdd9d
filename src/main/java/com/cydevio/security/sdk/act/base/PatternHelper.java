package com.cydevio.security.sdk.act.base;

import android.content.Context;

import com.cydevio.security.sdk.R;
import com.cydevio.security.sdk.ShareUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * The rules of a gesture: setting one (drawn twice alike, at least 4 dots), checking the stored
 * one (a limited number of tries, counted across starts), and modifying (the old one, then a new
 * one). The gesture is stored as a hash under "gesture".
 */
public class PatternHelper {
    public static final int MAX_ERROR_TIMES = 5;
    private static final int MIN_SIZE = 4;
    private static final String ERROR_COUNT = "app_gesture_error_count";

    private final Context context;
    private boolean setting;
    private String first;
    private String msg;
    private boolean ok = true;
    private boolean finish;

    /** gestureType 1 sets, 2 checks, 3 checks the old gesture and then sets a new one. */
    PatternHelper(Context context, int gestureType) {
        this.context = context;
        this.setting = gestureType == 1;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isFinish() {
        return finish;
    }

    /** Whether the tries at the stored gesture are used up. */
    public boolean isOverTimes() {
        return !setting && errorCount() >= MAX_ERROR_TIMES;
    }

    void validate(List<Integer> cells, boolean thenSet) {
        if (setting) set(cells);
        else check(cells, thenSet);
    }

    private void set(List<Integer> cells) {
        if (cells.size() < MIN_SIZE) {
            fail(R.string.gesture_too_short);
        } else if (first == null) {
            first = hash(cells);
            pass(context.getString(R.string.gesture_draw_again));
        } else if (first.equals(hash(cells))) {
            ShareUtils.saveValue("gesture", first);
            pass("");
            finish = true;
        } else {
            first = null;
            fail(R.string.gesture_not_same);
        }
    }

    private void check(List<Integer> cells, boolean thenSet) {
        if (hash(cells).equals(ShareUtils.getValue("gesture"))) {
            ShareUtils.removeValue(ERROR_COUNT);
            setting = thenSet;
            finish = !thenSet;
            pass(context.getString(thenSet ? R.string.gesture_input_new : R.string.login_success));
            return;
        }
        int count = errorCount() + 1;
        ShareUtils.saveValue(ERROR_COUNT, String.valueOf(count));
        ok = false;
        msg = count >= MAX_ERROR_TIMES ? context.getString(R.string.gesture_error_upper_limit)
                : context.getString(R.string.gesture_error_times, MAX_ERROR_TIMES - count);
    }

    private void pass(String message) {
        ok = true;
        msg = message;
    }

    private void fail(int message) {
        ok = false;
        msg = context.getString(message);
    }

    private int errorCount() {
        String count = ShareUtils.getValue(ERROR_COUNT);
        return count == null ? 0 : Integer.parseInt(count);
    }

    private static String hash(List<Integer> cells) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(cells.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
