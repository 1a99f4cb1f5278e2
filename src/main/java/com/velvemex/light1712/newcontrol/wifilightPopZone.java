/*
 * Shows a grid of choices in a PopupWindow placed just above a given TextView. Tapping an entry
 * writes its text into that TextView, passes the entry's position to the registered ayxZoneSel
 * callback and closes the popup. The callback must be set through setayxZoneSel before any entry
 * is tapped, because the item-click handler calls it without a null check. Each call to show
 * builds a new MAdapter, so the grid reflects the items array held at that moment.
 */
package com.velvemex.light1712.newcontrol;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvemex.light1712.R;
import com.velvemex.light1712.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Popup grid of nine zone choices, or of the entries given; the chosen position goes to the
 * ayxZoneSel callback.
 */
public class wifilightPopZone {
    private Context context;
    private LayoutInflater inflater;

    ayxZoneSel ayxZoneSel;
    /**
     * When null, MAdapter falls back to its built-in nine-entry zone list.
     */
    private String[] items;

    public wifilightPopZone(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The same popup with other entries in place of the zones (MultModeDialog's modes).
     */
    public wifilightPopZone(Context context, String[] items) {
        this(context);
        this.items = items;
    }

    public void show(TextView tvM, PopupWindow.OnDismissListener onDismissListener) {
        View rootView = inflater.inflate(R.layout.pop_m_zone, null);
        int dp20 = context.getResources().getDimensionPixelSize(R.dimen.dp20);
        // The popup is the screen width less a dp20 margin on each side. For example, a 1080 px
        // screen with dp20 at 60 px gives 960 px, and the x offset of dp20 passed below centres
        // it.
        int width = context.getResources().getDisplayMetrics().widthPixels - (dp20 * 2);
        // The last argument true makes the popup focusable, so it receives key events such as back
        // while it is open.
        final PopupWindow popupWindow = new PopupWindow(rootView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        GridView gridView = rootView.findViewById(R.id.gridview);
        final MAdapter adapter = new MAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String zone = adapter.getItem(position);
                Log.d("debug","onItemClick = "+position);
                tvM.setText(zone);
                // position is the index in the adapter list. With the default list, 0-7 are zones
                // 1-8 and 8 is the all-zones entry, so tapping the third zone reports 2.
                ayxZoneSel.ayx_zone_sel(position);
                popupWindow.dismiss();
            }
        });

        int[] location = new int[2];
        tvM.getLocationOnScreen(location);
        // The root view has not been laid out yet, so it is measured here to learn its height.
        // Setting y to the anchor's top minus that height puts the popup's bottom edge on the
        // anchor's top edge.
        ActivityUtil.measureView(rootView);
        int height = rootView.getMeasuredHeight();
        // Fires for every dismissal, including the one that follows an item tap.
        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.showAtLocation(tvM, Gravity.NO_GRAVITY, dp20, location[1] - height);
    }

   class MAdapter extends BaseAdapter {
        private ArrayList<String> list = new ArrayList<>();

        /**
         * Caller items replace the zone list entirely. Otherwise nine fixed strings are loaded,
         * and the ninth is the all-zones entry.
         */
        MAdapter() {
            if (items != null) {
                Collections.addAll(list, items);
                return;
            }
            list.add(context.getApplicationContext().getString(R.string.ayx_zone1));
            list.add(context.getApplicationContext().getString(R.string.ayx_zone2));
            list.add(context.getApplicationContext().getString(R.string.ayx_zone3));
            list.add(context.getApplicationContext().getString(R.string.ayx_zone4));

            list.add(context.getApplicationContext().getString(R.string.ayx_zone5));
            list.add(context.getApplicationContext().getString(R.string.ayx_zone6));
            list.add(context.getApplicationContext().getString(R.string.ayx_zone7));
            list.add(context.getApplicationContext().getString(R.string.ayx_zone8));
            list.add(context.getApplicationContext().getString(R.string.ayx_zoneall));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The GridView recycles rows, and the holder caches the TextView so a reused row skips
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_m_item_old, null);
                holder = new ViewHolder();
                holder.tvM = (TextView) convertView.findViewById(R.id.tv_m);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String zone = getItem(position);
            // Index 8, the ninth entry, is drawn in opaque yellow; with the default list that is
            // the all-zones entry.
            if (position == 8)
                holder.tvM.setTextColor(0xffffff00);
            holder.tvM.setText(zone);
            return convertView;
        }

        class ViewHolder {
            TextView tvM;
        }
    }


    public void setayxZoneSel(ayxZoneSel ayxZoneSel){
        this.ayxZoneSel = ayxZoneSel;
    }

    public interface ayxZoneSel{
        void ayx_zone_sel(int zone);
    }

}
