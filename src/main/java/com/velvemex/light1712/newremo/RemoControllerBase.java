package com.velvemex.light1712.newremo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.newcontrol.LedControlwifiSW;
import com.velvemex.light1712.newcontrol.ayx_dm;
import com.velvemex.light1712.newcontrol.wifilightPopZone;
import com.velvemex.light1712.util.ShowDialogSelControlRemo;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

/**
 * The remote screen that DeviceController_FUT089 (models 1, 2 and 5), _096 (3), _028 (9), _098 (10)
 * and _020 (11) share: header, on/off keys repeating while held, colour-temperature and brightness
 * sliders, the zone picker (model 1: eight zones and ALL, 2 and 3: four zones and ALL, the others
 * none), the box, timer and zone-link buttons, the model chooser, and the switch to the screen of
 * the model that the device reports. Each subclass gives its layout and its MyApp.disp_remo number.
 */
public abstract class RemoControllerBase extends Activity implements IDevListener,
        ShowDialogSelControlRemo.ayxOnRemoSel, wifilightPopZone.ayxZoneSel {
    private static final int buttonKeyEvent = 0x1101;
    private static final int swEvent = 0x1109;
    private static final int ldEvent = 0x1119;
    /** First repeat of a held key after 400 ms, then one every 200 ms; sliders send at most every 165 ms. */
    private static final int delayTime = 200;
    private static final int delayLongTime = 400;
    private static final int cirleSendData = 165;

    /** The screen of each remote model 0..13 and its MyApp.disp_remo number, as the siblings route them. */
    private static final Class<?>[] remo_screen = {null, DeviceController_FUT089.class, DeviceController_FUT089.class,
            DeviceController_096.class, DeviceController_091.class, DeviceController_FUT089.class,
            DeviceController_007.class, DeviceController_B1T1.class, DeviceController_B1T1.class,
            DeviceController_028.class, DeviceController_098.class, DeviceController_020.class,
            DeviceController_021.class, DeviceController_022.class};
    private static final int[] remo_disp = {0, 1, 1, 2, 3, 1, 5, 4, 4, 6, 7, 8, 9, 10};

    private final int layout_id;
    private final int disp_own;
    private ITuyaDevice mTuyaDevice;
    private ShowDialogSelControlRemo ayx_sel;
    private ImageView iv_left;
    private TextView tv_title, tv_right, ayx_bnt_on, ayx_bnt_off, mult_ld_value, mult_ld_value_ld;
    private Button btn_timer, remo_box_btn, btnWhiteLight2, btn_zone;
    private View touchView, moveView, touchView_ld, moveView_ld;
    private LinearLayout zonemode2;
    /** zone9a (ALL), then zone5..zone8 labelled Zone1..Zone4: index = zone number. */
    private TextView[] zone_tv;
    private int zone_sel = 0;
    /** Bit 0x01 while the on key is held, 0x02 while the off key is held. */
    private int longKeyMode = 0;
    private int swseekbarData, ldseekbarData;

    protected RemoControllerBase(int layout_id, int disp_own) {
        this.layout_id = layout_id;
        this.disp_own = disp_own;
    }

    /** The MyApp.disp_remo number of the screen that shows remote model remo, 0 for none. */
    public static int ayx_disp(int remo) {
        return remo > 0 && remo < remo_disp.length ? remo_disp[remo] : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout_id);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.mult_title);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1")) {
                tv_title.setText(MyApp.controlDevice.name);
            } else {
                tv_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }
        String picture = MyApp.ayxGetData(MyApp.group_table + "sw");
        if (picture != null && picture.length() > 0) {
            ((ImageView) findViewById(R.id.logo_bg)).setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(picture)));
        }

        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        touchView_ld = findViewById(R.id.slide_touch_ld);
        moveView_ld = findViewById(R.id.slide_touch_move_ld);
        touchView.setOnTouchListener(slideTouch);
        touchView_ld.setOnTouchListener(slideTouch);
        mult_ld_value = findViewById(R.id.mult_ld);
        mult_ld_value_ld = findViewById(R.id.mult_ld_ld);
        mult_ld_value.setText((2700 + 100 * MyApp.ayx_data2) + "K");
        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");

        ayx_bnt_on = findViewById(R.id.ayx_bnt_on);
        ayx_bnt_off = findViewById(R.id.ayx_bnt_off);
        ayx_bnt_on.setOnTouchListener(keyTouch);
        ayx_bnt_off.setOnTouchListener(keyTouch);
        btn_timer = findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);
        remo_box_btn = findViewById(R.id.box);
        remo_box_btn.setOnClickListener(Onclick);
        btnWhiteLight2 = findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(keyTouch);

        btn_zone = findViewById(R.id.btn_zone);
        btn_zone.setOnClickListener(Onclick);
        zonemode2 = findViewById(R.id.zonedown);
        zone_tv = new TextView[]{findViewById(R.id.zone9a), findViewById(R.id.zone5), findViewById(R.id.zone6),
                findViewById(R.id.zone7), findViewById(R.id.zone8)};
        for (TextView zone : zone_tv) {
            zone.setOnClickListener(Onclick);
        }

        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
    }

    @Override
    protected void onResume() {
        Init_ayx();
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }

    /** Zones of the models this family serves: 1 has eight, 2 and 3 have four, the others none. */
    private int zone_count() {
        int remo = MyApp.ayx_remo2 & 0x7f;
        return remo == 1 ? 8 : (remo == 2 || remo == 3) ? 4 : 0;
    }

    /**
     * Shows the box button iff bit 0x80 of the model is set, and the zone button iff the model has
     * zones. The zone is kept per model under "zone" + ayx_remo2 as the siblings keep it (zone 1
     * saved on first use, "0" = ALL); a model without zones sends zone 0.
     */
    private void Init_ayx() {
        remo_box_btn.setVisibility((MyApp.ayx_remo2 & 0x80) == 0x80 ? View.VISIBLE : View.INVISIBLE);
        zonemode2.setVisibility(View.INVISIBLE);
        zone_sel = 0;
        if (zone_count() == 0) {
            btn_zone.setVisibility(View.GONE);
            return;
        }
        btn_zone.setVisibility(View.VISIBLE);
        String zone_data = MyApp.ayxGetData("zone" + MyApp.ayx_remo2);
        if (zone_data == null) {
            zone_data = "1";
            MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, zone_data);
        }
        zone_sel = Integer.parseInt(zone_data);
        btn_zone.setText(zone_sel == 0 ? "ALL" : "zone" + zone_data);
    }

    private void ayx_set_zone(int zone) {
        zonemode2.setVisibility(View.INVISIBLE);
        MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "" + zone);
        btn_zone.setText(zone == 0 ? "ALL" : "Zone" + zone);
        btn_zone.setTextColor(getResources().getColor(R.color.white));
        btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
        zone_sel = zone;
    }

    /** The eight-zone popup: positions 0..7 are zones 1..8, position 8 is ALL. */
    @Override
    public void ayx_zone_sel(int zone) {
        ayx_set_zone(zone == 8 ? 0 : zone + 1);
    }

    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case buttonKeyEvent:
                    if ((longKeyMode & 0x01) == 0x01) {
                        ayx_key(0x86, 1);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x02) == 0x02) {
                        ayx_key(0x86, 2);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }
                    break;
                case swEvent:
                    ayx_key(3, swseekbarData);
                    break;
                case ldEvent:
                    ayx_key(2, ldseekbarData);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener Onclick = v -> {
        if (v == iv_left) {
            CacheActivity.finishActivity();
        } else if (v == tv_right) {
            ayx_sel = new ShowDialogSelControlRemo();
            ayx_sel.showEditDialog(this);
            ayx_sel.SetayxOnRemoSel(this);
        } else if (v == btn_timer) {
            Intent intent = new Intent(this, ayxremotime_liset.class);
            intent.putExtra("zone", zone_sel);
            startActivity(intent);
        } else if (v == remo_box_btn) {
            startActivity(new Intent(this, LedControlwifiSW.class));
        } else if (v == btn_zone) {
            btn_zone.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            btn_zone.setBackgroundColor(getResources().getColor(R.color.ayx_zone_btn_bg));
            if (zone_count() == 8) {
                wifilightPopZone pop = new wifilightPopZone(this);
                pop.setayxZoneSel(this);
                pop.show(btn_zone, null);
            } else if (zonemode2.getVisibility() == View.INVISIBLE) {
                zonemode2.setVisibility(View.VISIBLE);
                for (int i = 0; i < zone_tv.length; i++) {
                    zone_tv[i].setTextColor(getResources().getColor(i == zone_sel ? R.color.ayx_zone_tv_sel : R.color.ayx_zone_tv_nor));
                }
            } else {
                zonemode2.setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < zone_tv.length; i++) {
                if (v == zone_tv[i]) {
                    ayx_set_zone(i);
                }
            }
        }
    };

    /**
     * The on and off keys send 06/01 and 06/02 on press and, held, 86/01 or 86/02 from 400 ms on
     * every 200 ms until release; the zone-link key opens ayx_dm with the zone on press.
     */
    private View.OnTouchListener keyTouch = (v, event) -> {
        int key = v == ayx_bnt_on ? 1 : 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v == btnWhiteLight2) {
                    Intent intent = new Intent(this, ayx_dm.class);
                    intent.putExtra("zone", zone_sel);
                    startActivity(intent);
                    btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                } else {
                    ayx_key(6, key);
                    // the key code doubles as its held bit
                    longKeyMode |= key;
                    myHandler.removeMessages(buttonKeyEvent);
                    myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.black_50));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v == btnWhiteLight2) {
                    btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                } else {
                    longKeyMode &= ~key;
                    ((TextView) v).setTextColor(getResources().getColor(key == 1 ? R.color.green : R.color.red));
                }
                break;
            default:
                break;
        }
        return true;
    };

    /**
     * Colour temperature: step 0..38 shown as 2700 + 100 * step K, sent as 03/step; brightness:
     * 1..100 %, sent as 02/percent. The bar shows while the finger is down.
     */
    private View.OnTouchListener slideTouch = (v, event) -> {
        boolean sw = v == touchView;
        View move = sw ? moveView : moveView_ld;
        int max = sw ? 38 : 100;
        int width = v.getWidth() - 1;
        int value = width > 0 ? (int) (max * 1.0 / width * event.getX()) : 0;
        value = Math.max(sw ? 0 : 1, Math.min(max, value));
        ViewGroup.LayoutParams params = move.getLayoutParams();
        params.width = Math.max(0, width) * value / max;
        move.setLayoutParams(params);
        if (sw) {
            swseekbarData = value;
            mult_ld_value.setText((2700 + 100 * value) + "K");
        } else {
            ldseekbarData = value;
            mult_ld_value_ld.setText(value + "%");
        }
        int what = sw ? swEvent : ldEvent;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // press and release always send the value they end on
                move.setVisibility(event.getAction() == MotionEvent.ACTION_DOWN ? View.VISIBLE : View.INVISIBLE);
                myHandler.removeMessages(what);
                myHandler.sendEmptyMessageDelayed(what, cirleSendData);
                break;
            case MotionEvent.ACTION_MOVE:
                // while dragging, one frame per 165 ms carries the newest value
                if (!myHandler.hasMessages(what)) {
                    myHandler.sendEmptyMessageDelayed(what, cirleSendData);
                }
                break;
            default:
                break;
        }
        return true;
    };

    /** A remote frame 41 00 00 09 b4 b5 00 00 00 zone model; MyApp.sendCommand fills the checksum. */
    private void ayx_key(int b4, int b5) {
        byte[] buffer = new byte[12];
        buffer[0] = 'A';
        buffer[3] = 9;
        buffer[4] = (byte) b4;
        buffer[5] = (byte) b5;
        buffer[9] = (byte) (zone_sel & 0x7f);
        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
        ayx_send(buffer);
    }

    public void ayx_send(byte[] buffer) {
        MyApp.sendCommand(mTuyaDevice, buffer);
    }

    @Override
    public void ayxBackRemoSel(int remo2) {
        byte[] buffer = new byte[12];
        buffer[0] = 'H';
        buffer[3] = 9;
        buffer[10] = (byte) remo2;
        ayx_send(buffer);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }

    /**
     * A 12-byte 'H' frame from this device with byte 3 == controlDevice.ayx_remo reports the
     * model: the model of this screen refreshes the box and zone, another one opens its screen
     * unless MyApp.disp_remo says it is shown already.
     */
    private void data_done(String device_id, byte[] data) {
        if (!MyApp.controlDevice.mac.equals(device_id) || data.length != 12
                || data[0] != 'H' || data[3] != MyApp.controlDevice.ayx_remo) {
            return;
        }
        MyApp.controlDevice.ayx_remo2 = data[10] & 0xff;
        MyApp.ayx_remo2 = MyApp.controlDevice.ayx_remo2;
        if (ayx_sel != null) {
            ayx_sel.ayx_dismiss();
        }
        int disp = ayx_disp(MyApp.ayx_remo2 & 0x7f);
        if (disp == disp_own) {
            Init_ayx();
        } else if (disp != 0 && MyApp.disp_remo != disp) {
            MyApp.disp_remo = disp;
            Intent intent = new Intent(this, remo_screen[MyApp.ayx_remo2 & 0x7f]);
            CacheActivity.finishSingleActivityByClass(getClass());
            startActivity(intent);
        }
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "remo dp = " + dpStr);
        String value = JSONObject.parseObject(dpStr).getString("101");
        if (value != null) {
            data_done(devId, MyApp.hexString2Bytes(value));
        }
    }

    @Override
    public void onRemoved(String devId) {
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
    }

    @Override
    public void onDevInfoUpdate(String devId) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CacheActivity.finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
