/*
 * Hosts one chat conversation inside a fragment. It reads the target id, title and conversation
 * type from the launching intent's URI, builds the title bar, and shows a chat fragment from the
 * messaging library, alone or next to web "group board" pages that a strip of radio buttons
 * switches between. disIntent must run before initPageSelector and before any fragment is loaded,
 * because mTargetId and mConversationType drive both. Fragments are cached per GroupBoard in
 * fragmentMap and swapped with hide/show in the child fragment manager; currentFragment tracks the
 * visible one. The class also installs global send and conversation-behavior listeners on RongIM,
 * tags outgoing messages with sender and receiver extras, follows group rename and membership
 * notifications, and removes input plugins according to server permissions and user config values.
 */
package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.m3_base.view.SimpleDialog;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.conversation.dao.RongDataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.ZhixinUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.entity.GroupBoard;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.event.CMPMessageRecallEvent;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.listener.GroupNotifacationListener;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.message.GroupNotificationMessageExtra;
import com.rentedex.rongyun.plugin.AudioAndVideoPlugin;
import com.rentedex.rongyun.plugin.FilePlugin;
import com.rentedex.rongyun.plugin.ImageAndPhotoPlugin;
import com.rentedex.rongyun.plugin.LocationPlugin;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.GroupMessageUtile;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.rongyun.zx.ZhixinConfigUtile;

import io.rong.callkit.RongCallKit;
import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GroupNotifacationListener so that GroupMessageUtile can pass group notification
 * messages to onReceived. It is registered in onCreateView and removed again in onDestroy.
 */
public class ConversationHolder extends LifecycleFragment implements GroupNotifacationListener {

    /**
     * Filled by getIntentDate from the "targetId" query parameter and used as the user id or group
     * id of the conversation. The callbacks and onReceived dereference it, so they assume the
     * intent supplied it.
     */
    String mTargetId;
    /**
     * The PRIVATE default is overwritten in getIntentDate from the last path segment of the intent
     * URI.
     */
    Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;
    /**
     * Holds the most recent chat fragment built by getRongConversationFragment, returned by
     * getFragment.
     */
    private RongConversationFragment rongFragment;
    /**
     * Static, so one flag is shared by every instance. When some other code sets it to true, the
     * next onResume rebuilds the board strip, and initPageSelector clears it again.
     */
    public static boolean needRefreshGroupBoard = false;
    private Fragment currentFragment;
    /**
     * Caches one fragment per board so switching tabs only hides and shows fragments. It is
     * created lazily in loadFragmentWeb, and lookups go through GroupBoard's equals and hashCode.
     */
    private Map<GroupBoard, Fragment> fragmentMap;
    /**
     * Its children alternate between tab buttons and 1dp divider views, so a button's child index
     * differs from its id.
     */
    RadioGroup pageSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once, before any view exists. The chat tab therefore keeps the same key for the
        // whole fragment life, and the chat fragment cached under it survives board rebuilds.
        // loadFragmentWeb compares against this exact instance with == to decide whether to build
        // a chat fragment instead of a web page.
        ucGroupBoardData = new GroupBoard(getString(R.string.uc_comunication), "uc", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Asks the background manager to check the chat connection before the layout is inflated.
        CMPBackgroundRequestsManager.checkRongConnection(getActivity());

        View root = inflater.inflate(R.layout.conversation, null, false);
        // Applied only when this fragment is not nested in another fragment. The flag passed in is
        // true when the activity is not in full-screen mode.
        if (getParentFragment() == null)
            FullScreenKeyBoardResizeHelper.assistRoot(root, !CMPStatusBarUtiles.isFullScreen(getActivity()));//处理键盘被挡住的问题
        titledLinearLayout = root.findViewById(R.id.conversation_title_ll);
        pageSelector = root.findViewById(R.id.page_selector);
        mTitle = titledLinearLayout.getTitleTv();
        // Builds the detail icon as a 42dp square with 10dp padding on every side except the
        // right, placed in the title bar's right container. Its image and tint are set in
        // getIntentDate and its click action in setActionBar.
        detailImgView = new ImageView(getContext());
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(42), DisplayUtil.dip2px(42));
        detailLp.gravity = Gravity.CENTER;
        int p = DisplayUtil.dip2px(10);
        detailImgView.setPadding(p, p, 0, p);
        detailImgView.setLayoutParams(detailLp);
        titledLinearLayout.getRightLL().addView(detailImgView);

