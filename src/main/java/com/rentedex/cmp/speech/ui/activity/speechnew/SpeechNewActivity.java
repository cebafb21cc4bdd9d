package com.rentedex.cmp.speech.ui.activity.speechnew;

import com.rentedex.cmp.speech.ui.activity.speech.SpeechActivity;

/** The voice assistant's screen for assistant versions 2.2 and later. */
public class SpeechNewActivity extends SpeechActivity {
}
