/*
 * Edits one existing Tuya group, the one held in MyApp.editGroup, and can also pick a photo and
 * square-crop it. onCreate builds lightListSum from DeviceListActivity.ayx_devicelist and ticks
 * devices whose mac is already in the group; the adapter and the confirm handler both read and
 * flip the isCheacked flags in that one list. Confirm renames the group only if the name changed,
 * then UpGroup sends the ticked macs and, only on success, stores disp_mode_sel under the group id
 * and closes. The photo path runs in order: camera permission, SetAvatarDialog, onpic, gallery or
 * camera, onActivityResult, a crop activity, then onActivityResult again, with the static path
 * fields carrying file locations between those steps.
 */
package com.velvemex.light1712;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.domain.Light;
import com.velvemex.light1712.util.ShowDialogSelControlGroup;
import com.velvemex.light1712.view.SetAvatarDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that edits a group's name, members and display mode, and can capture or pick and crop a
 * picture; it receives the mode chooser's result in ayxBackMultGroup and the picture source choice
 * in onpic.
 */
public class EditGropActivity extends Activity implements SetAvatarDialog.OnResultListenayx,ShowDialogSelControlGroup.ayxOnMultgroup {


    CustomAdapter adapter;
    /**
     * Index of the highlighted icon among ayx_gx_1 to ayx_gx_5; 0 means none is highlighted, and
     * in this code it only drives Ui_icon.
     */
    private int sel = 0;
    TextView tvTitle;
    TextView tvRight;
    EditText edDeviceName;
    ImageView ivLeft;
    ImageView ivRight;
    ImageView ayx_camera;
    ImageView ayx_gx_1;
    ImageView ayx_gx_2;
    ImageView ayx_gx_3;
    ImageView ayx_gx_4;
    ImageView ayx_gx_5;
    TextView tv_left;
    RelativeLayout ledtype;
    TextView disp_mode;
    /**
     * Mode code "1" to "5" shown in disp_mode; it is persisted per group only after a successful
     * member update in UpGroup.
     */
    private String disp_mode_sel;

    /**
     * Devices that may be in the group, each with its own isCheacked flag; the adapter rows and
     * the confirm step both read this list.
     */
    ArrayList<Light> lightListSum;

    ListView list;

    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int REQUEST_PERMISSIONS = 68;



