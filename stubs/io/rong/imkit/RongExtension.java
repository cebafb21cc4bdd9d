/*
 * Stand-in for RongCloud IMKit's conversation input: a text field with a send button, and a "+" board with the
 * plugins of the registered extension modules. A plugin tap goes to the app's click intercepter.
 */
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    /** Sees a plugin tap first; true keeps it from the plugin. */
    public interface RongExtensionClickIntercepter {
        boolean onIntercept(IPluginModule module);
    }

    private final List<IPluginModule> pluginModules = new ArrayList<>();
    private final LinearLayout board;
    private RongExtensionClickIntercepter intercepter;

    public RongExtension(Context context, Conversation.ConversationType type, String targetId) {
        super(context);
        setOrientation(VERTICAL);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            pluginModules.addAll(module.getPluginModules(type));
        }
        LinearLayout row = new LinearLayout(context);
        EditText input = new EditText(context);
        Button plus = new Button(context);
        plus.setText("+");
        Button send = new Button(context);
        send.setText("发送");
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(plus);
        row.addView(send);
        addView(row);
        board = new LinearLayout(context);
        board.setVisibility(GONE);
        addView(board);
        send.setOnClickListener(v -> {
            if (TextUtils.isEmpty(input.getText())) return;
            Message message = Message.obtain(targetId, type, TextMessage.obtain(input.getText().toString()));
            input.setText("");
            RongIM.getInstance().sendMessage(message, null, null, null);
        });
        plus.setOnClickListener(v -> {
            if (board.getVisibility() == VISIBLE) collapse();
            else showBoard();
        });
    }

    private void showBoard() {
        board.removeAllViews();
        for (IPluginModule module : pluginModules) {
            Button button = new Button(getContext());
            button.setText(module.obtainTitle(getContext()));
            button.setOnClickListener(v -> {
                // The intercepter's answer is ignored and the plugin itself never hears of the
                // tap, unlike IMKit, where a false answer lets the plugin handle the tap on its
                // own.
                if (intercepter != null) intercepter.onIntercept(module);
            });
            board.addView(button);
        }
        board.setVisibility(VISIBLE);
    }

    /** Closes the "+" board; false when it was not open. */
    public boolean collapse() {
        if (board.getVisibility() != VISIBLE) return false;
        board.setVisibility(GONE);
        return true;
    }

    public List<IPluginModule> getPluginModules() {
        return pluginModules;
    }

    public void removePlugin(IPluginModule module) {
        pluginModules.remove(module);
    }

    public void setRongExtensionClickIntercepter(RongExtensionClickIntercepter intercepter) {
        this.intercepter = intercepter;
    }
}
