/*
 * Shows a titled text page with a back arrow that closes it. showPage picks the title and text,
 * and subclasses override it to show other pages through the same layout.
 */
package com.velvemex.light1712.ayx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvemex.light1712.R;

/**
 * Text page: the service agreement (extra "agreement" "1") or the privacy notice ("2"), with a
 * back arrow. AyxnetAmazonTip shows its own page through the same layout.
 */
public class AyxnetSeverTip extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android rejects the request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ayxnet_tip);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the layout is set, so an override fills the same tv_title and tv_msg views.
        showPage();
    }

    protected void showPage() {
        // Any extra other than "2", including a missing one, shows the service page.
        if ("2".equals(getIntent().getStringExtra("agreement"))) {
            setPage(R.string.ayx_login_n, R.string.ayx_privacy_text);
        } else {
            setPage(R.string.ayx_login_s, R.string.ayx_service_text);
        }
    }

    protected void setPage(int title, int text) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_msg)).setText(text);
    }
}
