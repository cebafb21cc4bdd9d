package com.rentedex.cmp.plugins.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;

/**
 * The QR code scan. This build has no code reader, so the code's text is entered; "done" returns it as
 * SCAN_RESULT, as a scan would.
 */
public class BarcodeScanActivity2 extends CMPBaseActivity {
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        EditText code = findViewById(R.id.et_scan_result);
        findViewById(R.id.btn_scan_done).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code.getText().toString()));
            finish();
        });
    }
}
