package cmp.jsbridge;

import com.rentedex.cmp.common.base.LifecycleFragment;

/** A fragment that hosts a page of the bridge; it is told the bridges' and plugins' messages. */
public class BridgeFragment extends LifecycleFragment {
    /** Whether the fragment shows now (resumed and not hidden). */
    public boolean visible;

    @Override
    public void onResume() {
        super.onResume();
        visible = !isHidden();
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden && isResumed();
    }

    /** A message (id, data) for the page's host; null when it is not handled here. */
    public Object onMessage(String id, Object data) {
        return null;
    }
}
