/* Stand-in for RongCloud CallKit: who may join a group call is asked of the app's provider. No call is placed. */
package io.rong.callkit;

import java.util.ArrayList;

public class RongCallKit {
    private static GroupMembersProvider groupMembersProvider;

    public interface GroupMembersProvider {
        void getGroupMembers(String groupId, ICallBack callBack);
    }

    public interface ICallBack {
        void getGroupMembersResult(ArrayList<String> userIds);
    }

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
        groupMembersProvider = provider;
    }
}
