package com.rentedex.cmp.common.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rentedex.cmp.ui.main.PadMainActivity;

/** The base of the app's fragments: the pages of a screen that hosts more than one. */
public class LifecycleFragment extends Fragment {
    /** The space a page keeps for the status bar when it draws under it. */
    public static class FakeStatusHolder {
        public final View view;

        public FakeStatusHolder(View view) {
            this.view = view;
        }
    }

    /** Takes the page off the screen that holds it. */
    public interface OnRootRemoveNotifier {
        void onRemove(int enterAnim, int exitAnim, Runnable after);
    }

    /** What a screenshot of this page is reported as. */
    public String getScreenShotPageTitle() {
        return getClass().getSimpleName();
    }

    /** The intent of the screen this page is on. */
    public Intent getIntent() {
        return requireActivity().getIntent();
    }

    public void setStatusBarColorRes(int colorRes) {
        requireActivity().getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    /** The back key: true when the page handled it. */
    public boolean handlePhysicalBack() {
        return false;
    }

    public FakeStatusHolder getFakeStatus() {
        return null;
    }

    /** On the pad, a page in the detail area is taken off by clearing that area; elsewhere null. */
    public OnRootRemoveNotifier getOnRootRemoveNotifier() {
        if (!(getActivity() instanceof PadMainActivity)) return null;
        PadMainActivity pad = (PadMainActivity) getActivity();
        return (enterAnim, exitAnim, after) -> {
            pad.clearCurDetail(this);
            if (after != null) after.run();
        };
    }
}
