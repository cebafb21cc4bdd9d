package com.cydevio.security.sdk.act.base;

import com.cydevio.security.sdk.view.PatternLockerView;

/** A gesture screen: each drawn pattern goes through PatternHelper, then the screen shows its message. */
public abstract class BaseGestureAct extends BaseActivity {
    private PatternHelper patternHelper;

    /** 1 sets a gesture, 2 checks it, 3 modifies it. */
    public abstract int getGestureType();

    public abstract void updateMsg();

    /** The gesture was set, checked or modified. */
    public abstract void onClear();

    /** The tries at the stored gesture are used up. */
    public void verifyTimesOver() {
    }

    public PatternHelper getPatternHelper() {
        if (patternHelper == null) patternHelper = new PatternHelper(this, getGestureType());
        return patternHelper;
    }

    public boolean isShowActivaDialog() {
        return getPatternHelper().isOverTimes();
    }

    public void checkPatterView(PatternLockerView view) {
        view.setOnPatternListener((lockerView, cells) -> {
            PatternHelper helper = getPatternHelper();
            if (helper.isOverTimes()) {
                lockerView.clearHitState();
                verifyTimesOver();
                return;
            }
            helper.validate(cells, getGestureType() == 3);
            lockerView.updateStatus(!helper.isOk());
            updateMsg();
            if (helper.isFinish()) onClear();
            else if (helper.isOverTimes()) verifyTimesOver();
        });
    }
}
