package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.RongUtile;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Where forwarded messages go: the user picks one of the conversations and may add a remark; ContactForwardUtil
 * sends them the way FORWARD_TYPE says. Leaving without a pick cancels the forward.
 */
public class ContactForwardActivity extends Activity {
    /** How to forward (see ContactForwardUtil.forwardMessage). */
    public static final String FORWARD_TYPE = "forwardType";
    /** The conversation the messages come from (combined forwards): its target id and type name. */
    public static final String SOURCE_TARGET_ID = "sourceTargetId";
    public static final String SOURCE_TYPE = "sourceType";
    /** The card's JSON (OA and person cards). */
    public static final String PARAMS = "params";

    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_forward);
        LinearLayout targets = findViewById(R.id.ll_forward_targets);
        EditText remark = findViewById(R.id.et_forward_remark);
        for (Message latest : ConversationInfoManager.getInstance().getLatestMessages()) {
            String title = title(latest);
            TextView target = new TextView(this);
            target.setText(title);
            target.setPadding(0, 24, 0, 24);
            target.setOnClickListener(v -> {
                sent = true;
                ContactForwardUtil forward = ContactForwardUtil.getInstance();
                forward.initConversation(latest.getTargetId(), latest.getConversationType().name(), title);
                forward.setRemark(remark.getText().toString());
                String sourceType = getIntent().getStringExtra(SOURCE_TYPE);
                forward.forwardMessage(this, getIntent().getIntExtra(FORWARD_TYPE, 0), getIntent().getStringExtra(SOURCE_TARGET_ID),
                        sourceType == null ? null : Conversation.ConversationType.valueOf(sourceType), getIntent().getStringExtra(PARAMS));
                finish();
            });
            targets.addView(target);
        }
        findViewById(R.id.btn_forward_cancel).setOnClickListener(v -> finish());
    }

    /** The conversation's name the send listener put in its latest message, else its id. */
    private static String title(Message latest) {
        String name = RongUtile.getMessageExp(latest, "toName");
        return name != null ? name : latest.getTargetId();
    }

    @Override
    protected void onDestroy() {
        if (!sent) ContactForwardUtil.getInstance().forwardCancel();
        super.onDestroy();
    }
}
