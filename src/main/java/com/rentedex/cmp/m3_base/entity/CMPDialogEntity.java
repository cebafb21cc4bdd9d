/*
 * Mutable holder that the alert code reads; title and message start null.
 */
package com.rentedex.cmp.m3_base.entity;

import java.util.ArrayList;
import java.util.List;

/** An alert: title, message and its buttons, left to right. */
public class CMPDialogEntity {
    private String title;
    private String message;
    /**
     * Starts as an empty list, and the setter keeps the caller's list rather than a copy;
     * ShowDialogBroadReciver passes an immutable singleton list, so adding to that one throws.
     */
    private List<String> buttonTitles = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public List<String> getButtonTitles() { return buttonTitles; }
    public void setButtonTitles(List<String> buttonTitles) { this.buttonTitles = buttonTitles; }
}
