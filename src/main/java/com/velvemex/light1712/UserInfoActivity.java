/*
 * Shows the signed-in account, nickname and saved avatar, and lets the user rename themselves,
 * open the password screen, set a new avatar from the camera or gallery, or cancel the account.
 * The avatar goes through a chain of activities: a click passes through requestCameraPermission to
 * showAvatarDialog, onpic then opens the gallery or camera, and onActivityResult forwards the
 * picture to a crop activity. The crop result is decoded from imgPathCrop into the head view and
 * stored under "user_logo". The static paths are set as a side effect of createOriImageFile and
 * createCropImageFile and read later in onActivityResult, so a file must be created before the
 * activity that writes it is launched. Nickname changes and account cancellation come back through
 * dialog callbacks and go to the TuyaHomeSdk user instance.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velvemex.light1712.ayxpw.FindPassword;
import com.velvemex.light1712.domain.UserInfo;
import com.velvemex.light1712.util.ACache;
import com.velvemex.light1712.util.ShowDialog;
import com.velvemex.light1712.util.ShowDialogname;
import com.velvemex.light1712.util.ShowDialogregdel;
import com.velvemex.light1712.view.CircleTextImageView;
import com.velvemex.light1712.view.SetAvatarDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  User information editing interface
 * */
public class UserInfoActivity extends Activity implements ShowDialog.OnResultListen, SetAvatarDialog.OnResultListenayx, ShowDialogname.ayxOnName, ShowDialogregdel.ayxOnregdel {
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare the returned code
     * with it and only looks at the first grant result.
     */
    private static final int REQUEST_PERMISSIONS = 68;

    /**
     * These codes must stay distinct, since onActivityResult switches on them to tell which step
     * of the pick-then-crop chain has finished.
     */
    private static final int REQUEST_OPEN_CAMERA = 0x11;//启动相机标识
    private static final int REQUEST_OPEN_GALLERY = 0x22;//启动相册标识
    private static final int REQUEST_CROP_PHOTO = 0x33;//剪切图片标识

    /**
     * Being static, these paths are shared by every instance of the activity and keep their values
     * while the process lives. imgPathCrop also holds the stored avatar path loaded in onCreate.
     */
    private static String imgPathOri;//原始图片文件路径
    private static String imgPathCrop;//剪切图片文件路径

    /**
     * Set by openCamera and read again when the camera returns, either to crop the photo or to
     * pass it to startPhotoZoom.
     */
    public static Uri imgUriOri;//原始图片Uri
    /**
     * File Uri the crop app writes to, set in cropPhoto; on API 24 and above its grants are
     * revoked once the crop returns.
     */
    private Uri imgUriCrop;//剪切图片Uri

    private ImageView ivLeft;
    private TextView tvAccount;
    private TextView tvNickname;
    private TextView tvModify;
    private CircleTextImageView imgHead;
    private RelativeLayout layoutCamera;
    private TextView tv_regit_cancel;

    /**
     * Holds account, password and nickname in memory only; of these, only the account is shown
     * directly from it.
     */
    UserInfo userInfo;
    ACache aCache;

