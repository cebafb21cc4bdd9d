/*
 * Reads the address when the save button is tapped, turns it into one or two candidate URLs and
 * passes them to ServerSiteCheckUtil.verifyServer. Success sets RESULT_SERVER_CHANGED and finishes
 * the screen. An error only fills the error text, so the user can edit the address and tap again.
 */
package com.rentedex.cmp.ui.serversite;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;

/**
 * Where the user enters the office server's address. It is checked at the server (checkEnv); a server
 * that answers is stored and made current (result 1), else the error shows.
 */
public class ServerSiteActivity extends CMPBaseActivity {
    public static final int RESULT_SERVER_CHANGED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_site);
        EditText address = findViewById(R.id.et_server_address);
        TextView error = findViewById(R.id.tv_server_error);
        findViewById(R.id.btn_server_save).setOnClickListener(v -> {
            String url = address.getText().toString().trim();
            // The previous error is cleared before each attempt.
            error.setText("");
            // A blank address is trimmed to empty and never reaches the server.
            if (url.isEmpty()) {
                error.setText(R.string.server_url_error);
                return;
            }
            ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
            params.context = this;
            // An address without a scheme is tried both as https and as http, in that order in the
            // array; one starting with "http", which includes "https", is used as typed.
            params.urls = url.startsWith("http") ? new String[]{url} : new String[]{"https://" + url, "http://" + url};
            params.presetSwitchIfExists = true;
            params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
                @Override
                public void onSuccess(ServerInfoRealmObject object) {
                    setResult(RESULT_SERVER_CHANGED);
                    finish();
                }

                @Override
                public void onError(int errorType, String errorInfo) {
                    error.setText(errorInfo);
                }
            };
            ServerSiteCheckUtil.verifyServer(params);
        });
    }
}
