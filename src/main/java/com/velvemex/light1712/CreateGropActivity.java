/*
 * Lets the user name a new light group, tick devices from the shared device list and pick a group
 * color mode, then creates the group through TuyaHomeSdk and, on success, stores the returned
 * group id with the chosen mode and closes. The candidate list lightListSum is built once in
 * onCreate; the adapter rows and the OK handler share it, with each row's check state kept in its
 * Light object. A separate photo flow runs from the permission check to the avatar dialog, then to
 * onpic, the camera or gallery, and a crop activity. The results return through onActivityResult
 * and use the static path and Uri fields.
 */
package com.velvemex.light1712;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.velvemex.light1712.domain.LightGroup;
import com.velvemex.light1712.util.ShowDialogSelControlGroup;
import com.velvemex.light1712.view.SetAvatarDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.os.Environment.DIRECTORY_PICTURES;
import static com.velvemex.light1712.DeviceListActivity.ayx_devicelist;
import static com.velvemex.light1712.ayx.Constant.HOME_ID;

/**
 * 创建组：根据mac地址创建组
 */
public class CreateGropActivity extends Activity implements SetAvatarDialog.OnResultListenayx, ShowDialogSelControlGroup.ayxOnMultgroup {
    
    /**
     * Request codes let onActivityResult tell camera, gallery and crop results apart;
     * REQUEST_PERMISSIONS is only passed to requestPermissions, since onRequestPermissionsResult
     * does not compare the code.
     */
    private static final int REQUEST_PERMISSIONS = 0x0044;
    private static final int REQUEST_OPEN_CAMERA = 17;
    private static final int REQUEST_CROP_PHOTO = 51;
    private static final int REQUEST_OPEN_GALLERY = 34;
    /**
     * Android 6.0运行时请求权限的相关处理
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    private ImageView ivLeft, ivRight;
    private TextView tvRight;
    private TextView tvTitle;
    private EditText edDeviceName;
    private ListView list;
    
    /**
     * 本地图片url地址
     */
    private static String imgPathOri;
    /**
     * Static, so the value outlives this instance; createCropImageFile overwrites it on every
     * call, and the crop result branches read it afterwards.
     */
    private static String imgPathCrop;
    /**
     * Set by openCamera before the camera starts and read again in the camera result branch, so
     * the photo's Uri is still known when the result arrives.
     */
    public static Uri imgUriOri;
    /**
     * Output Uri handed to the crop activity by cropPhoto; from API 24 its read/write grants are
     * revoked once the crop result arrives.
     */
    private Uri imgUriCrop;
    
