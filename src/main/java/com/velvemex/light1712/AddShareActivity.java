/*
 * Lets the user pick some of their own devices and share them with another account through the
 * Tuya home SDK. onCreate copies each entry of the static DeviceListActivity.ayx_devicelist whose
 * role is "0" into lightListSum as an unchecked Light, and the inner CustomAdapter renders that
 * list directly and toggles each item's isCheacked flag. The add button checks the typed account
 * and the selection, then calls addShareWithHomeId with Constant.HOME_ID, the country code in
 * CountrySel and the MACs of the checked items. CountrySel starts from MyApp.getAddrString() and
 * is replaced by the result of CountryActivity. The success dialog's ayxBackName callback closes
 * the screen.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.ayx.CountryActivity;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.database.ayxAddr;
import com.velvemex.light1712.domain.Light;
import com.velvemex.light1712.domain.UserInfo;
import com.velvemex.light1712.util.ShowDialogshare;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ShowDialogshare.ayxOnName so the success dialog can report back through ayxBackName.
 */
public class AddShareActivity extends Activity implements ShowDialogshare.ayxOnName {

    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView ivRight;
    private ListView listView;
    private TextView tvRight;
    private EditText tvAccount;
    private TextView tvAdd;
    UserInfo userInfo;
    /**
     * Shared by onCreate, the add handler and CustomAdapter, which all read or change this same
     * list; the isCheacked flags in it are the selection state.
     */
    ArrayList<Light> lightListSum;
    ArrayList<Light> userLightList;
    private TextView tv_country_sel;
    /**
     * CountrySel holds a country code with no leading plus sign and is passed as the country
     * argument of the sharing call.
     */
    private String CountrySel,fromType;
    CustomAdapter adapter;
    ShowDialogshare  showDialogshare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_share_layout);

        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        ivRight = findViewById(R.id.iv_right);
        tvRight = findViewById(R.id.tv_right);
        tvAccount = findViewById(R.id.tv_account);
        listView = findViewById(R.id.list);
        tvAdd = findViewById(R.id.tv_add);

        tvTitle.setText(R.string.add_share);


        lightListSum = new ArrayList<>();

        // The list is built once in onCreate; devices added to ayx_devicelist afterwards do not
        // appear until the activity is created again.
        for (int i = 0; i < DeviceListActivity.ayx_devicelist.size(); i++) {
            LedDevice one = DeviceListActivity.ayx_devicelist.get(i);
            Light shareBean = new Light();
            shareBean.lightName = one.name;
            shareBean.mac = one.mac;
            shareBean.isCheacked = false;
            // Only devices whose role is the string "0" are offered for sharing; the others are
            // dropped.
            if(one.role.equals("0"))
                lightListSum.add(shareBean);
        }


        adapter = new CustomAdapter(AddShareActivity.this);
        listView.setAdapter(adapter);

        showDialogshare = new ShowDialogshare();

        tv_country_sel = findViewById(R.id.tv_country);
        tv_country_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(AddShareActivity.this,CountryActivity.class);
                // Request code 12 is matched in onActivityResult to read back the chosen country.
                startActivityForResult(i,12);
            }
        });


        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so an account of only spaces counts as empty and leads to
                // the read_acount_info toast.
                final String account = tvAccount.getText().toString().trim();
                Log.d("debug", "share account = " + account);

                if(account.length() > 0){
                    Log.d("debug","now nickname = "+ TuyaHomeSdk.getUserInstance().getUser().getNickName());
                    Log.d("debug","now getEmail = "+ TuyaHomeSdk.getUserInstance().getUser().getEmail());
                    Log.d("debug","now getMobile = "+ TuyaHomeSdk.getUserInstance().getUser().getMobile());

                    // Only the signed-in account itself is refused.
                    if(account.equals(MyApp.ayxGetData("ayx_user_name"))){
                        MyApp.ayxToast(getString(R.string.share_acount_self));
                        return;
                    }
                    // This check comes before the selection loop, so a user with no shareable
                    // devices gets its own message rather than the no-selection one.
                    if(lightListSum.size() == 0){
                        MyApp.ayxToast(getString(R.string.share_no_devices));
                        return;
                    }

                    // Collects the MACs of checked items in list order; these MAC values are sent
                    // as the device id list.
                    List<String> ids = new ArrayList<>();
                    boolean anySelected =  false;
                    for(int i=0;i<lightListSum.size();i++){
                        Light shareBean = lightListSum.get(i);
                        if(shareBean.isCheacked){
                            ids.add(shareBean.mac);
                            Log.d("debug","shareBean.isCheacked = "+shareBean.isCheacked);
                            anySelected = true;
                        }
                    }

                    // anySelected is true exactly when ids is non-empty.
                    if(anySelected == false){
                        MyApp.ayxToast(getString(R.string.share_no_sel));
                        return;
                    }

                    // CountrySel is read at tap time, so a country picked through onActivityResult
                    // after onCreate applies to this call.
                    TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(Constant.HOME_ID, CountrySel, account, ids, new ITuyaResultCallback<SharedUserInfoBean>() {
                        @Override
                        public void onSuccess(SharedUserInfoBean bean) {
                            // On success a dialog confirms the share; this activity is registered
                            // as its listener, so ayxBackName finishes the screen when the dialog
                            // calls back.
                            showDialogshare.showEditDialog(AddShareActivity.this,getString(R.string.share_right),"11");
                            showDialogshare.setayxOnName(AddShareActivity.this);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Log.d("debug", "添加共享失败" + errorMessage+"eoor"+errorCode);
                            // On failure the error code is logged and passed to
                            // LoginActivity.Ayx_Log_ERROR; the screen is not finished here.
                            LoginActivity.Ayx_Log_ERROR(errorCode);
                        }
                    });
                }else {
                    MyApp.ayxToast(getString(R.string.read_acount_info));
                }
            }
        });


        ivLeft = (ImageView)findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取当前选中的国家
        ayxAddr address = MyApp.getAddrString();
        // This runs after the listeners are set, but they read CountrySel only when clicked, so it
        // is assigned by then.
        CountrySel = address.addr;
        Log.d("debug", "addr led.addr = " + address.addr);
        Log.d("debug", "addr led.addr_title = " + address.addr_title);
        tv_country_sel.setText(address.addr_title+" ");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 12 with RESULT_OK changes the country; a cancelled pick keeps
        // the earlier value.
        if(requestCode==12 && resultCode == Activity.RESULT_OK){
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNumber = bundle.getString("countryNumber");
            Log.d("debug","countryName = "+countryName);
            Log.d("debug","countryNumber = "+countryNumber);
            // Strips the plus sign, so "+86" becomes "86".
            CountrySel = countryNumber.replace("+","");
            Log.d("debug","country = "+CountrySel);
            tv_country_sel.setText(countryName+" ");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Scans ayx_devicelist in order and returns the first device whose mac equals the argument; an
     * empty list yields a new blank LedDevice.
     */
    private LedDevice getDevice(String mac) {
        LedDevice device = new LedDevice();
        for (int i = 0; i < DeviceListActivity.ayx_devicelist.size(); i++) {
            device = DeviceListActivity.ayx_devicelist.get(i);
            if (device.mac.equals(mac)) {
                break;
            }
        }
        return device;
    }

    @Override
    public void ayxBackName(String name) {
        finish();
    }

    /**
     * Reads lightListSum of the enclosing activity directly instead of keeping its own list, so
     * flag changes show on the next redraw.
     */
    class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        CustomAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lightListSum.size();
        }

        @Override
        public Light getItem(int position) {
            return lightListSum.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every item; rows are identified by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.list_share_device_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            // light is final so the click listener below flips the flag of the item bound now;
            // because a new listener is set on every getView call, a recycled row never toggles
            // the item it showed before.
            final Light light = lightListSum.get(position);
            if(light.isCheacked){
                // The background image alone shows the selection; the Button itself keeps no
                // checked state.
                viewHolder.cbSelect.setBackgroundResource(R.drawable.xuan_zhong_xhdpi);
            }else{
                viewHolder.cbSelect.setBackgroundResource(R.drawable.qux_iao_xhdpi);
            }

            viewHolder.cbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(light.isCheacked == false){
                        light.isCheacked = true;
                    }else {
                        light.isCheacked = false;
                    }
                    // Writes the same object back to its position, then notifyDataSetChanged
                    // redraws the rows. For example, an unchecked item becomes checked and its
                    // button shows xuan_zhong_xhdpi.
                    lightListSum.set(position, light);
                    adapter.notifyDataSetChanged();
                }
            });


            // Every row shows the same share icon, whatever the device.
            viewHolder.ivHead.setImageResource(R.drawable.gong_xiang_xhdpi);


            viewHolder.tvDeviceName.setText(light.lightName);

            return convertView;
        }

        /**
         * Caches the icon, name and toggle-button views of each inflated row.
         */
        class ViewHolder {
            ImageView ivHead;
            TextView tvDeviceName;
            Button  cbSelect;

            ViewHolder(View view) {
                this.ivHead = (ImageView) view.findViewById(R.id.iv_head);
                this.tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
                this.cbSelect = (Button) view.findViewById(R.id.cb_onoff);
            }
        }
    }
}
