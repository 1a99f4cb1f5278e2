/*
 * Lists country_code_list for picking and returns the tapped entry split at its "*". The rows show
 * each entry with "*" replaced, while a tap reads the untouched array at the same position. The
 * result goes back with RESULT_OK, and back finishes without a result.
 */
package com.velvemex.light1712.ayx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.R;

/**
 * Country-code picker over country_code_list ("Name*+Code"). A tap answers RESULT_OK with
 * "countryName" (the text before "*") and "countryNumber" (the text after it, "+" included),
 * which the callers hand to MyApp.SaveAddrString. Back answers RESULT_CANCELED.
 */
public class CountryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android rejects it afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_country);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ayx_country_addr);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String[] country_code = getResources().getStringArray(R.array.country_code_list);
        String[] rows = new String[country_code.length];
        for (int i = 0; i < country_code.length; i++) {
            // The two spaces are for display only; the tap handler still splits the original
            // entry.
            rows[i] = country_code[i].replace("*", "  ");
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String entry = country_code[position];
                // Each entry must contain "*", or indexOf returns −1 and substring(0, −1) throws.
                int star = entry.indexOf("*");
                Intent intent = new Intent();
                // "Chile*+56" gives countryName "Chile" and countryNumber "+56".
                intent.putExtra("countryName", entry.substring(0, star));
                intent.putExtra("countryNumber", entry.substring(star + 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
