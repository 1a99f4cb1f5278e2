/*
 * Lets the user pick the days a timer repeats on. onCreate parses the "week" string extra as a
 * decimal bit mask (Sunday 0x40 through Saturday 0x01) and builds seven ayxWeekType rows whose sel
 * is "1" or "0". Tapping a row's icon flips its sel in place. Leaving through either the title-bar
 * image or the hardware back key folds the selected rows back into a mask and returns it with
 * result code 2 under the "three" extra. The list is the only state shared by the adapter and both
 * exit paths.
 */
package com.velvemex.light1712.ayxtimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.R;

import java.util.ArrayList;

public class weekValue extends Activity {
    private ImageView iv_left;
    private TextView tv_title;
    ListView listView;
    CustomAdapter adapter;
    /**
     * Holds exactly seven entries in Sunday-to-Saturday order once onCreate finishes; both exit
     * paths index 0 to 6 directly.
     */
    ArrayList<ayxWeekType> list;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_left) {
                // ORs together the bit of each row whose sel is "1". For example, Sunday and
                // Saturday selected give 0x40|0x01 = 0x41 = 65.
                int week_mask = 0;
                for(int i =0; i<7; i++)
                {
                    ayxWeekType day = list.get(i);
                    if(!day.sel.equals("1")) continue;
                    week_mask = week_mask | day.week_sel;
                }
                Intent up_week = new Intent();
                up_week.putExtra("three", week_mask);
                // Uses the same result code and extra name as the back-key path in onKeyDown, so
                // the caller sees one format either way.
                setResult(2, up_week);
                Log.d("debug", "week = "+week_mask);
                weekValue.this.finish();
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_week_value);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.ayx_timer_rest));

        list = new ArrayList<ayxWeekType>();
        list.clear();
        Intent intent = getIntent();
        // parseInt throws NumberFormatException if the extra is missing or not a decimal number,
        // so the caller must always send it. For example, "62" is 0x3E, which selects Monday
        // through Friday.
        int week_mask = Integer.parseInt(intent.getStringExtra("week"));
        ayxWeekType week_sun = new ayxWeekType();
        week_sun.name = getApplicationContext().getText(R.string.ayx_timer_d_sun).toString();
        // Each row carries its own bit, so the exit loops rebuild the mask from the rows without
        // depending on their order.
        week_sun.week_sel = 0x40;
        if((week_mask & 0x40) == 0x40)
            week_sun.sel = "1";
        else week_sun.sel = "0";

        ayxWeekType week_mon = new ayxWeekType();
        week_mon.name = getApplicationContext().getText(R.string.ayx_timer_d_mon).toString();
        week_mon.week_sel = 0x20;
        if((week_mask & 0x20) == 0x20)
            week_mon.sel = "1";
        else week_mon.sel = "0";

        ayxWeekType week_tue = new ayxWeekType();
        week_tue.name = getApplicationContext().getText(R.string.ayx_timer_d_tue).toString();
        week_tue.week_sel = 0x10;
        if((week_mask & 0x10) == 0x10)
            week_tue.sel = "1";
        else week_tue.sel = "0";

        ayxWeekType week_wed = new ayxWeekType();
        week_wed.name = getApplicationContext().getText(R.string.ayx_timer_d_wed).toString();
        week_wed.week_sel = 0x08;
        if((week_mask & 0x08) == 0x08)
            week_wed.sel = "1";
        else week_wed.sel = "0";

        ayxWeekType week_thur = new ayxWeekType();
        week_thur.name = getApplicationContext().getText(R.string.ayx_timer_d_thur).toString();
        week_thur.week_sel = 0x04;
        if((week_mask & 0x04) == 0x04)
            week_thur.sel = "1";
        else week_thur.sel = "0";

        ayxWeekType week_fri = new ayxWeekType();
        week_fri.name = getApplicationContext().getText(R.string.ayx_timer_d_fri).toString();
        week_fri.week_sel = 0x02;
        if((week_mask & 0x02) == 0x02)
            week_fri.sel = "1";
        else week_fri.sel = "0";

        ayxWeekType week_sat = new ayxWeekType();
        week_sat.name = getApplicationContext().getText(R.string.ayx_timer_d_sa).toString();
        week_sat.week_sel = 0x01;
        if((week_mask & 0x01) == 0x01)
            week_sat.sel = "1";
        else week_sat.sel = "0";


        // The insertion order fixes the displayed order: Sunday first, following the bits from
        // 0x40 down to 0x01.
        list.add(week_sun);
        list.add(week_mon);
        list.add(week_tue);
        list.add(week_wed);
        list.add(week_thur);
        list.add(week_fri);
        list.add(week_sat);

        adapter = new CustomAdapter(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handling back here returns the mask; the default back handling would finish without
        // setting it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            int week_mask = 0;
            for(int i =0; i<7; i++)
            {
                ayxWeekType day = list.get(i);
                if(!day.sel.equals("1")) continue;
                week_mask = week_mask | day.week_sel;
            }
            Intent up_week = new Intent();
            up_week.putExtra("three", week_mask);
            setResult(2, up_week);
            Log.d("debug", "week = "+week_mask);
            weekValue.this.finish();

            // Returning true consumes the key, so the superclass never sees this back press.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        CustomAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ayxWeekType getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            if (convertView == null) {
                view = inflater.inflate(R.layout.list_week_device_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final ayxWeekType info = list.get(position);
            // Only "0" shows the unselected image and any other value shows as selected, while the
            // exit loops count only "1".
            if(info.sel.equals("0"))
                holder.cbSelect.setBackgroundResource(R.drawable.qux_iao_xhdpi);
            else holder.cbSelect.setBackgroundResource(R.drawable.xuan_zhong_xhdpi);
            // A new listener is attached on every bind, so a recycled icon always toggles the row
            // currently shown.
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.sel.equals("0"))
                        info.sel = "1";
                    else info.sel = "0";
                    // info is already the element at this position, so set() stores the same
                    // object again. notifyDataSetChanged then redraws the icon.
                    list.set(position, info);
                    notifyDataSetChanged();
                }
            });
            holder.tvDeviceName.setText(info.name);
            return view;
        }

        class ViewHolder {
            TextView tvDeviceName;
            ImageView cbSelect;

            ViewHolder(View view) {
                tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
                cbSelect = (ImageView) view.findViewById(R.id.cb_onoff);
            }
        }
    }
}
