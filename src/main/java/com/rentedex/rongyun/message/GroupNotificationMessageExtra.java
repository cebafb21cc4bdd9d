package com.rentedex.rongyun.message;

/** The extra of a group notification, as JSON: the group's name after the change. */
public class GroupNotificationMessageExtra {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }
}
