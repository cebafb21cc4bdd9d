package com.rentedex.cmp.ui.main;

/** The main screen on a pad; the same H5 home, laid out by the pages for the wider screen. */
public class PadMainActivity extends MainActivity {
}
