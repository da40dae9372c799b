// Stand-in for the QR library's scanner com.uuzuche.lib_zxing.activity.CaptureActivity, which no registry serves
// (and there is no camera here): the text to "scan" comes in the extra "stub_scan_result"; without it the scan fails.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String EXTRA_STUB_SCAN_RESULT = "stub_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = getIntent().getStringExtra(EXTRA_STUB_SCAN_RESULT);
        Bundle bundle = new Bundle();
        Intent data = new Intent();
        if (scanned != null) {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, scanned);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        } else {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
            data.putExtras(bundle);
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
