package com.rentedex.cmp.ui;

/** A button a page adds to the left of its title bar (addLeftButton). */
public class LeftButtonParams {
    public String title;
}
