/*
 * Lists the device shares of the current home in two tabs, those this account sent out and those
 * it received, loading each from the Tuya device share service and letting the user open or revoke
 * an entry. The radio group picks which list view is visible and queries that list again, while
 * onResume re-queries the sent list. Tapping a row's delete icon stores its position in del_sel
 * and opens ShowDialogdel with a tag, and ayxBackNamedel then asks the service to remove that
 * share and drops it locally on success. Both adapters read the myShare and otherShare fields on
 * every call, so replacing a list and notifying its adapter is enough to redraw. A Handler also
 * drives a step-by-step scan of the static ayx_all list.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.database.shareDeviceMsg;
import com.velvemex.light1712.util.ShowDialogdel;
import com.velvemex.light1712.view.CircleTextImageView;
import com.velvemex.light1712.view.SwipeMenuListView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity implements ShowDialogdel.ayxOnNamedel {
    private ImageView iv_left;
    private TextView tvTitle;
    private TextView tvayxtipmsg;
    private TextView tvadd;
    private RadioButton btnSendShare;
    private RadioButton btnReceiverShare;
    private LinearLayout layoutNodata;
    private LinearLayout layoutData;
    private RadioGroup rgTab;
    private SwipeMenuListView rilistView;
    private SwipeMenuListView sendlistView;
    /**
     * Cursor into ayx_all for devicecheck; Handler messages 1, 2 and 44 reset it to 0.
     */
    private int check;
    /**
     * Shares this account sent out, shown by sendadapter; each successful query replaces the whole
     * list, and a confirmed delete removes one entry.
     */
    private ArrayList<SharedUserInfoBean> myShare = new ArrayList<>();
    /**
     * Shares received from other accounts, shown by riadapter and filled the same way.
     */
    private ArrayList<SharedUserInfoBean> otherShare = new ArrayList<>();
    /**
     * Position of the last row whose delete icon was tapped, in either list. ayxBackNamedel reads
     * it when the dialog answers, so it must still name the row the dialog was opened for.
     */
    private int del_sel;
    /**
     * User name read from MyApp at creation; devicecheck compares each entry's from_user with it
     * so entries this account sent are left alone.
     */
    private String myAccount;
    private riCustomAdapter riadapter;
    private sendCustomAdapter sendadapter;
    /**
     * Static, so its contents outlive this activity and are shared with any other code that fills
     * it; devicecheck may remove entries from it.
     */
    public static ArrayList<shareDeviceMsg> ayx_all = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so adapter refreshes and scan steps run on
     * the UI thread; message 3 runs one devicecheck step, the others only refresh lists and reset
     * the cursor.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendadapter.notifyDataSetChanged();
                    check = 0;
                    break;
                case 2:
                    check = 0;
                    riadapter.notifyDataSetChanged();
                    break;
                case 3://检查共享设备对方是否已经接受
                    devicecheck();
                    break;
                case 44:
                    sendadapter.notifyDataSetChanged();
                    check = 0;
                    riadapter.notifyDataSetChanged();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Checks one entry of ayx_all per call, at index check, then posts message 3 after 10 ms for
     * the next, so a long list is walked without blocking the UI thread. An entry from another
     * account in state "overtime" is removed and check becomes -1, so the increment restarts the
     * walk at 0; with three entries and an overtime one at index 1, it is removed and the two left
     * are checked again from index 0. If check is already past the end on entry, nothing happens,
     * not even a refresh.
     */
    private void devicecheck() {
        Log.d("debug", "devicecheck device");
        if (check < ayx_all.size()) {
            shareDeviceMsg shareMsg = ayx_all.get(check);
            if (!myAccount.equals(shareMsg.from_user)) {
                //共享的设备非自己的
                //已经超期，从列表中移除
                if (shareMsg.state.equals("overtime")) {
                    ayx_all.remove(check);
                    check = -1;
                } else if (shareMsg.state.equals("pending")) {
                    Log.d("debug", "进入 peding 接受订阅");
                } else if (shareMsg.state.equals("accept")) {
                    Log.d("debug", "accept");
                }
            }
            check++;
            Log.d("debug", "进入 check 接受订阅");
            // Posting stops once the cursor passes the last entry, and only then are both lists
            // redrawn.
            if (check < ayx_all.size())
                myHandler.sendEmptyMessageDelayed(3, 10);
            else {
                sendadapter.notifyDataSetChanged();
                riadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switching tabs shows the chosen list at once with its current contents and starts a fresh
     * query whose result replaces that list when it arrives. The error callbacks do nothing, so on
     * failure the previous contents stay on screen.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.btn_reg_phone) {//我分享出去的
                TuyaHomeSdk.getDeviceShareInstance().queryUserShareList(Constant.HOME_ID,new ITuyaResultCallback<List<SharedUserInfoBean>>(){
                    @Override
                    public void onSuccess(List<SharedUserInfoBean> result) {
                        // Assigning a new list object is enough because the adapter reads this
                        // field on every call; the cast assumes the SDK hands back an ArrayList.
                        myShare = (ArrayList<SharedUserInfoBean>)result;
                        sendadapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                    }
                });
                sendlistView.setVisibility(View.VISIBLE);
                sendadapter.notifyDataSetChanged();
                rilistView.setVisibility(View.INVISIBLE);
                tvayxtipmsg.setText(getString(R.string.send_share_device));
            } else if (checkedId == R.id.btn_reg_email) {//别人分享给我的
                TuyaHomeSdk.getDeviceShareInstance().queryShareReceivedUserList(new ITuyaResultCallback<List<SharedUserInfoBean>>() {
                    @Override
                    public void onSuccess(List<SharedUserInfoBean> result) {
                        otherShare = (ArrayList<SharedUserInfoBean>) result;
                        riadapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                    }
                });
                rilistView.setVisibility(View.VISIBLE);
                riadapter.notifyDataSetChanged();
                sendlistView.setVisibility(View.INVISIBLE);
                tvayxtipmsg.setText(getString(R.string.ri_share_device));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, which Android rejects once content has been set.
        setContentView(R.layout.activity_reg_layout);
        btnSendShare = (RadioButton) findViewById(R.id.btn_reg_phone);
        btnReceiverShare = (RadioButton) findViewById(R.id.btn_reg_email);
        rgTab = (RadioGroup) findViewById(R.id.radioGroup);
        layoutNodata = (LinearLayout) findViewById(R.id.layout_nodata);
        layoutData = (LinearLayout) findViewById(R.id.layout_data);
        tvadd = (TextView) findViewById(R.id.tv_add);
        tvayxtipmsg = (TextView) findViewById(R.id.tv_ayxtipmsg);
        rilistView = (SwipeMenuListView) findViewById(R.id.list2);
        sendlistView = (SwipeMenuListView) findViewById(R.id.list);

        rgTab.setOnCheckedChangeListener(checkedChangeListener);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.my_share);
        btnReceiverShare.setText(getString(R.string.recever_share));
        btnSendShare.setText(getString(R.string.send_share));
        myAccount = MyApp.ayxGetData("ayx_user_name");
        sendadapter = new sendCustomAdapter();
        sendlistView.setAdapter(sendadapter);
        riadapter = new riCustomAdapter();
        rilistView.setAdapter(riadapter);
        // Starts on the sent tab, matching what the listener shows for btn_reg_phone; nothing is
        // queried here because onResume runs right after and loads the sent list.
        sendlistView.setVisibility(View.VISIBLE);
        sendadapter.notifyDataSetChanged();
        rilistView.setVisibility(View.INVISIBLE);
        tvayxtipmsg.setText(getString(R.string.send_share_device));

        // The row position indexes otherShare directly, so it relies on the list matching what was
        // drawn; the member id is passed as a string, and mode "2" marks a received share where
        // the sent list below uses "1".
        rilistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShareActivity.this, share_msg_view.class);
                intent.putExtra("ayx_member",""+otherShare.get(position).getMemeberId());
                intent.putExtra("ayx_share_mode","2");
                startActivity(intent);
            }
        });
        sendlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShareActivity.this, share_msg_view.class);
                intent.putExtra("ayx_member",""+myShare.get(position).getMemeberId());
                intent.putExtra("ayx_share_mode","1");
                startActivity(intent);
            }
        });

        // After AddShareActivity returns, onResume queries the sent list again, so a new share
        // appears without a manual refresh.
        tvadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvadd) {
                    Intent intent = new Intent(ShareActivity.this, AddShareActivity.class);
                    startActivity(intent);
                }
            }
        });

        iv_left = (ImageView) findViewById(R.id.iv_left);
        // The back arrow just finishes the activity; no state is saved.
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TuyaHomeSdk.getDeviceShareInstance().queryUserShareList(Constant.HOME_ID, new ITuyaResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> result) {
                myShare = (ArrayList<SharedUserInfoBean>) result;
                sendadapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 删除
     *
     * @param msg "myshare" 或 "other"
     */
    @Override
    public void ayxBackNamedel(String msg) {
        // 获得了反馈的内容
        Log.d("debug","del msg = "+msg);
        // The tag given to showEditDialog picks both the list and the SDK call, and any other
        // string does nothing. del_sel is read at this moment, so it has to be within the size of
        // the chosen list now, not just when the row was drawn.
        if (msg.equals("myshare")) {
            SharedUserInfoBean sub = myShare.get(del_sel);
            TuyaHomeSdk.getDeviceShareInstance().removeUserShare(sub.getMemeberId(), new IResultCallback() {
                @Override
                public void onSuccess() {
                    // The share taken when the dialog answered is removed, even if del_sel has
                    // named another row since.
                    myShare.remove(sub);
                    sendadapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String code, String error) {

                }
            });
        } else if (msg.equals("other")) {
            SharedUserInfoBean sub = otherShare.get(del_sel);
            // Received shares are revoked with removeReceivedUserShare and sent ones above with
            // removeUserShare; both take the member id of the share.
            TuyaHomeSdk.getDeviceShareInstance().removeReceivedUserShare(sub.getMemeberId(), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    Log.d("debug","error = "+error);
                }

                @Override
                public void onSuccess() {
                    Log.d("debug","error = right");
                    // Removing by object rather than by index keeps the right row even if the list
                    // shifted while the request was in flight.
                    otherShare.remove(sub);
                    riadapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adapter for the sent list; each row is inflated from list_share_item and shows the share's
     * remark name and user name.
     */
    class sendCustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public sendCustomAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return myShare.size();
        }

        @Override
        public SharedUserInfoBean getItem(int pos) {
            return myShare.get(pos);
        }

        @Override
        public long getItemId(int pos) {

            // Every row reports id 0, so the id argument of item clicks carries nothing and the
            // click listeners use position instead.
            return 0;
        }


        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row brings its ViewHolder in the tag, so findViewById runs only once per
            // inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_share_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SharedUserInfoBean sub = myShare.get(pos);
            holder.tvName.setText(sub.getRemarkName());
            holder.tvEmail.setText(sub.getUserName());
            // The listener is set again on every bind so a recycled row's delete icon captures its
            // current position rather than the one it was first drawn for.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    del_sel = pos;
                    ShowDialogdel ayxdialog = new ShowDialogdel();
                    // ayxBackNamedel matches on this "myshare" tag to route the answer to the sent
                    // list and its removal call.
                    ayxdialog.showEditDialog(ShareActivity.this, getString(R.string.send_share_device_del), "myshare");
                    ayxdialog.setayxOnNamedel(ShareActivity.this);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        class ViewHolder {
            LinearLayout holderview;
            ImageView ivDel;
            CircleTextImageView ivHead;
            TextView tvEmail;
            TextView tvName;

            ViewHolder(View view) {
                holderview = (LinearLayout) view.findViewById(R.id.holderview);
                ivDel = (ImageView) view.findViewById(R.id.iv_del);
                tvEmail = (TextView) view.findViewById(R.id.tv_email);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                ivHead = (CircleTextImageView) view.findViewById(R.id.iv_head);
            }
        }
    }

    /**
     * Adapter for the received list, built like sendCustomAdapter but over otherShare, with the
     * received-share delete text and the "other" tag.
     */
    class riCustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public riCustomAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return otherShare.size();
        }

        @Override
        public SharedUserInfoBean getItem(int pos) {
            return otherShare.get(pos);
        }

        @Override
        public long getItemId(int pos) {

            return 0;
        }


        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Same recycling as the sent list: a new row gets its ViewHolder stored in the tag, a
            // reused one reads it back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_share_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SharedUserInfoBean sub = otherShare.get(pos);
            holder.tvName.setText(sub.getRemarkName());
            holder.tvEmail.setText(sub.getUserName());
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares del_sel with the sent list, so opening a dialog from either list
                    // overwrites the position the other one stored.
                    del_sel = pos;
                    ShowDialogdel ayxdialog = new ShowDialogdel();
                    // The "other" tag sends the dialog's answer to the received-share branch of
                    // ayxBackNamedel.
                    ayxdialog.showEditDialog(ShareActivity.this, getString(R.string.ri_share_device_del), "other");
                    ayxdialog.setayxOnNamedel(ShareActivity.this);
                }
            });
            return convertView;
        }

        /**
         * Holds the same child views as the sent list's holder, found once per inflated row.
         */
        class ViewHolder {
            LinearLayout holderview;
            ImageView ivDel;
            CircleTextImageView ivHead;
            TextView tvEmail;
            TextView tvName;

            ViewHolder(View view) {
                holderview = (LinearLayout) view.findViewById(R.id.holderview);
                ivDel = (ImageView) view.findViewById(R.id.iv_del);
                tvEmail = (TextView) view.findViewById(R.id.tv_email);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                ivHead = (CircleTextImageView) view.findViewById(R.id.iv_head);
            }
        }
    }
}
