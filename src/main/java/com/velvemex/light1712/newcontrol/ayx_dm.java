/*
 * Picks a target zone and sends one of two 12-byte commands for it to MyApp.controlDevice through
 * MyApp.sendCommand. onCreate reads the low seven bits of MyApp.ayx_remo2 to choose an eight-zone
 * layout, a four-zone layout or no zone picker, and takes a starting selection from the "zone"
 * intent extra. Taps on zone labels update zone_sel and call InitZone to recolour the labels. The
 * command buttons read zone_sel and ayx_remo2 at the moment of the tap, so each frame reflects the
 * latest selection. zone_mode and zone_sel are the state shared by onCreate, the listener and
 * InitZone.
 */
package com.velvemex.light1712.newcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;

public class ayx_dm extends Activity {

    private Button ayx_dm_2,ayx_cdm;
    private TextView ayx_title;
    private ImageView iv_left;
    private LinearLayout zonemode1,zonemode2;
    private TextView zone1,zone2,zone3,zone4,zone5,zone6,zone7,zone8;
    /**
     * zone_sel is 1-based and goes out at index 9 of each command. In four-zone mode it stays
     * within 1-4 even though the visible views are zone5 to zone8.
     */
    private int zone_mode =0,zone_sel = 0;//0代表4个分区，1代表8个分区 0代表不选中

    private View.OnClickListener ayxOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new buffer is allocated on every tap and Java fills it with zeros, so any index
            // not assigned below is 0.
            byte[] sendValue = new byte[12];

            if (v == ayx_dm_2){
                // Masking with 0x7f keeps bits 0-6 and drops the top bit; for example 0x83 becomes
                // 3. This is the same value onCreate used to choose the layout.
                int remo2 = MyApp.ayx_remo2 & 0x7f;
                sendValue[0] = 0x49;
                sendValue[1] = 0x00;
                sendValue[2] = 0x00;
                sendValue[3] = 0x09;
                sendValue[4] = 0x00;
                sendValue[5] = 0x01;
                sendValue[6] = 0x00;
                sendValue[7] = 0x00;
                sendValue[8] = 0x00;
                // The two command frames differ only at index 5 (0x01 here, 0x02 for ayx_cdm).
                // Index 9 carries the current zone_sel and index 10 the masked ayx_remo2, so a tap
                // with no zone chosen sends 0 at index 9.
                sendValue[9] = (byte)zone_sel;
                sendValue[10] = (byte)remo2;
                sendValue[11] = 0x00;
                MyApp.sendCommand(MyApp.controlDevice.mTuyaDevice, sendValue);
            }
            else if (v == ayx_cdm){
                int remo2 = MyApp.ayx_remo2 & 0x7f;
                sendValue[0] = 0x49;
                sendValue[1] = 0x00;
                sendValue[2] = 0x00;
                sendValue[3] = 0x09;
                sendValue[4] = 0x00;
                sendValue[5] = 0x02;
                sendValue[6] = 0x00;
                sendValue[7] = 0x00;
                sendValue[8] = 0x00;
                sendValue[9] = (byte)zone_sel;
                sendValue[10] = (byte)remo2;
                sendValue[11] = 0x00;
                MyApp.sendCommand(MyApp.controlDevice.mTuyaDevice, sendValue);
            }
            else if (v == iv_left){
                ayx_dm.this.finish();
            }else if (v == zone1){
                zone_sel = 1;
                InitZone();
            }else if (v == zone2){
                zone_sel = 2;
                InitZone();
            }
            else if (v == zone3){
                zone_sel = 3;
                InitZone();
            }
            else if (v == zone4){
                zone_sel = 4;
                InitZone();
            }
            else if (v == zone5){
                // In four-zone mode the lower row stands for zones 1-4, so zone5 to zone8 map back
                // by subtracting 4. For example, tapping zone7 sets zone_sel to 3, and the next
                // command carries 3 at index 9. In eight-zone mode these views keep their own
                // numbers 5-8.
                if (zone_mode == 0) {
                    zone_sel = 1;
                }
                else
                    zone_sel = 5;
                InitZone();
            }
            else if (v == zone6){
                if (zone_mode == 0) {
                    zone_sel = 2;
                }
                else
                    zone_sel = 6;
                InitZone();
            }
            else if (v == zone7){
                if (zone_mode == 0) {
                    zone_sel = 3;
                }
                else
                    zone_sel = 7;
                InitZone();
            }
            else if (v == zone8){
                if (zone_mode == 0) {
                    zone_sel = 4;
                }
                else
                    zone_sel = 8;
                InitZone();
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ayx_dm);

        ayx_dm_2 = (Button) findViewById(R.id.btn_control_dm);
        ayx_cdm  = (Button) findViewById(R.id.btn_control_cdm);

        ayx_dm_2.setOnClickListener(ayxOnclick);
        ayx_cdm.setOnClickListener(ayxOnclick);

