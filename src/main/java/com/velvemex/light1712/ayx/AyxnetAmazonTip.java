package com.velvemex.light1712.ayx;

import com.velvemex.light1712.R;

/**
 * The drawer's voice-assistant page: how to link the account, on AyxnetSeverTip's layout.
 */
public class AyxnetAmazonTip extends AyxnetSeverTip {

    @Override
    protected void showPage() {
        setPage(R.string.ayx_amazon_title, R.string.ayx_amazon_text);
    }
}
