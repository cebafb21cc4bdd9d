package com.rentedex.cmp.speech.ui.myinterface;

/** A speech screen, told when the microphone is refused. */
public interface ReciveTypeInterface {
    void showNoPermissionDialog(String message);
}