    /**
     * The three request codes are distinct so that onActivityResult can tell which launched
     * activity is returning.
     */
    private static final int REQUEST_OPEN_GALLERY = 0x22;
    private static final int REQUEST_OPEN_CAMERA = 0x11;
    private static final int REQUEST_CROP_PHOTO = 0X33;
    /**
     * Output Uri of the latest cropPhoto crop; it is set by cropPhoto and has its permissions
     * revoked once that crop returns on API 24 and up.
     */
    private Uri imgUriCrop;
    /**
     * Uri that the camera writes to, set by openCamera and read again when the camera result
     * arrives.
     */
    public static Uri imgUriOri;
    /**
     * Set as a side effect of createOriImageFile and createCropImageFile; because both fields are
     * static, every instance of this activity shares them.
     */
    private static String imgPathOri;
    private static String imgPathCrop;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_group_layout);

        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        ivRight = findViewById(R.id.iv_right);
        tvRight = findViewById(R.id.tv_right);
        edDeviceName = findViewById(R.id.ed_device_name);
        list = findViewById(R.id.list);
        ayx_camera = findViewById(R.id.img1);
        ayx_gx_1 = findViewById(R.id.img2);
        ayx_gx_2 = findViewById(R.id.img3);
        ayx_gx_3 = findViewById(R.id.img4);
        ayx_gx_4 = findViewById(R.id.img5);
        ayx_gx_5 = findViewById(R.id.img6);
        tv_left = findViewById(R.id.tv_left);
        ledtype = findViewById(R.id.ledtype);
        disp_mode = findViewById(R.id.group_type);

        // One shared listener serves all of these views and tells them apart by object identity.
        ledtype.setOnClickListener(onClick);
        tvRight.setOnClickListener(onClick);
        ayx_camera.setOnClickListener(onClick);
        ayx_gx_1.setOnClickListener(onClick);
        ayx_gx_2.setOnClickListener(onClick);
        ayx_gx_3.setOnClickListener(onClick);
        ayx_gx_4.setOnClickListener(onClick);
        ayx_gx_5.setOnClickListener(onClick);
        tv_left.setOnClickListener(onClick);
        ivLeft.setOnClickListener(onClick);

        tvTitle.setText(R.string.edit_group);
        tvRight.setText(R.string.del_group);
        tv_left.setText(R.string.ok);
        // The box is prefilled from groupMainDevice.name, but the confirm step decides whether to
        // rename by comparing against groupBean.getName().
        edDeviceName.setText(MyApp.editGroup.groupMainDevice.name);

        // All five icons start in the press drawable, the same state Ui_icon resets to before it
        // highlights one.
        ayx_gx_1.setBackgroundResource(R.drawable.ayx_gx_press);
        ayx_gx_2.setBackgroundResource(R.drawable.ayx_gx_1_press);
        ayx_gx_3.setBackgroundResource(R.drawable.ayx_gx_2_press);
        ayx_gx_4.setBackgroundResource(R.drawable.ayx_gx_3_press);
        ayx_gx_5.setBackgroundResource(R.drawable.ayx_gx_4_press);

        lightListSum = new ArrayList<>();

        // Each device gets a Light entry. It is ticked if its mac equals the mac of any current
        // member, and it is kept only when role is "0" and led_type is none of "55", "9" or "11".
        // For example, a current member with led_type "9" is left out, so it is not in the mac
        // list that UpGroup sends.
        for (int i = 0; i < DeviceListActivity.ayx_devicelist.size(); i++) {
            Light light = new Light();

            light.lightName = DeviceListActivity.ayx_devicelist.get(i).name;
            light.mac = DeviceListActivity.ayx_devicelist.get(i).mac;

            light.isCheacked = false;
            // The inner scan stops at the first matching mac, so a member listed twice still ticks
            // the device only once.
            for (int j = 0; j < MyApp.editGroup.list.size(); j++) {
                if (DeviceListActivity.ayx_devicelist.get(i).mac.equals(MyApp.editGroup.list.get(j).mac)) {
                    light.isCheacked = true;
                    break;
                }
            }
            String led_type = DeviceListActivity.ayx_devicelist.get(i).led_type;
            if (DeviceListActivity.ayx_devicelist.get(i).role.equals("0")) {

                if (!led_type.equals("55") && !led_type.equals("9") && !led_type.equals("11")) {
                    lightListSum.add(light);
                }

            }
        }

        adapter = new CustomAdapter(this);
        list.setAdapter(adapter);

        // The mode is stored under the group id as text, for example id 42 becomes key "42". A
        // missing entry falls back to "5". Any value outside "1" to "5" leaves the label at its
        // layout default, and that value is saved back unchanged.
        disp_mode_sel = MyApp.ayxGetData(MyApp.editGroup.groupBean.getId() + "");
        if (disp_mode_sel == null) {
            disp_mode_sel = "5";
        }
        if (disp_mode_sel.equals("1")) {
            disp_mode.setText(R.string.mult_warn_ld);
        } else if (disp_mode_sel.equals("2")) {
            disp_mode.setText(R.string.mult_warn_sw);
        } else if (disp_mode_sel.equals("3")) {
            disp_mode.setText(R.string.mult_warn_rgb);
        } else if (disp_mode_sel.equals("4")) {
            disp_mode.setText(R.string.mult_warn_rgbw);
        } else if (disp_mode_sel.equals("5")) {
            disp_mode.setText(R.string.mult_warn_rgbcw);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete: the activity closes only when dismissGroup succeeds, and an error leaves the
            // screen open with no message.
            if (v == tvRight) {
                TuyaHomeSdk.newGroupInstance(MyApp.editGroup.groupBean.getId()).dismissGroup(new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {

                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });

            } else if (v == ayx_camera) {
                // The camera icon does not open the camera directly; it starts the permission
                // check, which leads to the source chooser dialog.
                requestCameraPermission();
            } else if (v == ayx_gx_1) {
                sel = 1;
                Ui_icon(sel);
            } else if (v == ayx_gx_2) {
                sel = 2;
                Ui_icon(sel);
            } else if (v == ayx_gx_3) {
                sel = 3;
                Ui_icon(sel);
            } else if (v == ayx_gx_4) {
                sel = 4;
                Ui_icon(sel);
            } else if (v == ayx_gx_5) {
                sel = 5;
                Ui_icon(sel);
            } else if (v == tv_left) {
                // Confirm needs a non-empty name and at least one ticked device before anything is
                // sent.
                if (edDeviceName.getText().length() > 0) {
                    boolean anySelected = false;
                    for (int i = 0; i < lightListSum.size(); i++) {
                        Light light = lightListSum.get(i);
                        if (light.isCheacked) {
                            anySelected = true;
                            break;
                        }
                    }
                    if (!anySelected) {
                        MyApp.ayxToast(getString(R.string.ayx_group_device_add));
                        return;
                    }

                    // The rename is sent first, and UpGroup runs only from its success callback.
                    // If the rename fails, the members and mode are not updated and the activity
                    // stays open.
                    if (!MyApp.editGroup.groupBean.getName().equals(edDeviceName.getText().toString())) {
                        TuyaHomeSdk.newGroupInstance(MyApp.editGroup.groupBean.getId()).renameGroup(edDeviceName.getText().toString(), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {
                                UpGroup();
                            }
                        });
                    } else {
                        UpGroup();
                    }
                } else {
                    MyApp.ayxToast(getString(R.string.ayx_group_name_not_null));
                }

            } else if (v == ledtype) {
                // The listener is attached after showEditDialog returns; the chosen mode comes
                // back through ayxBackMultGroup.
                ShowDialogSelControlGroup mSelControlGroup = new ShowDialogSelControlGroup();
                mSelControlGroup.showEditDialog(EditGropActivity.this);
                mSelControlGroup.setayxOnMultgroup(EditGropActivity.this);
            } else if (v == ivLeft) {
                // Back closes the screen without saving the name, members or mode.
                finish();
            }
        }
    };

    /**
     * Collects the macs of ticked entries in list order and sends them as the group's device list.
     * The mode is saved and the activity finished only inside onSuccess, so a failed update saves
     * nothing and gives no message.
     */
    private void UpGroup() {
        List<String> stringList = new ArrayList<String>();

        for (int i = 0; i < lightListSum.size(); i++) {
            Light light = lightListSum.get(i);

            if (light.isCheacked) {
                stringList.add(light.mac);
                Log.d("debug", "UpGroup mac = " + light.mac);
            }
        }

        Log.d("debug", "UpGroup size = " + stringList.size());
        TuyaHomeSdk.newGroupInstance(MyApp.editGroup.groupBean.getId()).updateDeviceList(stringList, new IResultCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {
                MyApp.ayxSaveData(MyApp.editGroup.groupBean.getId() + "", disp_mode_sel);
                finish();
            }
        });
    }

    /**
     * Scans ayx_devicelist for the mac and breaks on a match. With no match, the variable holds
     * the last element scanned, so that device is returned; with an empty list, the fresh
     * LedDevice is returned. For example, with devices A and B and an unknown mac, B is returned.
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

    /**
     * Adapter over lightListSum in which each row shows a name, a fixed icon, and a toggle button
     * whose background shows isCheacked.
     */
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        CustomAdapter(Context context) { // 构造方法
            inflater = LayoutInflater.from(context);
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored in the view tag, so findViewById runs
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_share_device_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Light light = lightListSum.get(position);

            if (light.isCheacked)
                holder.cbSelect.setBackgroundResource(R.drawable.xuan_zhong_xhdpi);
            else
                holder.cbSelect.setBackgroundResource(R.drawable.qux_iao_xhdpi);

            // The listener is replaced on every bind and captures the Light for this position, so
            // a recycled row always toggles the item it currently shows.
            holder.cbSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!light.isCheacked)
                        light.isCheacked = true;
                    else
                        light.isCheacked = false;
                    // The set stores the same object back. notifyDataSetChanged is what redraws
                    // the row with its new checked drawable.
                    lightListSum.set(position, light);
                    notifyDataSetChanged();
                }
            });

            Log.d("debug", "ayx list all shareBean.isCheacked = " + light.isCheacked);
            holder.ivHead.setImageResource(R.drawable.gong_xiang_xhdpi);

            holder.tvDeviceName.setText(light.lightName);

            return convertView;
        }

        class ViewHolder {
            ImageView ivHead;
            TextView tvDeviceName;
            Button cbSelect;

            ViewHolder(View view) {
                ivHead = view.findViewById(R.id.iv_head);
                tvDeviceName = view.findViewById(R.id.tv_device_name);
                cbSelect = view.findViewById(R.id.cb_onoff);
            }
        }
    }


    /**
     * Resets all five icons to press, then gives only the chosen one its nor drawable; a value
     * outside 1 to 5, such as the initial 0, leaves all five in press.
     */
    private void Ui_icon(int sel) {
        ayx_gx_1.setBackgroundResource(R.drawable.ayx_gx_press);
        ayx_gx_2.setBackgroundResource(R.drawable.ayx_gx_1_press);
        ayx_gx_3.setBackgroundResource(R.drawable.ayx_gx_2_press);
        ayx_gx_4.setBackgroundResource(R.drawable.ayx_gx_3_press);
        ayx_gx_5.setBackgroundResource(R.drawable.ayx_gx_4_press);

        switch (sel) {
            case 1:
                ayx_gx_1.setBackgroundResource(R.drawable.ayx_gx_nor);
                break;
            case 2:
                ayx_gx_2.setBackgroundResource(R.drawable.ayx_gx_1_nor);
                break;
            case 3:
                ayx_gx_3.setBackgroundResource(R.drawable.ayx_gx_2_nor);
                break;
            case 4:
                ayx_gx_4.setBackgroundResource(R.drawable.ayx_gx_3_nor);
                break;
            case 5:
                ayx_gx_5.setBackgroundResource(R.drawable.ayx_gx_4_nor);
                break;
        }
    }

    @Override
    public void ayxBackMultGroup(String mode) {
        // Each known code updates both the label and disp_mode_sel. An unknown code changes
        // neither, so the previous choice stays. Nothing is saved until confirm succeeds.
        if(mode.equals("1"))
        {
            disp_mode.setText(R.string.mult_warn_ld);
            disp_mode_sel ="1";
        }
        else if(mode.equals("2"))
        {
            disp_mode.setText(R.string.mult_warn_sw);
            disp_mode_sel ="2";
        }
        else if(mode.equals("3"))
        {
            disp_mode.setText(R.string.mult_warn_rgb);
            disp_mode_sel ="3";
        }
        else if(mode.equals("4"))
        {
            disp_mode.setText(R.string.mult_warn_rgbw);
            disp_mode_sel ="4";
        }
        else if(mode.equals("5"))
        {
            disp_mode.setText(R.string.mult_warn_rgbcw);
            disp_mode_sel ="5";
        }
    }

    // 相册和相机

    @Override
    public void onpic(String pic) {
        // "1" opens the gallery and "2" opens the camera; any other value does nothing.
        Log.d("debug", "sel pic = " + pic);
        if (pic.equals("1")) {
            openGallery();
        } else if (pic.equals("2")) {
            openCamera();
        }
    }

    private void openCamera() {
        // The camera writes the full image to the EXTRA_OUTPUT Uri, so the result handler reads
        // imgUriOri instead of the returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
        File file = null;
        try {
            // 创建用来保存照片的文件
            file = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the file cannot be created, the camera is not launched and the click has no visible
        // effect.
        if (file != null) {
            if (Build.VERSION.SDK_INT < 18) {
                imgUriOri = Uri.fromFile(file);
            } else {
                // FileProvider needs this authority to match a provider declared in the manifest;
                // the read and write grants let the camera app write into the app's file.
                String auth = getPackageName() + ".provider";
                imgUriOri = FileProvider.getUriForFile(this, auth, file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
        }
    }

    /**
     * 打开相册操作
     */
    private void openGallery() {
        Intent intent = new Intent();

        // From Android N onward the document picker is used; older versions use GET_CONTENT. Both
        // are limited to image MIME types.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    /**
     * @param photoUri 需要裁剪的照片
     */
    public void cropPhoto(Uri photoUri) {

        // Unlike startPhotoZoom, this crop asks for return-data false, so the cropped image goes
        // only to the file Uri in CropPicture, whose path createCropImageFile has put in
        // imgPathCrop.
        Intent intent = new Intent("com.android.camera.action.CROP");
        File file = null;
        try {
            // 创建用来保存照片的文件
            file = createCropImageFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the crop file cannot be created, no crop is started.
        if (file != null) {
            imgUriCrop = Uri.fromFile(file);
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int api = Build.VERSION.SDK_INT;

        /**
         * 要求是OK才进行下一步操作
         */
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPEN_GALLERY:// 打开相册后返回

                    if (data != null) {
                        Uri uri = data.getData();
                        // From API 18 the picked Uri is turned into a file path by
                        // ayx_UriUtils.formatUri and wrapped in a FileProvider Uri for cropPhoto;
                        // older versions hand the picked Uri straight to startPhotoZoom.
                        if (Build.VERSION.SDK_INT >= 18) {
                            String result = ayx_UriUtils.formatUri(this, data.getData());
                            File file = new File(result);
                            String auth = getPackageName() + ".provider";
                            Uri photoUri = FileProvider.getUriForFile(this, auth, file);
                            cropPhoto(photoUri);
                        } else {
                            startPhotoZoom(uri);
                        }

                    }
                    break;
                case REQUEST_OPEN_CAMERA:// 打开相机后返回
                    // The split here is at API 24, while openCamera splits at 18, so on API 18 to
                    // 23 startPhotoZoom receives a FileProvider Uri.
                    if (api < 24) {
                        startPhotoZoom(imgUriOri);
                    } else {
                        // 通知系统图库去更新
                        addPicToGallery(imgPathOri);
                        cropPhoto(imgUriOri);
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    // Below API 24 a crop started by startPhotoZoom with return-data true brings
                    // the bitmap in the "data" extra. It is written out as a JPEG, and copyImage
                    // sets imgPathCrop before the gallery scan below reads it. A cropPhoto crop
                    // has already written to imgPathCrop and may return no intent.
                    if (api < 24) {
                        Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                        if (photo == null) {
                            Log.d("debug", "photo null:" + imgPathCrop);
                        } else {
                            try {
                                copyImage(photo, this.getCacheDir());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // 通知图库更新
                            addPicToGallery(imgPathCrop);
                        }
                        Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                    } else {
                        // 通知图库更新
                        addPicToGallery(imgPathCrop);
                        // 关闭uri相关联的权限
                        revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                        Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into a new file from createCropImageFile, which
     * also updates imgPathCrop. A failure to create the file is logged and rethrown, so nothing is
     * written.
     */
    private String copyImage(Bitmap bmp, File destdir) throws IOException {
        File file = null;
        try {
            // 创建用来保存照片的文件
            file = createCropImageFile();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = " + file);
        OutputStream os = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.flush();
        os.close();
        return file.getPath();
    }

    /**
     * Resolves a Uri to a path: no scheme or a file scheme gives the Uri path, and a content
     * scheme gives the DATA column of the first row. A null Uri, another scheme, a null cursor or
     * an empty result gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Asks the crop activity to return the cropped bitmap in the "data" extra rather than writing
     * a file; the REQUEST_CROP_PHOTO branch below API 24 reads it back from there.
     */
    private void startPhotoZoom(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        // A camera photo comes as a FileProvider content Uri that the crop app must read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 根据时间创建用来保存图片的文件
     */
    private File createOriImageFile() throws IOException {
        // createTempFile adds random digits between the prefix and ".jpg", so two captures in the
        // same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");

        // The result of mkdirs is not checked. If the folder is still missing, createTempFile
        // throws an IOException, which the callers catch, and they then skip the launch.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Storing the path here is what lets the camera result handler find the photo later.
        imgPathOri = imageFile.getAbsolutePath();
        return imageFile;
    }

    private File createCropImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        // imgPathCrop always names the most recently created crop file, whether cropPhoto or
        // copyImage created it.
        imgPathCrop = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * 更新图库
     */
    private void addPicToGallery(String imgPath) {
        // The scan broadcast uses a plain file Uri built from the given absolute path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    private void requestCameraPermission() {
        // Before Android M, manifest permissions are granted at install, so the dialog opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // 6.0+需要进行相机权限判断
        {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Only CAMERA is checked. If it is denied and a rationale is due, the user gets a
            // toast and no request is made, so the dialog does not open.
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (result != PackageManager.PERMISSION_GRANTED) {
                // 用户之前拒绝了
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                }
            } else {
                showAvatarDialog();
            }

        } else {
            showAvatarDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        // Only the first result, CAMERA as listed first in the request, decides whether the dialog
        // opens; the storage results are not looked at.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }

    public void showAvatarDialog() {


        // Registers this activity as the dialog's listener, so the user's choice comes back
        // through onpic.
        SetAvatarDialog mDialog = new SetAvatarDialog(this);

        mDialog.setOnResultListenayx(this);

    }


}
