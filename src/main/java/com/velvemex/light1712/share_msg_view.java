/*
 * Shows who a share is with and which devices it holds, filled by two asynchronous Tuya SDK
 * queries that onCreate starts after the list and its adapter are in place. The share mode picks
 * both the account query and the direction flag of the device query. The account callback copies
 * the matching member's remark name and user name into the two text views. The device callback
 * swaps in the returned list, which DeviceAdapter reads through the devices field on each call,
 * and refreshes the list.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.ayx.Constant;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of one share from ShareActivity: the other account and the devices in the share.
 * Extras "ayx_member" (member id as text) and "ayx_share_mode" ("1" sent by this account, "2"
 * received from the other one).
 */
public class share_msg_view extends Activity {
    private TextView tvName;
    private TextView tvEmail;
    private List<DeviceBean> devices = new ArrayList<>();
    private DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_msg_view);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new DeviceAdapter();
        list.setAdapter(adapter);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra must be decimal text; parseLong throws on null or anything else.
        final long memberId = Long.parseLong(getIntent().getStringExtra("ayx_member"));
        // Any other mode, or none, counts as a received share.
        boolean sent = "1".equals(getIntent().getStringExtra("ayx_share_mode"));
        ((TextView) findViewById(R.id.tv_title)).setText(sent ? R.string.send_share : R.string.recever_share);

        // Scans all entries, so with several matches the last one wins, and with none the texts
        // stay as laid out.
        ITuyaResultCallback<List<SharedUserInfoBean>> users = new ITuyaResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> result) {
                for (SharedUserInfoBean sub : result) {
                    if (sub.getMemeberId() == memberId) {
                        tvName.setText(sub.getRemarkName());
                        tvEmail.setText(sub.getUserName());
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        };
        // Sent shares are listed for the home in Constant.HOME_ID; received ones need no home.
        if (sent) {
            TuyaHomeSdk.getDeviceShareInstance().queryUserShareList(Constant.HOME_ID, users);
        } else {
            TuyaHomeSdk.getDeviceShareInstance().queryShareReceivedUserList(users);
        }
        TuyaHomeSdk.getDeviceShareInstance().queryShareDevList(memberId, sent, new ITuyaResultCallback<List<DeviceBean>>() {
            @Override
            public void onSuccess(List<DeviceBean> result) {
                // The field is replaced, not filled, so the adapter must read devices each time
                // rather than keep a reference; on error it stays empty.
                devices = result;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
    }

    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public DeviceBean getItem(int pos) {
            return devices.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position serves as the id; the rows have no stable ids.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Only fresh rows hide the switch; reused rows already had it hidden here.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_share_device_item, null);
                convertView.findViewById(R.id.cb_onoff).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(devices.get(pos).name);
            return convertView;
        }
    }
}
