package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvemex.light1712.domain.DeviceTypeBean;

/**
 * Pairing guide of one AddDeviceTypeActivity row: the type's picture, title, tips and button.
 * The button goes on to ConfigurationActivity with the row's id as "ayx_led_mode". The screen
 * joins MyApp's add-device list, so a finished pairing closes it with the others.
 * led_type_three, led_type_four and led_type_five read the DeviceTypeBean the row put under
 * DEVICE_TYPE_INFO; led_type_control12 builds its bean from the int id there.
 */
public abstract class led_type_guide extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_led_type);
        MyApp.ayxaddActivity(this);

        final DeviceTypeBean bean = getTypeBean();
        ((TextView) findViewById(R.id.tv_title)).setText(bean.lightSetType);
        ((ImageView) findViewById(R.id.iv_big)).setImageResource(bean.bigRes);
        ((TextView) findViewById(R.id.tv_tips)).setText(bean.tips);
        Button btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setText(bean.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(led_type_guide.this, ConfigurationActivity.class);
                intent.putExtra("ayx_led_mode", "" + bean.id);
                intent.putExtra("type", ConfigurationActivity.TYPE_SMART);
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected DeviceTypeBean getTypeBean() {
        return (DeviceTypeBean) getIntent().getSerializableExtra(DeviceListActivity.DEVICE_TYPE_INFO);
    }
}