    CustomAdapter adapter;
    ArrayList<Light> lights;
    /**
     * Filtered devices that can join a group; the adapter draws it and the OK handler collects the
     * macs of entries whose isCheacked flag is set.
     */
    ArrayList<Light> lightListSum;
    LightGroup group;
    RelativeLayout ledtype;
    TextView disp_mode;
    /**
     * Mode string "1" to "5" saved next to the new group id; starts as "5" in onCreate and is
     * changed only by ayxBackMultGroup.
     */
    private String disp_mode_sel;
    /**
     * Set to 1 in onCreate and to 6 after every successful crop result.
     */
    private int sel = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_create_group_layout);
        //初始化
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvRight = (TextView) findViewById(R.id.tv_right);
        edDeviceName = (EditText) findViewById(R.id.ed_device_name);
        list = (ListView) findViewById(R.id.list);
        sel = 1;
        
        //初始化点击事件
        tvRight.setOnClickListener(onClick);
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        tvTitle.setText(R.string.create_group);
        tvRight.setText(R.string.ok);

        // 只列出可加入组的设备（排除类型 55、9、11，且 role 为 "0"）
        lightListSum = new ArrayList<>();
        // Keeps a device only when led_type is not "55", "9" or "11" and role is "0"; id is the
        // 1-based index in the full list, so for types "9","2","55" all with role "0" only the
        // second is kept, with id 2.
        for (int i = 0; i < ayx_devicelist.size(); i++) {
            Light light = new Light();
            light.lightName = ayx_devicelist.get(i).name;

            light.isCheacked = false;
            light.mac = ayx_devicelist.get(i).mac;
            light.id = i + 1;
            String led_type = ayx_devicelist.get(i).led_type;
            if (!led_type.equals("55") && !led_type.equals("9") && !led_type.equals("11")) {
                if (ayx_devicelist.get(i).role.equals("0")){
                    lightListSum.add(light);
                }
            }
        }
        // Created after lightListSum is filled; the adapter reads the list directly on every call,
        // so later flag changes show after notifyDataSetChanged.
        adapter = new CustomAdapter(this);
        list.setAdapter(adapter);
        ledtype = (RelativeLayout) findViewById(R.id.ledtype);//颜色
        disp_mode = (TextView) findViewById(R.id.group_type);
        ledtype.setOnClickListener(onClick);
        // The default matches the rgbcw label, so a group created without opening the mode chooser
        // saves "5".
        disp_mode_sel="5";
        disp_mode.setText(R.string.mult_warn_rgbcw);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    
    /**
     * Linear scan by mac; returns the first match, otherwise the last device examined, or a new
     * empty LedDevice when the list is empty.
     */
    private LedDevice getDevice(String mac){
        LedDevice device = new LedDevice();
        for (int i=0;i< ayx_devicelist.size();i++){
            device = ayx_devicelist.get(i);
            if (device.mac.equals(mac)){
                return device;
            }
        }
        return device;
    }

    @Override
    public void ayxBackMultGroup(String mode) {
        if(mode.equals("1")){
            disp_mode.setText(R.string.mult_warn_ld);
            disp_mode_sel="1";
        }else if(mode.equals("2")){
            disp_mode.setText(R.string.mult_warn_sw);
            disp_mode_sel="2";
        }else if(mode.equals("3")){
            disp_mode.setText(R.string.mult_warn_rgb);
            disp_mode_sel="3";
        }else if(mode.equals("4")){
            disp_mode.setText(R.string.mult_warn_rgbw);
            disp_mode_sel="4";
        }else if(mode.equals("5")){
            disp_mode.setText(R.string.mult_warn_rgbcw);
            disp_mode_sel="5";
        }

    }

    
    //拍照或者选择图片
    @Override
    public void onpic(String pic) {
        Log.d("debug","sel pic = " +pic);
        if (pic.equals("1")){
            openGallery();
        }else if (pic.equals("2")){
            openCamera();
        }
    }
    

    //相机拍照
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            // Below API 18 a plain file Uri is passed; otherwise a FileProvider content Uri with
            // authority packageName + ".provider", plus read/write grant flags so the camera app
            // can write to it.
            if (Build.VERSION.SDK_INT < 18) {
                imgUriOri = Uri.fromFile(photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            // The photo is written to imgUriOri, and the result comes back as REQUEST_OPEN_CAMERA.
            startActivityForResult(cameraIntent, REQUEST_OPEN_CAMERA);
            Log.d("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.d("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }

    //本地相册选择图片
    private void openGallery() {
        Intent intent = new Intent();
        // From API 24 the document picker is used; both actions return the chosen image's Uri in
        // the result intent's data.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");//相片类型
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }
    
    //裁剪图片
    public void cropPhoto(Uri sourceUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        File photoFile = null;
        try {
            photoFile = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            // createCropImageFile has just set imgPathCrop to this same file, so the Uri and the
            // path name one target.
            imgUriCrop = Uri.fromFile(photoFile);
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);//是否返回bitmap
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
            Log.d("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.d("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int sdkInt = Build.VERSION.SDK_INT;
        // Only RESULT_OK is handled; a cancelled or failed camera, gallery or crop step does
        // nothing, and sel keeps its value.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    //相机拍照，返回结果
                    case REQUEST_OPEN_CAMERA:
                        // Below API 24 the photo goes to startPhotoZoom, which returns a bitmap;
                        // from 24 on it is first announced to the media scanner and then cropped
                        // to a file by cropPhoto.
                        if (sdkInt < 24) {
                            startPhotoZoom(imgUriOri);
                        } else {
                            addPicToGallery(imgPathOri);
                            cropPhoto(imgUriOri);
                            Log.d("debug", "openCameraResult_imgPathOri:" + imgPathOri);
                            Log.d("debug", "openCameraResult_imgUriOri:" + imgUriOri.toString());
                        }
                        break;
                    //本地图片 ，返回结果（结果1：Uri）
                    case REQUEST_OPEN_GALLERY:
                        if (data != null) {
                            // From API 18 the picked Uri is turned into a file path and re-wrapped
                            // as a FileProvider Uri; getUriForFile throws IllegalArgumentException
                            // if that path is outside the provider's configured roots.
                            Uri KitUri = data.getData();
                            if (Build.VERSION.SDK_INT >= 18) {
                                String Kit_sel_path = ayx_UriUtils.formatUri(this, KitUri);
                                cropPhoto(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Kit_sel_path)));
                                Log.d("debug", "Kit_sel_path:" + Kit_sel_path);
                                Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(new File(Kit_sel_path)));
                            } else {
                                // Below API 18 the picked Uri goes to startPhotoZoom unchanged.
                                startPhotoZoom(KitUri);
                            }
                            Log.d("debug", "openGalleryResult_imgUriSel:" + KitUri);
                        }
                        break;

                    //截取图片，返回结果
                    case REQUEST_CROP_PHOTO:
                        // Below API 24 the bitmap comes from the "data" extra, if startPhotoZoom
                        // asked for one; a cropPhoto crop, like every crop from 24 on, has already
                        // written to imgPathCrop and may return no intent.
                        if (sdkInt < 24) {
                            // copyImage creates another crop file, so imgPathCrop now names the
                            // JPEG just written, and that path is what gets scanned.
                            Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                            if (photo == null) {
                                Log.d("debug", "photo null:" + imgPathCrop);
                            } else {
                                try {
                                    copyImage(photo, getCacheDir());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                addPicToGallery(imgPathCrop);
                            }
                            Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                        } else {
                            addPicToGallery(imgPathCrop);
                            // Withdraws the grants that cropPhoto set on the intent for
                            // imgUriCrop, now that the crop app has finished writing.
                            revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                            Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                        }
                        // Reached for any successful crop result, including when no bitmap came
                        // back.
                        sel = 6;
                        break;
                }
                break;

        }
    }
    
    //把bitmap写入本地
    private String copyImage(Bitmap bm, File cacheDir) throws IOException {
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = " + file);
        FileOutputStream fos = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        return file.getPath();
    }

    /**
     * Asks the crop activity to return the cropped bitmap in the result's "data" extra instead of
     * writing a file; the REQUEST_CROP_PHOTO branch below API 24 then saves it with copyImage.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        // A camera photo comes as a FileProvider content Uri that the crop app must read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
    
    //创建并获取原始图片的url文件
    private File createOriImageFile() throws IOException {
        // The name is "Home_" plus a second-resolution timestamp; createTempFile adds random
        // digits, so two photos taken in the same second still get distinct files.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        // Lives under the app-specific external Pictures directory, so camera and crop files stay
        // private to the app's storage area.
        File storageDir = new File(getExternalFilesDir(DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Side effect that the camera result branch relies on to find the photo later.
        imgPathOri = imFile.getAbsolutePath();
        return imFile;
    }
    
    //创建并获取裁剪图片的url文件
    private File createCropImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathCrop = imFile.getAbsolutePath();
        return imFile;
    }
    
    //通知系统图库更新数据
    private void addPicToGallery(String picPath) {//picPath 拍照后得到的图片的完整(绝对)路径;
        // Broadcasts a media scan request for the file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File photoFile = new File(picPath);
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    
    
    /**
     * 6.0 权限检查
     */
    private void requestCameraPermission() {
        // Only CAMERA is checked, but when it is missing all three permissions are requested
        // together; if a rationale should be shown, only a toast appears and no request is made.
        // When CAMERA is granted, or below API 23, the photo dialog opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            //校验是否已具有相机权限
            String[] permissions =
                    {Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                //没有权限，正在请求权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                } else {
                    //申请相机及存储权限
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
        //sdk6.0 申请权限回调
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //申请成功，可以获取
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }
    
    /*
    点击右上角 ok 键
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean select = false;
            if (v == tvRight) {
                // An empty group name stops here with a toast before any device is inspected.
                if (edDeviceName.getText().length() > 0) {
                    List<String> list_mac = new ArrayList<String>();
                    list_mac.clear();
                    Log.d("debug", "ayx list size = " + lightListSum.size());
                    // Collects macs in lightListSum order from the entries ticked in the adapter;
                    // select records whether at least one was found.
                    for (int i = 0; i < lightListSum.size(); i++) {
                        Light light = lightListSum.get(i);
                        Log.d("debug", "ayx list all shareBean.isCheacked = " + light.isCheacked);
                        if (light.isCheacked) {
                            list_mac.add(light.mac);
                            Log.d("debug", "ayx list shareBean.isCheacked = " + light.isCheacked);
                            Log.d("debug", "ayx list shareBean.isCheacked = " + light.mac);
                            select = true;
                        }
                    }
                    if (!select) {
                        MyApp.ayxToast(getString(R.string.ayx_group_device_add));
                    } else {
                        Log.d("debug", "ayx list " + list_mac.size());

                        // Creates the group in home HOME_ID with the fixed first argument, the
                        // typed name and the ticked macs; the callback runs asynchronously after
                        // the click returns.
                        TuyaHomeSdk.newHomeInstance(HOME_ID)
                                .createGroup("vscpfofovhcwxfc1", edDeviceName.getText().toString(), list_mac, new ITuyaResultCallback<Long>() {
                                    @Override
                                    public void onSuccess(Long result) {
                                        // The new group id is saved as a decimal string, for
                                        // example 12345 becomes "12345", together with the current
                                        // mode such as "5".
                                        MyApp.ayxSaveData(result+"",disp_mode_sel);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String code, String error) {
                                        Log.d("debug", "ayx list s = " + code);
                                        Log.d("debug", "ayx list s1 = " + error);
                                        MyApp.ayxToast("error! s" + code);
                                    }
                                });
                    }


                } else {
                    MyApp.ayxToast(getString(R.string.ayx_group_name_not_null));
                }
            } else if (v == ledtype) {
                // Opens the mode chooser and registers this activity, so the picked mode arrives
                // in ayxBackMultGroup.
                ShowDialogSelControlGroup mSelControlGroup = new ShowDialogSelControlGroup();
                mSelControlGroup.showEditDialog(CreateGropActivity.this);
                mSelControlGroup.setayxOnMultgroup(CreateGropActivity.this);
            }

        }
    };

    /*
    拍照
     */
    public void showAvatarDialog() {
        // The photo source chosen in the dialog comes back through onpic as "1" or "2".
        SetAvatarDialog mSetAvatarDialog = new SetAvatarDialog(CreateGropActivity.this);
        mSetAvatarDialog.setOnResultListenayx(this);
    }
    
    /*
    adapter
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
        public Light getItem(int i) {
            return lightListSum.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            View bleLayout = view;

            // Standard view recycling: a fresh row is inflated once and given a ViewHolder, and
            // reused rows fetch that holder from their tag.
            if (bleLayout == null) {
                bleLayout = inflater.inflate(R.layout.list_share_device_item, null);
                holder = new ViewHolder(bleLayout);
                bleLayout.setTag(holder);

            } else {
                holder = (ViewHolder) bleLayout.getTag();
            }
            final Light info = lightListSum.get(position);
            // The button background shows the check state, switching between the selected and
            // unselected drawables.
            if (info.isCheacked == true) {
                holder.cbSelect.setBackgroundResource(R.drawable.xuan_zhong_xhdpi);
            } else {
                holder.cbSelect.setBackgroundResource(R.drawable.qux_iao_xhdpi);
            }
            // A new listener is bound on every getView and captures this position's Light, so a
            // recycled row toggles the item it currently shows; notifyDataSetChanged then redraws
            // the row with the new background.
            holder.cbSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isCheacked == false) {
                        info.isCheacked = true;
                    } else {
                        info.isCheacked = false;
                    }
                    lightListSum.set(position, info);
                    notifyDataSetChanged();
                }
            });
            Log.d("debug", "ayx list all shareBean.isCheacked = " + info.isCheacked);
            holder.ivHead.setImageResource(R.drawable.gong_xiang_xhdpi);
            holder.tvDeviceName.setText(info.lightName);
            return bleLayout;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated; cbSelect
         * is a Button used as the check toggle.
         */
        class ViewHolder {
            ImageView ivHead;
            TextView tvDeviceName;
            Button cbSelect;

            ViewHolder(View view) {
                ivHead = (ImageView) view.findViewById(R.id.iv_head);
                tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
                cbSelect = (Button) view.findViewById(R.id.cb_onoff);
            }
        }
    }

}
