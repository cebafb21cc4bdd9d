/*
 * Fetches user and group details from the server over asynchronous HTTP, turns the replies into IM
 * UserInfo and Group objects, caches them with the current time and hands them to a callback.
 * getGroupAllInfoByServer issues the one group request. getGroupInfoByServer and
 * getGroupMemberByGID parse its reply, the first for the group alone and the second for its member
 * list as well. Results exist only inside the callbacks, never as return values.
 */
package com.rentedex.rongyun.utile;

import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.rongyun.entity.GroupInfo;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RongUserInfoUtil {
    /**
     * Paths appended to the server base URL. The user path depends on the server version; the
     * group path does not.
     */
    private static final String GET_USER_INFO_URL = "/rest/m3/contacts/showPeopleCard/";
    private static final String GET_USER_INFO_URL_BEFORE_70 = "/api/contacts2/member/";
    private static final String GET_GROUP_INFO_URL = "/rest/uc/rong/groups/bygid/";


    public static void getUserInfoByServer(String id, final CMPResultCallback<UserInfo> callback) {
        String url = "";
        // When versionCompare against V_7_0 is true, the card path is used on the Rentedex base
        // URL; otherwise the contacts2 path is used on the plain base URL. The id is appended as
        // is.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0)) {
            url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + GET_USER_INFO_URL + id;
        } else {
            url = ServerInfoManager.getServerInfo().getServerurl() + GET_USER_INFO_URL_BEFORE_70 + id;
        }
        OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
            @Override
            public void onError(JSONObject errorJson) {
                if (callback != null) {
                    // Server errors reach the callback as null, not as the error JSON.
                    callback.onError(null);
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a data object makes personCard null, so the next line throws
                    // and the catch reports an error. The avatar URL is built from the id, not
                    // taken from the reply.
                    JSONObject personCard = jsonObject.optJSONObject("data");
                    String name = personCard.optString("name");
                    UserInfo userInfo = new UserInfo(id, name, Uri.parse(M3UrlUtile.getUserAvatarUrl(id)));
                    long cacheTime = System.currentTimeMillis();
                    // Cached with the fetch time before the callback sees the result.
                    Rongtest.saveUserInfoToRealm(userInfo, cacheTime);
                    if (callback != null) {
                        callback.onSuccess(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            }
        });
    }

    /**
     * 获取群的信息，包括群成员信息和群的信息
     *
     * @param groupID
     * @param callback
     */
    public static void getGroupAllInfoByServer(String groupID, final CMPStringHttpResponseHandler callback) {
        // Passes the raw reply to the given handler; both group parsers below build on this one
        // request.
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + GET_GROUP_INFO_URL + groupID;
        OkHttpRequestUtil.getAsync(url, callback);
    }

    /**
     * service获取群聊的群名
     *
     * @param id
     * @param callback
     */
    public static void getGroupInfoByServer(String id, final CMPResultCallback<Group> callback) {

        getGroupAllInfoByServer(id, new CMPStringHttpResponseHandler() {
            @Override
            public void onError(JSONObject errorJson) {
                if (callback != null) {
                    callback.onError(null);
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject person = new JSONObject(s);
                    JSONObject group = person.getJSONObject("group");
                    // getString makes a missing group name an error, while groupType may be
                    // absent.
                    String name = group.getString("n");

                    Group imGroup = new Group(id, name, null);

                    String groupTypeName = group.optString("groupType");

                    GroupInfo.GroupType groupType = GroupInfo.GroupType.ORDINARY;
                    // An empty type or the literal text null means ORDINARY. Any other text must
                    // match a GroupType constant, or valueOf throws and the callback gets an
                    // error.
                    if (!TextUtils.isEmpty(groupTypeName) && !"null".equals(groupTypeName)) {
                        groupType = GroupInfo.GroupType.valueOf(groupTypeName);
                    }

                    long cacheTime = System.currentTimeMillis();
                    GroupInfo groupInfo = new GroupInfo(name, id, groupType, null);
                    // Cached before the callback, so the stored entry already exists when
                    // onSuccess runs.
                    RongUtile.saveGroupInfo(groupInfo, cacheTime);

                    if (callback != null) {
                        callback.onSuccess(imGroup);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(null);
                    }
                }
            }
        });
    }

    public static void getGroupMemberByGID(String gID, final CMPResultCallback<List<UserInfo>> cmpResultCallback) {
        getGroupAllInfoByServer(gID, new CMPStringHttpResponseHandler() {
            @Override
            public void onError(JSONObject errorJson) {
                // Unlike the calls above, the server's error JSON is converted and passed on
                // rather than replaced by null.
                cmpResultCallback.onError(CMPToJsErrorEntityUtile.getCMPError(errorJson));
            }

            @Override
            public void onSuccess(String s) {
                List<UserInfo> userList = new ArrayList<>();
                try {
                    JSONObject person = new JSONObject(s);
                    JSONObject group = person.getJSONObject("group");

                    // ma holds the members and n the name; getJSONArray and getString make both
                    // required.
                    JSONArray users = group.getJSONArray("ma");
                    String groupName = group.getString("n");
                    String groupTypeName = group.optString("groupType");

                    GroupInfo.GroupType groupType = GroupInfo.GroupType.ORDINARY;
                    if (!TextUtils.isEmpty(groupTypeName) && !"null".equals(groupTypeName)) {
                        groupType = GroupInfo.GroupType.valueOf(groupTypeName);
                    }
                    long cacheTime = System.currentTimeMillis();
                    GroupInfo groupInfo = new GroupInfo(groupName, gID, groupType, null);
                    // Group info is cached before the members are read, so it stays cached even
                    // when a member later fails to parse.
                    RongUtile.saveGroupInfo(groupInfo, cacheTime);
                    for (int i = 0; i < users.length(); i++) {
                        Object jsonObject = users.opt(i);
                        // Each element is re-parsed from its text. A null element makes the parse
                        // throw, which is the callback's error.
                        JSONObject json = new JSONObject(jsonObject.toString());
                        String name = json.optString("name");
                        String id = json.optString("id");
                        // Each member's avatar URL is built from its id alone.
                        Uri uri = Uri.parse(M3UrlUtile.getUserAvatarUrl(id));
                        UserInfo userInfo = new UserInfo(id, name, uri);
                        userList.add(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply without its members, of an unknown group type or with a broken
                    // member is an error, not a shorter member list.
                    cmpResultCallback.onError(new CMPErrorCode(-1, e.toString(), e.toString()));
                    return;
                }
                // Reached only when every member parsed; an empty ma array gives an empty list.
                cmpResultCallback.onSuccess(userList);
            }
        });

    }
}
