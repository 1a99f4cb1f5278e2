/*
 * Shows a fixed list of light-controller types and opens the setup screen for the one the user
 * picks. onCreate builds DeviceTypeBean entries from string and drawable resources, puts five of
 * them into lists in display order, and binds that list through the inner CustomAdapter, which
 * draws only each entry's name and icon. A row tap reads the bean back by position and dispatches
 * on its id field to one of the led_type activities. The back arrow either finishes this screen
 * or, when MyApp.wifble_into_type is 3, calls MyApp.clearActivity instead.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.domain.DeviceTypeBean;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceTypeActivity extends Activity {

    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView ivRight;
    private ListView list;
    private TextView tvRight;
    /**
     * Entries in display order; the adapter keeps this same list object, so a ListView position is
     * also an index here.
     */
    List<DeviceTypeBean> lists;
    /**
     * Kept as a field so the click listener can read items back by position.
     */
    CustomAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_type_layout);
        ivLeft = (ImageView)findViewById(R.id.iv_left);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        ivRight = (ImageView)findViewById(R.id.iv_right);
        tvRight = (TextView)findViewById(R.id.tv_right);
        list = (ListView)findViewById(R.id.list);

        tvTitle.setText(R.string.select_device_type);

        // Hands this activity to MyApp.ayxaddActivity before the list is built; the back handler
        // may later call MyApp.clearActivity rather than finish.
        MyApp.ayxaddActivity(this);
        lists = new ArrayList<>();

        // Every bean gets the same lightSetType, tips and btnSure texts; they differ in name, list
        // icon, large image and id. The id, not the list position, later selects which setup
        // screen opens.
        DeviceTypeBean bean =new DeviceTypeBean();
        bean.deviceName = getString(R.string.tip_device_type_three);
        bean.iconRes = R.drawable.ayx_wifi_ctrl;
        bean.bigRes = R.drawable.deng_xhdpi;
        bean.id = 1;
        bean.lightSetType = getString(R.string.blue_light_set_flash);
        bean.tips = getString(R.string.blue_repeat_switch_three);
        bean.btnSure = getString(R.string.blue_sure_light_flash);

        DeviceTypeBean bean2 =new DeviceTypeBean();
        bean2.deviceName = getString(R.string.tip_device_type_four);
        bean2.iconRes = R.drawable.ayx_24g;
        bean2.bigRes = R.drawable.deng_xhdpi;
        bean2.id = 2;
        bean2.lightSetType = getString(R.string.blue_light_set_flash);
        bean2.tips = getString(R.string.blue_repeat_switch_three);
        bean2.btnSure = getString(R.string.blue_sure_light_flash);

        DeviceTypeBean bean3 =new DeviceTypeBean();
        bean3.deviceName = getString(R.string.tip_device_type_two);
        bean3.iconRes = R.drawable.ayx_443;
        bean3.bigRes = R.drawable.deng_xhdpi;
        bean3.id = 3;
        bean3.lightSetType = getString(R.string.blue_light_set_flash);
        bean3.tips = getString(R.string.blue_repeat_switch_three);
        bean3.btnSure = getString(R.string.blue_sure_light_flash);

        DeviceTypeBean bean4 =new DeviceTypeBean();
        bean4.deviceName = getString(R.string.tip_device_type_five);
        bean4.iconRes = R.drawable.ayx_wifi_box;
        bean4.bigRes = R.drawable.deng_xhdpi;
        bean4.id = 4;
        bean4.lightSetType = getString(R.string.blue_light_set_flash);
        bean4.tips = getString(R.string.blue_repeat_switch_three);
        bean4.btnSure = getString(R.string.blue_sure_light_flash);

        DeviceTypeBean bean5 =new DeviceTypeBean();
        // The model suffix "(WL5-WP)" is appended to the localised name as a literal.
        bean5.deviceName = getString(R.string.control12name)+"(WL5-WP)";
        bean5.iconRes = R.drawable.control12;
        bean5.bigRes = R.drawable.control12_icon;
        // This entry carries id 4, so tapping it opens led_type_control12 with only the id as the
        // extra.
        bean5.id = 4;
        bean5.lightSetType = getString(R.string.blue_light_set_flash);
        bean5.tips = getString(R.string.blue_repeat_switch_three);
        bean5.btnSure = getString(R.string.blue_sure_light_flash);


        DeviceTypeBean bean6 =new DeviceTypeBean();
        bean6.deviceName = getString(R.string.controltenthreename);
        bean6.iconRes = R.drawable.control13;
        bean6.bigRes = R.drawable.control13_icon;
        // id 5 also opens led_type_control12; the extra value 5 versus 4 is all this screen passes
        // to tell the two apart.
        bean6.id = 5;
        bean6.lightSetType = getString(R.string.blue_light_set_flash);
        bean6.tips = getString(R.string.blue_repeat_switch_three);
        bean6.btnSure = getString(R.string.blue_sure_light_flash);

        // Insertion order is display order: rows show ids 1, 4, 5, 2, 3 from top to bottom, so
        // tapping the second row (position 1) yields id 4.
        lists.add(bean);
        lists.add(bean5);
        lists.add(bean6);
        lists.add(bean2);
        lists.add(bean3);

        adapter = new CustomAdapter(lists,AddDeviceTypeActivity.this);
        list.setAdapter(adapter);



        // Dispatch uses bean.id rather than the listener's id argument, because getItemId returns
        // 0 for every row.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lists directly; for example, position 4 is bean3 with id 3,
                // which opens led_type_five.
                DeviceTypeBean bean = adapter.getItem(position);
                Log.d("debug","id = "+bean.id);
                if(bean.id == 1){
                    Intent intent = new Intent(AddDeviceTypeActivity.this,led_type_three.class);
                    // For ids 1 to 3 the whole bean is sent under
                    // DeviceListActivity.DEVICE_TYPE_INFO, so the target screen can read its name,
                    // images and texts.
                    intent.putExtra(DeviceListActivity.DEVICE_TYPE_INFO,bean);
                    AddDeviceTypeActivity.this.startActivity(intent);
                }else if(bean.id == 2){
                    Intent intent = new Intent(AddDeviceTypeActivity.this,led_type_four.class);
                    intent.putExtra(DeviceListActivity.DEVICE_TYPE_INFO,bean);
                    AddDeviceTypeActivity.this.startActivity(intent);
                }else if(bean.id == 3){
                    Intent intent = new Intent(AddDeviceTypeActivity.this,led_type_five.class);
                    intent.putExtra(DeviceListActivity.DEVICE_TYPE_INFO,bean);
                    AddDeviceTypeActivity.this.startActivity(intent);
                }else if(bean.id == 4){
                    Intent intent = new Intent(AddDeviceTypeActivity.this,led_type_control12.class);
                    // The control12 branches put an int under the same key that holds a bean in
                    // the other branches, so the receiving screen must read it as an int.
                    intent.putExtra(DeviceListActivity.DEVICE_TYPE_INFO,bean.id);
                    AddDeviceTypeActivity.this.startActivity(intent);
                }else if(bean.id == 5){
                    Intent intent = new Intent(AddDeviceTypeActivity.this,led_type_control12.class);
                    intent.putExtra(DeviceListActivity.DEVICE_TYPE_INFO,bean.id);
                    AddDeviceTypeActivity.this.startActivity(intent);
                }
            }
        });


        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When wifble_into_type is 3, the back arrow calls MyApp.clearActivity instead of
                // finishing only this screen.
                if(MyApp.wifble_into_type == 3){
                    MyApp.clearActivity();
                }else {
                    finish();
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the caller's list reference rather than a copy, so changes to lists show after a
     * notify.
     */
    class CustomAdapter extends BaseAdapter {

        private List<DeviceTypeBean> list;
        private LayoutInflater inflater;

        CustomAdapter(List<DeviceTypeBean> list, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public DeviceTypeBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; the code here selects items by position, not by item id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows already carry their ViewHolder in the tag, so findViewById runs only
            // once per inflated row.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflating with a null parent means the item root's layout parameters are not
                // resolved against the ListView.
                convertView = inflater.inflate(R.layout.ayx_list_device_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }


            DeviceTypeBean device = list.get(position);

            // Only the name and icon are shown; bigRes and the text fields matter only when the
            // bean is passed on to the next screen.
            viewHolder.tvDeviceName.setText(device.deviceName);
            viewHolder.ivHead.setImageResource(device.iconRes);

            return convertView;

        }

        /**
         * Caches the row's two views so getView can rebind them without searching the hierarchy.
         */
        class ViewHolder {
            ImageView ivHead;
            TextView tvDeviceName;

            ViewHolder(View view) {
                this.ivHead = (ImageView) view.findViewById(R.id.iv_head);
                this.tvDeviceName = (TextView)view.findViewById(R.id.tv_device_name);
            }
        }


    }
}