        ayx_title = (TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.wifi_box_dm);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(ayxOnclick);

        zonemode1 = (LinearLayout)findViewById(R.id.zoneup);
        zonemode2 = (LinearLayout)findViewById(R.id.zonedown);
        zone1 = (TextView)findViewById(R.id.zone1);
        zone2 = (TextView)findViewById(R.id.zone2);
        zone3 = (TextView)findViewById(R.id.zone3);
        zone4 = (TextView)findViewById(R.id.zone4);
        zone5 = (TextView)findViewById(R.id.zone5);
        zone6 = (TextView)findViewById(R.id.zone6);
        zone7 = (TextView)findViewById(R.id.zone7);
        zone8 = (TextView)findViewById(R.id.zone8);

        zone1.setOnClickListener(ayxOnclick);
        zone2.setOnClickListener(ayxOnclick);
        zone3.setOnClickListener(ayxOnclick);
        zone4.setOnClickListener(ayxOnclick);
        zone5.setOnClickListener(ayxOnclick);
        zone6.setOnClickListener(ayxOnclick);
        zone7.setOnClickListener(ayxOnclick);
        zone8.setOnClickListener(ayxOnclick);

        // Without the extra this is 0; the branches below replace 0 with zone 1 whenever a picker
        // is shown.
        zone_sel = getIntent().getIntExtra("zone",0);

        // Example: ayx_remo2 0x81 masks to 1 and gives the eight-zone layout, while 0x06 masks to
        // 6 and gives four zones on the lower row.
        int remo2 = MyApp.ayx_remo2 & 0x7f;
        Log.d("debug","zone mode "+remo2);

        // Only the value 1 shows both rows and sets zone_mode to 1; every other branch leaves
        // zone_mode at its initial 0.
        if ((remo2==1)){
            zonemode1.setVisibility(View.VISIBLE);
            zonemode2.setVisibility(View.VISIBLE);
            zone_mode = 1;
            if (zone_sel == 0)
                zone_sel = 1;
        }else if ((remo2==5)||
                (remo2==8)||
                (remo2==9)||
                (remo2==10)||
                (remo2==11)||
                (remo2==12)||
                (remo2==13)){
            zonemode1.setVisibility(View.GONE);
            zonemode2.setVisibility(View.GONE);
            // With no picker shown the selection is forced to 0, so commands from this screen
            // carry 0 at index 9 whatever the extra said.
            zone_sel = 0;
        }else if ((remo2==2)||
                (remo2==3)||
                (remo2==4)||
                (remo2==6)||
                (remo2==7)){
            //zone5~zone8
            zonemode1.setVisibility(View.GONE);
            zonemode2.setVisibility(View.VISIBLE);
            zone_mode = 0;
            if (zone_sel == 0)
                zone_sel = 1;
        }
        else{
            zonemode1.setVisibility(View.GONE);
            zonemode2.setVisibility(View.GONE);
            zone_sel = 0;
        }

        // Runs once after the mode is fixed, so the labels and highlight match the starting
        // selection.
        InitZone();
    }

    /**
     * Every label is reset to the normal colour before the selected one is highlighted; without
     * this, the previous highlight would remain when zone_sel changes. A zone_sel with no matching
     * label in the current mode, such as 6 in four-zone mode, leaves every label in the normal
     * colour.
     */
    private void InitZone(){
        if (zone_mode ==1){
            zone1.setText("Zone1");
            zone2.setText("Zone2");
            zone3.setText("Zone3");
            zone4.setText("Zone4");
            zone5.setText("Zone5");
            zone6.setText("Zone6");
            zone7.setText("Zone7");
            zone8.setText("Zone8");

            zone1.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone2.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone3.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone4.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone5.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone6.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone7.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone8.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));

            if (zone_sel !=0){
                if (zone_sel ==1){
                    zone1.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==2){
                    zone2.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==3){
                    zone3.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==4){
                    zone4.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==5){
                    zone5.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==6){
                    zone6.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==7){
                    zone7.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==8){
                    zone8.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }
            }
        }
        else if (zone_mode ==0){
            // The lower-row views are relabelled Zone1 to Zone4 so the visible numbering matches
            // the zone_sel values 1-4 that the listener assigns to them.
            zone5.setText("Zone1");
            zone6.setText("Zone2");
            zone7.setText("Zone3");
            zone8.setText("Zone4");
            zone5.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone6.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone7.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            zone8.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_nor));
            if (zone_sel !=0){
                // zone_sel 1 lights zone5, 2 lights zone6, and so on, which reverses the mapping
                // in the click listener.
                if (zone_sel ==1){
                    zone5.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==2){
                    zone6.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==3){
                    zone7.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }else if (zone_sel ==4){
                    zone8.setTextColor(this.getResources().getColor(R.color.ayx_zone_tv_sel));
                }
            }
        }
    }
}
