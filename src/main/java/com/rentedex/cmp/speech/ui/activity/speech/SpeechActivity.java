package com.rentedex.cmp.speech.ui.activity.speech;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The voice assistant's screen: it asks the user to speak. The speech
 * recognition is a speech SDK that is not part of this build, so the screen only shows the prompt.
 */
public class SpeechActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setText("小致：请说话");
        setContentView(prompt);
    }
}