    /**
     * A single listener serves every clickable view registered in onCreate and tells them apart by
     * comparing view references.
     */
    private View.OnClickListener onClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v== tvNickname){
                ShowDialogname showDialogname = new ShowDialogname();
                // The current nickname pre-fills the edit dialog, and the edited name comes back
                // through ayxBackName.
                showDialogname.showEditDialog(UserInfoActivity.this,tvNickname.getText().toString() ,getString(R.string.edit_user_name));
                showDialogname.setayxOnName(UserInfoActivity.this);
            }else if(v== tvModify){
                Intent intent = new Intent(UserInfoActivity.this,FindPassword.class);
                // The stored account name goes to the password screen as the "user" extra.
                intent.putExtra("user",MyApp.ayxGetData("ayx_user_name"));
                startActivity(intent);
            //通过相机或文件设置方头像dialog
            }else if( v == layoutCamera) {
                // The avatar row and the head image both pass through the permission check, so on
                // API 23 and above the avatar dialog only opens once CAMERA is granted.
                requestCameraPermission();
            }else if(v == imgHead) {
                requestCameraPermission();
            } else if(v == tv_regit_cancel){
                ShowDialogregdel showdialogregdel = new ShowDialogregdel();
                // The user's answer to this confirmation returns through ayxBackregdel.
                showdialogregdel.showEditDialog(UserInfoActivity.this,getString(R.string.ayx_regdel_disp),"1");
                showdialogregdel.setayxOnregdel(UserInfoActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info_layout);

        // Account and password are read from values that MyApp keeps between launches.
        userInfo = new UserInfo();
        userInfo.account =  MyApp.ayxGetData("ayx_user_name");
        userInfo.password = MyApp.ayxGetData("ayx_user_password");
        tvAccount = findViewById(R.id.tv_account);
        imgHead = findViewById(R.id.img_head);
        tvNickname = findViewById(R.id.ayx_nickname);
        tvModify =findViewById(R.id.tv_modify);
        layoutCamera = findViewById(R.id.layout_camera);
        tv_regit_cancel =findViewById(R.id.tv_regit_cancel);
        imgHead.setOnClickListener(onClick);
        tvNickname.setOnClickListener(onClick);
        tvModify.setOnClickListener(onClick);
        layoutCamera.setOnClickListener(onClick);
        tv_regit_cancel.setOnClickListener(onClick);
        tvAccount.setText(userInfo.account);
        imgPathCrop =   MyApp.ayxGetData("user_logo");

        // A null or empty stored path skips decoding, which leaves the layout's default head
        // image. If the file cannot be decoded, decodeFile returns null and the image is cleared.
        if ((imgPathCrop != null) && (imgPathCrop.length() > 0)) {
            Bitmap photo = BitmapFactory.decodeFile(imgPathCrop);
            imgHead.setImageBitmap(photo);
        }
        // After the process was killed while the camera or crop app was open, the paths that
        // onActivityResult reads come back from the saved state.
        if (savedInstanceState != null) {
            imgPathOri = savedInstanceState.getString("imgPathOri");
            imgUriOri = savedInstanceState.getParcelable("imgUriOri");
            imgPathCrop = savedInstanceState.getString("imgPathCrop");
            imgUriCrop = savedInstanceState.getParcelable("imgUriCrop");
        }
        userInfo.userName = MyApp.ayxGetData("ayx_person_name");
        // The label shows the nickname from the SDK user object, not the "ayx_person_name" value
        // loaded into userInfo just above.
        tvNickname.setText(TuyaHomeSdk.getUserInstance().getUser().getNickName());

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys here must match the ones read back in onCreate, or the camera and crop results
        // lose their paths after the process is recreated.
        super.onSaveInstanceState(outState);
        outState.putString("imgPathOri", imgPathOri);
        outState.putParcelable("imgUriOri", imgUriOri);
        outState.putString("imgPathCrop", imgPathCrop);
        outState.putParcelable("imgUriCrop", imgUriCrop);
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
    public void onPasswordLister(String password) {

        Log.d("debug","onPasswordLister");
        userInfo.password = password;
    }

    @Override
    public void onpic(String value) {
        Log.d("debug","sel pic = "+value);
        if(value.equals("1")){
            openGallery();
        }else if(value.equals("2")){
            openCamera();
        }
    }

    private void openCamera() {
        // The target file is created first, which also sets imgPathOri. If creation throws, no
        // camera is launched and the user gets no feedback.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFileOri;
        try {
            imgFileOri = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            imgFileOri = null;
        }
        if (imgFileOri != null) {
            // Below API 18 a plain file Uri is handed over; from API 18 the file is shared through
            // the FileProvider authority packageName + ".provider", with read and write grants so
            // the camera app can write to it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imgUriOri = Uri.fromFile(imgFileOri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFileOri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
            Log.i("debug","openCamera_imgPathOri:"+imgPathOri);
            Log.i("debug","openCamera_imgUriOri:"+imgUriOri.toString());
        }
    }


    private void openGallery() {
        // Below API 24 ACTION_GET_CONTENT is used, otherwise ACTION_OPEN_DOCUMENT; either way the
        // picked Uri returns under REQUEST_OPEN_GALLERY.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 24) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    public void cropPhoto(Uri uri) {
        // A new crop file is created first, which sets imgPathCrop. The crop app writes its output
        // there, and because "return-data" is false the result is read from disk rather than from
        // the intent. An aspect of 1 by 1 asks for a square picture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        File imgFileCrop;
        try {
            imgFileCrop = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            imgFileCrop = null;
        }
        if (imgFileCrop != null) {
            imgUriCrop = Uri.fromFile(imgFileCrop);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
            Log.i("TAG", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.i("TAG", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int ver = Build.VERSION.SDK_INT;
        // A cancelled or failed step returns here, so the previous avatar and stored path stay as
        // they were.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_OPEN_CAMERA:
                // Below API 23 the photo goes to startPhotoZoom, which returns a bitmap in the
                // intent. Otherwise the original is media-scanned and cropped into a file.
                if (ver < Build.VERSION_CODES.M) {
                    startPhotoZoom(imgUriOri);
                } else {
                    addPicToGallery(imgPathOri);
                    cropPhoto(imgUriOri);

                    Log.i("TAG", "openCameraResult_imgPathOri:" + imgPathOri);
                    Log.i("TAG", "openCameraResult_imgUriOri:" + imgUriOri.toString());
                }
                break;
            case REQUEST_OPEN_GALLERY:
                if (data != null) {
                    Uri imgUriSel = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                        // The picked content Uri is turned into a file path by
                        // ayx_UriUtils.formatUri and then wrapped in a FileProvider Uri that the
                        // crop app can be granted. Kit_sel_uri is only logged.
                        String Kit_sel_path = ayx_UriUtils.formatUri(this , imgUriSel);
                        Uri Kit_sel_uri;
                        cropPhoto(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Kit_sel_path)));
                        Kit_sel_uri = Uri.fromFile(new File(Kit_sel_path));

                        Log.i("TAG", "Kit_sel_path:" + Kit_sel_path);
                        Log.i("TAG", "Kit_sel_uri:" + Kit_sel_uri);
                    } else {
                        // Below API 18 the picked Uri goes straight to the crop app.
                        startPhotoZoom(imgUriSel);
                    }
                    Log.i("TAG", "openGalleryResult_imgUriSel:" + imgUriSel);
                }
                break;

            case REQUEST_CROP_PHOTO:
                if (ver < Build.VERSION_CODES.N) {
                    // Below API 24 the bitmap is taken from the "data" extra. If it or the result
                    // intent is missing, only a log line is written and the old crop path is
                    // decoded below.
                    Bitmap imgBitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if(imgBitmap == null) {
                        Log.d("debug","photo null:"+imgPathCrop);
                    }else {
                        try {
                            // copyImage writes the bitmap into a newly created crop file, which
                            // also points imgPathCrop at it, so the decode below reads the new
                            // picture.
                            copyImage(imgBitmap, this.getCacheDir());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        addPicToGallery(imgPathCrop);

                    }
                    Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                } else {


                    // On API 24 and above the crop app has already written the file at
                    // imgPathCrop, so only the media scan and the revoking of the grants given in
                    // cropPhoto remain.
                    addPicToGallery(imgPathCrop);
                    revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                    Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                }
                // Both branches meet here: the head view is decoded from imgPathCrop, and the path
                // is stored so onCreate can show it on the next launch.
                imgHead.setImageBitmap(BitmapFactory.decodeFile(imgPathCrop));
                MyApp.ayxSaveData("user_logo",imgPathCrop);

                break;
        }
    }

    /**
     * The bitmap is saved as JPEG at quality 100 into a new crop file, and its path is returned.
     * createCropImageFile also moves imgPathCrop to this file.
     */
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        File filename = null;
        try {
            filename = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = " + filename);
        FileOutputStream out = new FileOutputStream(filename);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return filename.getPath();
    }


    /**
     * A Uri without a scheme, or with the file scheme, yields its path. A content Uri yields the
     * DATA column of its first row. Any other scheme, a null cursor or an empty cursor gives null.
     */
    public String getRealFilePath(Context context, Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    data = cursor.getString( 0 );
                }
                cursor.close();
            }
        }
        return data;
    }

    private void startPhotoZoom(Uri uri) {
        // Unlike cropPhoto, no output file is given and "return-data" is true, so the cropped
        // bitmap arrives in the "data" extra that the below-API-24 branch of onActivityResult
        // reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        // A camera photo comes as a FileProvider content Uri that the crop app must read.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    private File createOriImageFile() throws IOException {
        // The name is "Home_" plus a yyyyMMdd_HHmmss timestamp. createTempFile adds a random part,
        // so two files made in the same second still get different names. The file sits in
        // OriPicture under the app's external pictures directory, and its absolute path is also
        // stored in imgPathOri.
        String imgNameOri = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDirOri = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDirOri.exists()) {
            storageDirOri.mkdirs();
        }
        File imageOri = File.createTempFile(imgNameOri, ".jpg", storageDirOri);
        imgPathOri = imageOri.getAbsolutePath();
        return imageOri;
    }

    private File createCropImageFile() throws IOException {
        // Works like createOriImageFile, but in CropPicture, and stores the path in imgPathCrop.
        // Both cropPhoto and copyImage rely on this side effect.
        String imgNameCrop = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDirCrop = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!storageDirCrop.exists()) {
            storageDirCrop.mkdirs();
        }
        File imageCrop = File.createTempFile(imgNameCrop, ".jpg", storageDirCrop);
        imgPathCrop = imageCrop.getAbsolutePath();
        return imageCrop;
    }

    private void addPicToGallery(String imgPath) {
        // Broadcasts a media-scan request for the file's Uri so the system indexes the new image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imgPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
    private void requestCameraPermission() {
        // Below API 23 permissions are granted at install time, so the avatar dialog opens at
        // once. All three permissions are requested, but only CAMERA is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String perList[] = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // If a rationale should be shown, a toast gives it before the request. The avatar
            // dialog opens only once CAMERA is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, perList, REQUEST_PERMISSIONS);
                }else{
                    ActivityCompat.requestPermissions(this, perList, REQUEST_PERMISSIONS);
                }

            }else {
                showAvatarDialog();
            }
        } else {
            showAvatarDialog();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug","test requestCode = "+requestCode);
        Log.d("debug","test grantResults = "+grantResults);
        // grantResults[0] belongs to CAMERA, the first entry of perList. An empty array, as when
        // the request is interrupted, falls to the else branch, and no dialog is shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug","test can scanf device");
            showAvatarDialog();
        }else{
            Log.d("debug","test can not scanf device");
        }
    }

    public void showAvatarDialog(){
        // The dialog reports the user's choice back through onpic.
        SetAvatarDialog setAvatarDialog = new SetAvatarDialog(this);
        setAvatarDialog.setOnResultListenayx(this);
    }

    @Override
    public void ayxBackName(String ayx_Name) {
        // The label and in-memory name change before the SDK answers. On error only the code is
        // logged, and the new name stays on screen.
        userInfo.userName = ayx_Name;
        tvNickname.setText(userInfo.userName);
        TuyaHomeSdk.getUserInstance().updateNickName(ayx_Name, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
                LoginActivity.Ayx_Log_ERROR(code);
            }
        });
    }

    @Override
    public void ayxBackregdel(String mode) {
        // A waiting dialog is shown while cancelAccount runs.
        ShowDialogregdel showdialogregdel = new ShowDialogregdel();
        showdialogregdel.showEditDialog(UserInfoActivity.this,getString(R.string.regit_wait),"2");
        showdialogregdel.setayxOnregdel(UserInfoActivity.this);
        //调用api注销账号
        TuyaHomeSdk.getUserInstance().cancelAccount(new IResultCallback() {
            @Override
            public void onSuccess() {
                // On success the stored account name and password are blanked. LoginActivity is
                // then started with FLAG_ACTIVITY_CLEAR_TOP and this screen is finished.
                MyApp.ayxSaveData("ayx_user_name","");
                MyApp.ayxSaveData("ayx_user_password","");
                MyApp.ayxToast(getString(R.string.ayx_reg_right));
                Intent intent = new Intent(UserInfoActivity.this,LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                UserInfoActivity.this.finish();
            }
            @Override
            public void onError(String code, String error) {
                // On failure only the error code is logged; the user stays on this screen.
                LoginActivity.Ayx_Log_ERROR(code);
            }
        });

    }
}
