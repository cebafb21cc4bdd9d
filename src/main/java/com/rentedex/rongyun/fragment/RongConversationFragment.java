package com.rentedex.rongyun.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

/** The IM kit's conversation; the holder gets its input once made, to trim and watch the plugins. */
public class RongConversationFragment extends ConversationFragment {
    /** Is handed the conversation's input. */
    public interface OnRongExtensionInterface {
        void onRongExtension(RongExtension extension);
    }

    private OnRongExtensionInterface onRongExtensionInterface;

    public void setOnRongExtensionInterface(OnRongExtensionInterface onRongExtensionInterface) {
        this.onRongExtensionInterface = onRongExtensionInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (onRongExtensionInterface != null) onRongExtensionInterface.onRongExtension(getRongExtension());
        return view;
    }
}