        // Both listeners are set on the RongIM singleton, so they apply to every conversation
        // screen. onResume sets the send listener again so that this screen's listener is the
        // active one whenever it returns to the foreground.
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener(getActivity()));
        onSendMessageListener = new MySendMessageListener();
        RongIM.getInstance().setSendMessageListener(onSendMessageListener);
        GroupMessageUtile.addGroupNotifacationListener(this);
        // Answers the library's group-member requests through RongUserInfoUtil. On error the
        // library callback is never invoked.
        RongIM.getInstance().setGroupMembersProvider((s, callback) -> RongUserInfoUtil.getGroupMemberByGID(s, new CMPResultCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> result) {
                callback.onGetGroupMembersResult(result);
            }

            @Override
            public void onError(CMPErrorCode error) {
            }
        }));
        // Order matters here. disIntent fills mTargetId, mConversationType and the title bar and
        // may load the chat fragment. initPageSelector then may build board tabs for group chats.
        // The private-chat check below reads mTargetId, which is set only after disIntent.
        disIntent(getIntent());
        initPageSelector();
        // For a private chat with another user, the name is fetched from the server and the title
        // updated. Chats with oneself skip the request.
        if (mConversationType == Conversation.ConversationType.PRIVATE && !mTargetId.equals(CMPUserInfoManager.getUserInfo().getUserID())) {
            RongUserInfoUtil.getUserInfoByServer(mTargetId, new CMPResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo result) {
                    // If the server name matches the current title, the method returns early and
                    // nothing is posted to the UI.
                    if (conversationName.equals(result.getName()))
                        return;
                    conversationName = result.getName();
                    // The user may have left the conversation before the reply came.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // The title is updated on the UI thread because the result callback can arrive
                    // on another thread.
                    activity.runOnUiThread(() -> {
                        if (mTitle != null)
                            mTitle.setText(conversationName);
                    });
                }

                @Override
                public void onError(CMPErrorCode error) {
                }
            });
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Applies the title bar colours. For group chats, when the server version check against V_8_0
     * passes, it fetches the group board configuration and builds one tab per board. For any other
     * chat only the colours change, and the chat fragment is loaded by isReconnect or reconnect.
     * For a group chat, both the board result and isReconnect can load the chat tab, but
     * loadFragmentWeb returns early when that fragment is already shown.
     */
    private void initPageSelector() {
        // The flag is cleared first, so one request to refresh the boards causes exactly one
        // rebuild.
        needRefreshGroupBoard = false;
        setStatusBarColorRes(R.color.liactive_bgc_no_black);
        titledLinearLayout.getTitleBar().setBackgroundColor(getResources().getColor(R.color.liactive_bgc_no_black));
        titledLinearLayout.setBackgroundColor(getResources().getColor(R.color.liactive_bgc_no_black));
        titledLinearLayout.getTitleTv().setTextColor(getResources().getColor(R.color.main_fc_no_balck));
        titledLinearLayout.getDivider().setBackgroundColor(getResources().getColor(R.color.cmp_line_no_black));

        if (mConversationType == Conversation.ConversationType.GROUP && com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager.versionCompare(com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager.VERSION.V_8_0)) {
            ZhixinUtile.getGroupBoardConfig(mTargetId, new CMPStringHttpResponseHandler() {

                @Override
                public void onError(JSONObject json) {
                }


                @Override
                public void onSuccess(String response) {
                    // The HTTP callback is not guaranteed to run on the main thread, and
                    // everything below touches views, so the work is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // getJSONArray throws when "data" is missing. The catch at the bottom
                            // only prints the error, so the strip and the fragments stay as they
                            // were.
                            JSONArray array = new JSONObject(response).getJSONArray("data");
                            // With no boards, the tab strip is hidden, the plain title divider is
                            // shown and the chat fragment is loaded directly.
                            if (array == null || array.length() == 0) {
                                pageSelector.setVisibility(View.GONE);
                                titledLinearLayout.getDivider().setVisibility(View.VISIBLE);
                                titledLinearLayout.findViewById(R.id.conversition_divide_line).setVisibility(View.GONE);
                                enterFragment(mConversationType, mTargetId);
                            } else {
                                // The chat tab is always first (index 0), followed by one board
                                // per JSON entry. "name" and "appId" are required, because
                                // getString and getInt throw when they are missing. "param" is
                                // optional and may be null. Example: a data array with two entries
                                // gives three tabs: chat, board 1, board 2.
                                List<GroupBoard> groupBoards = new ArrayList<>();
                                groupBoards.add(ucGroupBoardData);
                                String name;
                                int appId;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    name = jsonObject.getString("name");
                                    appId = jsonObject.getInt("appId");
                                    JSONObject jsonParam = jsonObject.optJSONObject("param");
                                    groupBoards.add(new GroupBoard(name, appId + "", jsonParam));
                                }
                                titledLinearLayout.getDivider().setVisibility(View.GONE);
                                pageSelector.setVisibility(View.VISIBLE);
                                // The check is cleared before the views are removed. That lets a
                                // previously checked button run its unchecked branch while its
                                // neighbouring dividers still exist, so a rebuild from onResume
                                // starts from an empty strip.
                                pageSelector.clearCheck();
                                pageSelector.removeAllViews();
                                ViewGroup.LayoutParams pageSelectorLp = pageSelector.getLayoutParams();
                                // Example: one board gives two tabs, so the strip is 170dp wide.
                                // Two or more boards make three or more tabs, so the strip fills
                                // the parent width.
                                if (groupBoards.size() <= 2) {
                                    pageSelectorLp.width = DisplayUtil.dip2px(170);
                                } else {
                                    pageSelectorLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                }
                                pageSelector.setLayoutParams(pageSelectorLp);
                                for (int i = 0; i < groupBoards.size(); i++) {
                                    GroupBoard groupBoard = groupBoards.get(i);
                                    String groupBoardName = groupBoard.name;
                                    RadioButton button = new RadioButton(getContext());
                                    // The id is the list index, so check(0) at the end selects the
                                    // chat tab. The child index is twice the id, because a divider
                                    // precedes every button after the first: id 2 sits at child
                                    // index 4.
                                    button.setId(i);
                                    button.setText(groupBoardName);
                                    button.setTextSize(14);
                                    button.setTextColor(getResources().getColor(R.color.cont_fc_no_black));
                                    button.setGravity(Gravity.CENTER);
                                    // When a button becomes checked, its text colour is reversed,
                                    // its neighbouring dividers are hidden, its board fragment is
                                    // shown and the keyboard is hidden. When it becomes unchecked,
                                    // its dividers are shown again and its normal text colour
                                    // comes back.
                                    button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                        if (isChecked) {
                                            buttonView.setTextColor(getResources().getColor(R.color.reverse_fc));
                                            // This is the child position, not the id. For the tab
                                            // with id 2 it is 4, so children 3 and 5 are the
                                            // dividers on either side. Child 5 exists only when
                                            // another tab follows, which the bounds checks below
                                            // cover.
                                            int checkedRadioIndex = pageSelector.indexOfChild(button);
                                            // Hiding runs 20 ms later. A newly checked button's
                                            // listener fires before the group unchecks the
                                            // previous button, whose unchecked branch can show a
                                            // divider the two tabs share. The delay lets the hide
                                            // come after that.
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (checkedRadioIndex != 0) {
                                                        pageSelector.getChildAt(checkedRadioIndex - 1).setVisibility(View.INVISIBLE);
                                                    }
                                                    if (checkedRadioIndex != pageSelector.getChildCount() - 1) {
                                                        pageSelector.getChildAt(checkedRadioIndex + 1).setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            }, 20);
                                            loadFragmentWeb(groupBoard);
                                            hideKeyBoard(button);
                                        } else {
                                            int curCheckedTagIndex = pageSelector.indexOfChild(button);
                                            if (curCheckedTagIndex != 0) {
                                                pageSelector.getChildAt(curCheckedTagIndex - 1).setVisibility(View.VISIBLE);
                                            }
                                            if (curCheckedTagIndex != pageSelector.getChildCount() - 1) {
                                                pageSelector.getChildAt(curCheckedTagIndex + 1).setVisibility(View.VISIBLE);
                                            }
                                            buttonView.setTextColor(getResources().getColor(R.color.cont_fc_no_black));
                                        }
                                    });
                                    // No radio circle is drawn. The background selector shows the
                                    // checked state instead.
                                    button.setButtonDrawable(null);
                                    button.setBackground(getResources().getDrawable(R.drawable.selector_round_button_no_black));
                                    // Every button gets the same weight of 0.1, so the tabs share
                                    // the strip's width equally.
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
                                    // A 1dp by 10dp divider goes before every tab except the
                                    // first.
                                    if (i != 0) {
                                        View v = new View(getContext());
                                        v.setBackgroundColor(getResources().getColor(R.color.cmp_line_no_black));
                                        LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(DisplayUtil.dip2px(1), DisplayUtil.dip2px(10));
                                        vl.gravity = Gravity.CENTER;
                                        pageSelector.addView(v);
                                        v.setLayoutParams(vl);
                                    }
                                    pageSelector.addView(button);
                                    button.setLayoutParams(lp);
                                }
                                titledLinearLayout.findViewById(R.id.conversition_divide_line).setVisibility(View.VISIBLE);
                                // Checking id 0 fires the first button's listener, which loads the
                                // chat fragment through loadFragmentWeb.
                                pageSelector.check(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            });

        }
    }

    /**
     * 加载自定义Fragment
     *
     * @param targetId 群看板
     */
    final void loadFragmentWeb(GroupBoard targetId) {
        // Shows the fragment for the given board, creating and caching it on first use. The chat
        // tab gets a library chat fragment; any other board gets a FragmentWeb opened on the
        // board's app id and params. If the board's fragment is already visible the method returns
        // early, so repeated calls such as check(0) followed by enterFragment do not commit again.
        if (fragmentMap == null)
            fragmentMap = new HashMap<>();
        Fragment fragment;
        if (fragmentMap.containsKey(targetId)) {
            fragment = fragmentMap.get(targetId);
            if (currentFragment == fragment) return;
        } else {
            // This is an identity check: only the ucGroupBoardData instance gets the chat
            // fragment.
            if (targetId == ucGroupBoardData) {
                fragment = getRongConversationFragment();
                fragmentMap.put(targetId, fragment);
            } else {
                FragmentWeb fragmentWeb = new FragmentWeb();
                fragment = fragmentWeb;
                fragmentWeb.setActivity(getActivity());
                // A board without params is opened with the JSON text "{}". The remaining
                // arguments name the open action for the web page.
                StackPageInfo info = CMPIntentUtil.getStartAppPageInfo(targetId.appId, targetId.param == null ? "{}" : targetId.param.toString(), "", "openApp", "m3ShowGroupBoard");
                info.setUserNativebanner(false);
                fragmentWeb.replaceTop(info);
                fragmentMap.put(targetId, fragment);
            }
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The previous fragment is hidden, not removed, so it keeps its state. The new fragment is
        // added to the container only the first time and then shown.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.conversation, fragment);
        }
        transaction.show(fragment);
        currentFragment = fragment;
        // The commit allows state loss, so it does not throw when called from async callbacks
        // after the activity saved its state. In that case the change is not kept across a state
        // restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * getIntentDate must come first, because setActionBar and everything after it read the id,
     * type and title it sets. isLoadAuth is reset so that file-message clicks are refused until
     * permissions load again. isReconnect may load the chat fragment, and a read message is then
     * sent for this conversation.
     */
    private void disIntent(Intent intent) {
        getIntentDate(intent);
        setActionBar();
        isLoadAuth = false;
        RongyunManager.setDefExtensionModule();
        isReconnect(intent);
        ContactForwardUtil.getInstance().obtain(getActivity());
        refreshGroupNum();
        RongyunManager.sendCMPReadedMessage(mTargetId, mConversationType.getName());
        // When the intent carries isShare=true, the user gets a dialog to go back or stay.
        if (intent.getBooleanExtra("isShare", false)) {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        // Option key 1 finishes the host activity. Key 2 only closes the dialog, because the
        // handler ignores it.
        List list = new ArrayList<>();
        list.add(new OptionDialog.Option((Integer) 1, getString(R.string.back_to_prev)));
        list.add(new OptionDialog.Option((Integer) 2, getString(R.string.stay_current_page)));
        SimpleDialog dialog = new SimpleDialog(getActivity(), getString(com.rentedex.cmp.R.string.already_send), list,
                (item -> {
                    if ((Integer) item.data == 1) {
                        getActivity().finish();
                    }
                }));
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a second onStart from registering twice. With the unregister in onStop,
        // recall and delete events are handled only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the send listener again, because the setter is global and another conversation
        // screen may have replaced it.
        if (onSendMessageListener != null)
            RongIM.getInstance().setSendMessageListener(onSendMessageListener);
        // Rebuilds the board tabs when the static flag was set while this screen was away.
        if (needRefreshGroupBoard)
            initPageSelector();
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Skipped when the intent never supplied a target id.
        if (mTargetId != null) {
            //清楚数据库的updata_rung_unread字段
            ConversationInfoManager.getInstance().clearUpdataRongUnRead(mTargetId, null);
        }
        GroupMessageUtile.removeGroupNotifacationListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the pad main activity, results are also forwarded by hand to the visible child
        // fragment.
        if (getActivity() instanceof PadMainActivity) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Result codes above 20000 are passed to the host activity reduced by one, and the
        // activity finishes. Example: 20005 becomes 20004.
        if (resultCode > 20000) {
            getActivity().setResult(resultCode - 1, data);
            getActivity().finish();
        }
    }

    private void getIntentDate(Intent intent) {
        // Reads the conversation from the intent URI. The last path segment is upper-cased to
        // match the enum constant, so a segment "group" gives GROUP. valueOf throws
        // IllegalArgumentException for a segment that matches no type.
        mTargetId = intent.getData().getQueryParameter("targetId");
        conversationName = intent.getData().getQueryParameter("title");
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // In a chat with oneself, the whole right container, including the detail icon, is hidden.
        if (userInfo != null && mTargetId.equals(userInfo.getUserID())) {//自己和自己聊天，例如传送文档给自己
            titledLinearLayout.getRightLL().setVisibility(View.GONE);
        }
        // Picks the detail icon for the conversation type. Below, the icon and back arrow get one
        // tint when the server version check against V_8_0 passes and another when it does not.
        if (mConversationType.equals(Conversation.ConversationType.GROUP))
            detailImgView.setImageResource(R.drawable.group_detail);
        else
            detailImgView.setImageResource(R.drawable.people_detail);
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            detailImgView.setColorFilter(getResources().getColor(R.color.main_fc_no_balck));
            titledLinearLayout.getBackIv().setColorFilter(getResources().getColor(R.color.main_fc_no_balck));

        } else {
            detailImgView.setColorFilter(getResources().getColor(R.color.theme_bgc));
            titledLinearLayout.getBackIv().setColorFilter(getResources().getColor(R.color.theme_bgc));
        }
    }

    /**
     * 加载 ConversationFragment
     */
    final void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        // A null target is ignored. Otherwise the type and id are stored and the chat tab is
        // shown. This is called from isReconnect, after a successful reconnect, and when a group
        // has no boards.
        if (mTargetId == null) return;
        this.mConversationType = mConversationType;
        this.mTargetId = mTargetId;
        loadFragmentWeb(ucGroupBoardData);
    }

    /**
     * Builds the chat fragment. Its extension callback reduces the input plugins step by step. A
     * chat with oneself keeps only the image, file and location plugins. The file plugin is
     * dropped when sending is not allowed or the permission load fails. The video plugin is
     * dropped unless both video config flags are "1" and its config loads. Image and file are both
     * dropped when media sending is disabled. A click interceptor adds a video expiry reminder.
     */
    private RongConversationFragment getRongConversationFragment() {
        RongConversationFragment fragment = new RongConversationFragment();
        fragment.setOnRongExtensionInterface(extension -> {
            com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                if (userInfo.getUserID().equals(mTargetId)) {
                    //与自己的会话只保留图片、文件和位置插件
                    List<IPluginModule> pluginModules = extension.getPluginModules();
                    List<IPluginModule> pluginModuleList = new ArrayList<>();
                    for (IPluginModule module : pluginModules) {
                        if (module instanceof ImageAndPhotoPlugin || module instanceof FilePlugin || module instanceof LocationPlugin)
                            continue;
                        pluginModuleList.add(module);
                    }
                    for (IPluginModule module : pluginModuleList) {
                        extension.removePlugin(module);
                    }
                }
            }

            // The permission load is asynchronous. Both outcomes set isLoadAuth, which lets
            // onMessageClick stop refusing file messages. An error is treated as "cannot send
            // files".
            ZhixinConfigUtile.getZhixinConfig(mConversationType, mTargetId, new CMPResultCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    isLoadAuth = true;
                    if (!ZhixinConfigUtile.getCanSendFile(mConversationType, mTargetId)) {
                        removePlugin(extension, FilePlugin.class);
                    }
                }

                @Override
                public void onError(CMPErrorCode error) {
                    isLoadAuth = true;
                    LogUtils.e("加载致信权限错误");
                    removePlugin(extension, FilePlugin.class);
                }
            });


            // Both values default to "0". The video plugin stays only when both are exactly "1"
            // and the video config request succeeds.
            final String videoHasOpened = CMPUserInfoManager.getUcConfig("video_enable", "0");
            final String showVideoIcon = CMPUserInfoManager.getUcConfig("video_status","0");
            if ("1".equals(videoHasOpened) && "1".equals(showVideoIcon)) {
                ZhixinConfigUtile.getVideoConfig(mConversationType, mTargetId, new CMPResultCallback<ArrayList<String>>() {
                    @Override
                    public void onSuccess(ArrayList<String> result) {
                        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
                            // The list is stored in a field because the call-kit member provider
                            // below reads it later, when a group call asks for members.
                            videoGroupList = result;
                            // This replaces the call kit's global group-member provider with one
                            // that filters by this conversation's video list.
                            RongCallKit.setGroupMemberProvider(new RongCallKit.GroupMembersProvider() {
                                @Override
                                public void getGroupMembers(String groupId, RongCallKit.ICallBack iCallBack) {
                                    RongUserInfoUtil.getGroupMemberByGID(groupId, new CMPResultCallback<List<UserInfo>>() {
                                        @Override
                                        public void onSuccess(List<UserInfo> members) {
                                            ArrayList<String> filteredMemberIds = new ArrayList<>();
                                            for (UserInfo member : members) {
                                                // 名单有2个及以上时只保留名单内的成员，否则为全员
                                                if (videoGroupList == null || videoGroupList.size() <= 1 || videoGroupList.contains(member.getUserId())) {
                                                    filteredMemberIds.add(member.getUserId());
                                                }
                                            }
                                            iCallBack.getGroupMembersResult(filteredMemberIds);
                                        }

                                        @Override
                                        public void onError(CMPErrorCode error) {
                                            // On error the call kit receives null instead of a
                                            // member list.
                                            iCallBack.getGroupMembersResult(null);
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(CMPErrorCode error) {
                        removePlugin(extension, AudioAndVideoPlugin.class);
                    }
                });
            } else {
                removePlugin(extension, AudioAndVideoPlugin.class);
            }

            // When media sending is disabled, both image and file plugins are removed in one pass.
            if (!ZhixinConfigUtile.getCanSendMediaEnable()) {
                Set<Class> set = new HashSet<>();
                set.add(ImageAndPhotoPlugin.class);
                set.add(FilePlugin.class);
                removePlugin(extension, set);
            }
            //设置Plugin点击拦截功能
            extension.setRongExtensionClickIntercepter(rongExtension -> {
                if (rongExtension instanceof AudioAndVideoPlugin) {
                    String videoExpirationRemindSet = CMPUserInfoManager.getUcConfig("videoExpirationRemindSet", "0");
                    String videoExpirationRemindMsg = CMPUserInfoManager.getUcConfig("videoExpirationRemindMsg", "");
                    String videoExpirationDays = CMPUserInfoManager.getUcConfig("videoExpirationDays", "-1");
                    if ("1".equals(videoExpirationRemindSet)) {
                        // Today's date as eight digits, year then month then day, is appended to
                        // the storage key, so the reminder flag is kept per day.
                        String nowDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        LogUtils.d("ConversationHolder", "today is " + nowDate);
                        String videoExpirationRemind = LocalDataUtile.getDataForKey("videoExpirationRemind" + nowDate, false, true);
                        // The reminder shows at most once a day. When videoExpirationDays is "0",
                        // no flag is saved, so it shows on every click. Showing it consumes that
                        // click, so the video plugin does not open that time.
                        if (!"1".equals(videoExpirationRemind)) {
                            if (!"0".equals(videoExpirationDays)) {
                                LocalDataUtile.saveDataForKey("videoExpirationRemind" + nowDate, "1", true, false, true);
                            }
                            CMPDialogEntity dialogEntity = new CMPDialogEntity();
                            dialogEntity.setMessage(videoExpirationRemindMsg);
                            List<String> buttonTitles = new ArrayList<>();
                            buttonTitles.add(getActivity().getResources().getString(R.string.dialog_positive));
                            dialogEntity.setButtonTitles(buttonTitles);
                            CMPDialogUtil.showAlertView(getActivity(), dialogEntity, null);
                            return true;
                        }
                    }
                }
                return false;
            });
        });


        // The chat URI has scheme rong and the app package as host. Its path is conversation/<type
        // in lower case>, with the target id as query parameter.
        fragment.setUri(Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).build());
        rongFragment = fragment;
        return fragment;
    }

    /**
     * Member whitelist for group video calls. It is set by the video config callback and read by
     * the call-kit member provider.
     */
    ArrayList<String> videoGroupList;

    /**
     * Removes every plugin that is an instance of any class in the set, using the iterator of the
     * list returned by getPluginModules. The method is synchronized because the permission and
     * video callbacks can call it from different threads.
     */
    private synchronized void removePlugin(RongExtension rongExtension, Set<Class> classSet) {
        List<IPluginModule> pluginModules = rongExtension.getPluginModules();
        Iterator<IPluginModule> it = pluginModules.iterator();
        while (it.hasNext()) {
            IPluginModule module = it.next();
            for (Class c : classSet) {
                if (c.isInstance(module)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Wraps a single class in a set and delegates to the set version.
     */
    private synchronized void removePlugin(RongExtension rongExtension, Class clazz) {
        Set<Class> set = new HashSet<>();
        set.add(clazz);
        removePlugin(rongExtension, set);
    }

    /**
     * Stays false until the permission request in the extension callback finishes, with success or
     * error. While it is false, tapping a file message shows a "loading permission" dialog.
     */
    boolean isLoadAuth = false;

    /**
     * The token is read from shared preferences under a key built from "TOKEN", the server id and
     * the user id, with default "default". Only intents with the rong scheme go further.
     * push=true, or a missing client instance, leads to a reconnect that loads the chat
     * afterwards. Otherwise the chat fragment is loaded at once. Any other scheme loads nothing
     * here.
     */
    private void isReconnect(Intent intent) {
        String token = null;

        if (SpeechApp.getInstance() != null) {
            token = SpeechApp.getInstance().getSharedPreferences().getString("TOKEN" + ServerInfoManager.getServerInfo().getServerID() + CMPUserInfoManager.getUserInfo().getUserID(), "default");
        }
        if (intent == null || intent.getData() == null) {
            return;
        }
        if (intent.getData().getScheme().equals("rong")) {
            //if  push comes
            if (intent.getData().getQueryParameter("push") != null && intent.getData().getQueryParameter("push").equals("true")) {
                reconnect(token);
            } else {
                if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
                    reconnect(token);
                } else {
                    enterFragment(mConversationType, mTargetId);
                }
            }
        }
    }

    private RongIM.OnSendMessageListener onSendMessageListener;

    /**
     * 刷新群成员数，非群会话时为 1
     */
    private void refreshGroupNum() {
        // For group chats, this fetches the members, stores their count and resizes the title
        // container so that the title, department tag and "(count)" fit together. Any other chat
        // sets the count to 1 without a request.
        if (mConversationType == Conversation.ConversationType.GROUP) {
            RongUserInfoUtil.getGroupMemberByGID(mTargetId, new CMPResultCallback<List<UserInfo>>() {
                @Override
                public void onSuccess(List<UserInfo> result) {
                    groupNum = result.size();
                    // The user may have left the conversation before the reply came.
                    Activity activity = getActivity();
                    // Skipped when the title views were never built (non-group layout) or the
                    // fragment is no longer attached.
                    if (groupNumTv != null && activity != null) {
                        activity.runOnUiThread(() -> {
                            groupNumTv.setText("(" + groupNum + ")");
                            // Measuring with UNSPECIFIED gives each text view its natural
                            // unclipped width, which the sum below uses.
                            groupNumTv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            titledLinearLayout.getTitleTv().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            titleDeptTv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) titleRelativeLayout.getLayoutParams();
                            LogUtils.d("huohuohuo", String.format("title = %s, titleDeptTv = %s , groupNumTv = %s", titledLinearLayout.getTitleTv().getMeasuredWidth(), titleDeptTv.getMeasuredWidth(), groupNumTv.getMeasuredWidth()));
                            // Example: title 120px, count 40px, department tag hidden with 0px
                            // gives a container 160px wide. With a visible 60px tag it is
                            // 120+40+60 plus 9dp of spacing.
                            relativeLayoutParams.width = titledLinearLayout.getTitleTv().getMeasuredWidth() + groupNumTv.getMeasuredWidth() + titleDeptTv.getMeasuredWidth() + (titleDeptTv.getVisibility() == View.VISIBLE ? DisplayUtil.dip2px(9) : 0);
                            titleRelativeLayout.setLayoutParams(relativeLayoutParams);
                        });
                    }
                }

                @Override
                public void onError(CMPErrorCode error) {
                }
            });
        } else {
            groupNum = 1;
        }

    }

    TitledLinearLayout titledLinearLayout;
    private ImageView detailImgView;
    private int groupNum;
    private TextView mTitle, groupNumTv, titleDeptTv;
    private String conversationName;

    /**
     * Built only for group chats in setActionBar. It holds the title, department tag and member
     * count side by side.
     */
    private RelativeLayout titleRelativeLayout;

    /**
     * For group chats, replaces the bar's title text view with an inflated layout that holds the
     * title, a department tag and the member count. Size, colour and typeface are copied from the
     * original, which is then removed. mTitle is pointed at the new title view so that later
     * renames update it.
     */
    private void setActionBar() {

        mTitle.setText(conversationName);
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            GroupInfo groupInfo = RongUtile.getGroupInfo(mTargetId);
            titleRelativeLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.conversation_title_layout, null);
            titleDeptTv = titleRelativeLayout.findViewById(R.id.dept_tv);
            groupNumTv = titleRelativeLayout.findViewById(R.id.group_num_tv);
            mTitle = titleRelativeLayout.findViewById(R.id.title_tv);
            mTitle.setText(conversationName);
            if (groupInfo != null && groupInfo.getType() == GroupInfo.GroupType.DEPARTMENT) {
                ColorDrawable colorDrawble = new ColorDrawable(getResources().getColor(R.color.theme_bgc));
                // Integer division gives alpha 25 of 255, a faint tint of the theme colour behind
                // the department tag.
                colorDrawble.setAlpha(256 / 10);
                titleDeptTv.setBackground(colorDrawble);
            } else {
                // For a non-department group, the tag is hidden and the count is aligned to the
                // end of the container.
                RelativeLayout.LayoutParams groupNumTvRelativeLayoutParams = (RelativeLayout.LayoutParams) groupNumTv.getLayoutParams();
                groupNumTvRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                groupNumTv.setLayoutParams(groupNumTvRelativeLayoutParams);
                titleDeptTv.setVisibility(View.GONE);
            }

            TextView titleTv = titledLinearLayout.getTitleTv();
            groupNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTv.getTextSize());
            groupNumTv.setTextColor(getResources().getColor(R.color.main_fc_no_balck));
            groupNumTv.setTypeface(titleTv.getTypeface());
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTv.getTextSize());
            mTitle.setTextColor(titleTv.getTextColors());
            mTitle.setTypeface(titleTv.getTypeface());

            AndroidKt.safetyRemoveFromParent(titleTv);
            mTitle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            titleDeptTv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The width counts only the title and the tag for now. refreshGroupNum adds the count
            // width when the member list arrives, which is why it runs after setActionBar in
            // disIntent.
            relativeLayoutParams.width = mTitle.getMeasuredWidth() + titleDeptTv.getMeasuredWidth() + (titleDeptTv.getVisibility() == View.VISIBLE ? DisplayUtil.dip2px(9) : 0);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titledLinearLayout.getTitleContainer().addView(titleRelativeLayout, relativeLayoutParams);
        }
        // Hides the keyboard, ignoring any failure, then opens the group info page or the private
        // chat detail page as a web view. Both use request code 100, and their result comes back
        // through onActivityResult.
        detailImgView.setOnClickListener(v -> {
            try {
                v.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
            } catch (Exception e) {
            }
            if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
                Intent intent = new Intent();
                intent.putExtra("url", M3UrlUtile.getM3LocalUrl(Uri.parse("http://uc.v5.cmp/v1.0.0/html/ucGroupInfoPage.html").buildUpon().appendQueryParameter("targetGroupId", mTargetId).appendQueryParameter("userId", RongIM.getInstance().getCurrentUserId()).build().toString(), 4));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CMPIntentUtil.startWebViewActivityForResult(getActivity(), this, intent, 100);
            } else {
                Intent intent = new Intent();
                intent.putExtra("url", M3UrlUtile.getM3LocalUrl(Uri.parse("http://uc.v5.cmp/v1.0.0/html/ucChatDetailPage.html").buildUpon()
                        .appendQueryParameter("targetId", mTargetId)
                        .appendQueryParameter("userId", mTargetId)
                        .appendQueryParameter("userName", conversationName)
                        .build().toString(), 4));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                CMPIntentUtil.startWebViewActivityForResult(getActivity(), this, intent, 100);
            }

        });
        // The title bar's back button takes the same path as the hardware back key.
        titledLinearLayout.getBackLL().setOnClickListener(v -> handlePhysicalBack());
    }

    @Override
    public boolean handlePhysicalBack() {
        // The base class gets the first chance, then the chat fragment. If neither consumes the
        // event, the pad layout notifies its root-removal listener and any other host activity
        // finishes. The event is always reported as handled.
        if (super.handlePhysicalBack()) return true;

        if (currentFragment instanceof RongConversationFragment) {
            if (((RongConversationFragment) currentFragment).onBackPressed()) {
                return true;
            }
        }

        if (getActivity() instanceof PadMainActivity) {
            if (getOnRootRemoveNotifier() != null)
                getOnRootRemoveNotifier().onRemove(0, 0, null);
        } else if (getActivity() != null)
            getActivity().finish();
        return true;
    }

    /**
     * 断联重新连接融云
     *
     * @param token token
     */
    private void reconnect(String token) {
        // Connects only from the main app process, whose name equals the package name. Only a
        // successful connection loads the chat. A wrong token or an error leaves the screen
        // without a conversation fragment.
        if (getActivity().getApplicationInfo().packageName.equals(SpeechApp.getCurProcessName(getActivity().getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {//连接融云服务器
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(String userId) {
                    enterFragment(mConversationType, mTargetId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    /**
     * When an image message is recalled, asks the server to remove its remote file. The remote URI
     * string is appended to the removeFile path. Images without a remote URI are skipped, and the
     * response is ignored.
     */
    public final void onEventMainThread(CMPMessageRecallEvent event) {
        RLog.d("ConversationActivity", "CMPMessageRecallEvent");
        final Message recallMsg = event.getMessage();
        if (recallMsg != null && recallMsg.getContent() instanceof ImageMessage) {
        //删除远程图片
        ImageMessage imageMessage = (ImageMessage) recallMsg.getContent();
        String src=null;
        if( imageMessage.getRemoteUri()!=null){
            src=imageMessage.getRemoteUri().toString();
        }

        if (null != src) {
            OkHttpRequestUtil.getAsync(com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/removeFile/" + src, new ICMPHttpResponseHandler() {

                @Override
                public void onFailure(Call request, Exception e) {
                }

                @Override
                public void onResponse(Response response) {
                }
            });
        }
    }
    }

    /**
     * After a message delete, fetches the newest remaining message (count 1) and hands it to
     * RongDataSourceProvide. An empty conversation passes nothing.
     */
    public final void onEventMainThread(Event.MessageDeleteEvent event) {
        RLog.d("ConversationActivity", "deleteEvent");
        RongIMClient.getInstance().getLatestMessages(mConversationType, mTargetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0)
                    RongDataSourceProvide.addRongMessage(messages.get(0), 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @Override
    public void onReceived(Message message) {

        // Notifications for other conversations are ignored.
        if (!mTargetId.equals(message.getTargetId()))
            return;

        if (message.getContent() instanceof GroupNotificationMessage) {
            GroupNotificationMessage gModifMessage = (GroupNotificationMessage) message.getContent();
            String operatioStr = gModifMessage.getOperation();
            // A rename takes the new group name from the extra JSON and shows it. If parsing
            // fails, the method returns before the membership check below.
            if ("Rename".equals(operatioStr)) {
                GroupNotificationMessageExtra extra;
                try {
                    extra = GsonUtil.fromJson(gModifMessage.getExtra(), GroupNotificationMessageExtra.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                String groupName = extra.getGroupName();
                conversationName = groupName;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTitle != null)
                            mTitle.setText(conversationName);
                    }
                });
            }
            // Membership changes trigger a new member count, which also resizes the title.
            if ("Kicked".equals(operatioStr) || "Quit".equals(operatioStr) || "Add".equals(operatioStr))
                refreshGroupNum();
        }
    }

    @Override
    public FakeStatusHolder getFakeStatus() {
        // Null before the view is created.
        if (titledLinearLayout == null)
            return null;
        return titledLinearLayout.getFakeStatusBar();
    }

    @Override
    public String getScreenShotPageTitle() {
        return titledLinearLayout.getTitleTv().getText().toString();
    }

    private class MySendMessageListener implements RongIM.OnSendMessageListener {
        @Override
        public Message onSend(Message message) {
            // Trailing whitespace is trimmed from text messages. Every message then gets extras:
            // sender id and name, target id and name, a msgId from the current milliseconds, and
            // "android" as from_c. While a forward is active, the target comes from
            // ContactForwardUtil instead of this conversation. Without stored user info the
            // message becomes null.
            if (message != null) {
                if (message.getContent() instanceof TextMessage) {
                    TextMessage content = (TextMessage) message.getContent();
                    String msgOrg = content.getContent();
                    String removeHSpace = trimRight(msgOrg);
                    content.setContent(removeHSpace);
                }

                Map<String, String> map = new HashMap<>();
                com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                if (userInfo != null) {
                    map.put("userId", userInfo.getUserID());
                    map.put("userName", userInfo.getUserName());
                    if (!ContactForwardUtil.getInstance().isForward()) {
                        map.put("toId", mTargetId);
                        if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
                            map.put("toName", conversationName);
                        } else {
                            map.put("toName", conversationName);
                        }
                    } else {
                        map.put("toId", ContactForwardUtil.getInstance().getmTargetId());
                        map.put("toName", ContactForwardUtil.getInstance().getmTitle());
                    }
                    map.put("msgId", System.currentTimeMillis() + "");
                    map.put("from_c", "android");
                    RongUtile.setMessageExp(message, map);
                } else {
                    message = null;
                }
            }
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            // Only successful sends are recorded, and read messages are excluded. The listener
            // always returns false.
            if (sentMessageErrorCode == null) {
                if (message.getContent() instanceof CMPReadedMessage)
                    return false;
            }
            if (sentMessageErrorCode == null)
                RongDataSourceProvide.addRongMessage(message, 0);
            return false;
        }
    }

    /**
     * Handles taps in the chat list. A portrait opens a person web page. File messages are refused
     * until permissions have loaded and then when receiving is not allowed. Images open a picture
     * pager activity found by action inside this app's package.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

        private Activity activity;

        public MyConversationBehaviorListener(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            // True exactly when the conversation is a group. It is passed to the person page as
            // enableChat.
            boolean isFromCollaboration = Conversation.ConversationType.GROUP == conversationType;
            Intent intent = new Intent();
            intent.putExtra("isH5", true);
            intent.putExtra("url", M3UrlUtile.getM3LocalUrl("http://my.m3.cmp/v/layout/my-person.html?page=search-next&id=" + userInfo.getUserId() + "&from=contacts&enableChat=" + isFromCollaboration, 4));
            CMPIntentUtil.startWebViewActivity(activity, ConversationHolder.this, intent);
            return true;//替换跳转
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            // Returning true marks the click as handled here. Returning false for a permitted file
            // lets the library open it normally.
            if (message.getContent() instanceof FileMessage) {

                if(!isLoadAuth){
                    CMPDialogEntity dialogEntity = new CMPDialogEntity();
                    dialogEntity.setTitle(getString(R.string.zx_promiss_tip));
                    dialogEntity.setMessage(getString(R.string.zx_load_promiss));
                    CMPDialogUtile.showAlertView(activity, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(Dialog dialog, int index) {
                            dialog.dismiss();
                        }
                    });
                    return true;
                }

                if (!ZhixinConfigUtile.getCanReceiveFile(mConversationType, message.getTargetId())) {
                    CMPDialogEntity dialogEntity = new CMPDialogEntity();
                    dialogEntity.setTitle(getString(R.string.zx_promiss_tip));
                    dialogEntity.setMessage(getString(R.string.zx_no_promiss));
                    CMPDialogUtile.showAlertView(activity, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(Dialog dialog, int index) {
                            dialog.dismiss();
                        }
                    });
                    return true;
                }
                return false;
            }
            if (message.getContent() instanceof ImageMessage) {
                Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
                intent.setPackage(view.getContext().getPackageName());
                intent.putExtra("message", message);
                view.getContext().startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }
    }


    /**
     * Drops trailing characters whose code is at most that of a space, which covers spaces, tabs,
     * newlines and other control characters. Wider blanks such as the full-width space stay.
     * Example: "hi \n" ends with '\n' and ' ', so len goes 4, 3, 2 and stops at 'i', giving "hi".
     * A string of only spaces gives "". Null or empty input is returned as it is.
     */
    public static String trimRight(String fromeStr) {
        if (fromeStr == null || fromeStr.length() < 1) {
            return fromeStr;
        }
        char[] chs = fromeStr.toCharArray();
        int len = chs.length;
        while (len > 0) {
            char temp = chs[len - 1];
            if (temp > ' ') {
                break;
            }
            len--;
        }
        if (len <= 0 && len >= chs.length) {
            return fromeStr;
        }
        return fromeStr.substring(0, len);
    }


    public RongConversationFragment getFragment() {
        return rongFragment;
    }

    public String getConversationName() {
        return conversationName;
    }

    /**
     * Key of the chat tab in fragmentMap. Each tab list built in initPageSelector starts with this
     * instance.
     */
    GroupBoard ucGroupBoardData;

    /**
     * 软键盘的隐藏
     *
     * @param view 实例
     */
    final void hideKeyBoard(View view) {
        // Uses the given view's window token to hide the soft keyboard, here when a board tab is
        // checked.
        final View v = view;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
