/*
 * Represents a person's card as IM message content under the tag "CMP:BusinessCard". obtain fills
 * all five fields of a new card; only the name and the department have getters.
 */
package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A person's card sent in a chat. */
@MessageTag("CMP:BusinessCard")
public class BusinessCardMessage extends MessageContent {
    private String name;
    private String dept;
    private String post;
    private String userId;
    private String loginName;

    /**
     * No argument is checked, so null values are stored as they are.
     */
    public static BusinessCardMessage obtain(String name, String dept, String post, String userId, String loginName) {
        BusinessCardMessage card = new BusinessCardMessage();
        card.name = name;
        card.dept = dept;
        card.post = post;
        card.userId = userId;
        card.loginName = loginName;
        return card;
    }

    public String getName() { return name; }
    public String getDept() { return dept; }
}
