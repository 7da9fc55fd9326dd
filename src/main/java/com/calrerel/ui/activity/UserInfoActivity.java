/*
 * Shows and edits the user's profile (avatar, nickname and sex). Values are shown first from
 * SharedPre and then refreshed from the server. onCreate wires the views, builds the sex picker
 * and calls getUserInfoModel. Picking a sex stores it and posts the profile through sendUserModel.
 * Tapping the avatar row checks the camera permission, then offers the album or the camera; both
 * paths end in the system crop activity writing head.jpg under Msgs.filePath, after which
 * sendImageModel uploads it and, on success, calls sendUserModel. The SharedPre keys "headImage",
 * "sex" and "account" are the state these requests read and write.
 */
package com.calrerel.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.user.UserInfo;
import com.calrerel.model.user.UserInfoMsgResult;
import com.calrerel.model.user.UserMsgResult;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnClickListener lets one onClick handle the back, avatar and sex rows, told apart
 * by view id.
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btn_back;//返回键
    private CircleImageView iv_head;//头像
    private EditText et_name;//昵称
    private TextView tv_sex;//性别
    /**
     * Row containers; their clicks reach onClick.
     */
    private RelativeLayout head_relative, name_relative, sex_relative;
    /**
     * Single-column picker over sexList, built in initOptionsPickerView and dismissed in
     * onDestroy.
     */
    private OptionsPickerView optionsPickerView;
    /**
     * Positions 0 and 1 are what the picker reports in options1 and what initOptionsPickerView
     * preselects; SharedPre stores the string itself, not the index.
     */
    private List<String> sexList = new ArrayList<String>() {
        {
            add(0, "男");
            add(1, "女");
        }
    };
    /**
     * Crop target; startBigPhotoZoom reassigns it to head.jpg under Msgs.filePath, and the
     * REQUEST_BIG_IMAGE_CUTTING branch reloads the avatar from it.
     */
    private File file;
    /**
     * Order matters: showDialogCustom maps which==0 to the album and which==1 to the camera.
     */
    private String[] mCustomItems = {"本地相册", "相机拍照"};
    /**
     * Server-relative avatar path; Glide loads it as Msgs.BANNER_IMAGE + imageUrl.
     */
    private String imageUrl="";
    /**
     * These codes are matched in onActivityResult, and only results with RESULT_OK are acted on.
     */
    private static final int REQUEST_IMAGE_GET = 0;//请求码，启动系统相册的Intent
    private static final int REQUEST_IMAGE_CAPTURE = 1;//请求码，打开相机的Intent
    private static final int REQUEST_SMALL_IMAGE_CUTTING = 2;//请求码，裁切图片
    private static final int REQUEST_BIG_IMAGE_CUTTING = 3;//请求码，裁切图片
    /**
     * The camera writes to this name in the external storage root, and the REQUEST_IMAGE_CAPTURE
     * branch rebuilds the same path to crop it.
     */
    private static final String IMAGE_FILE_NAME = "icon.jpg";//头像名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        com.gyf.immersionbar.ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();

        // Order is needed: initView fills the fields that setView and setListener dereference, and
        // setView sets tv_sex before initOptionsPickerView reads it to choose the preselected row.
        initData();
        initView();//初始化控件
        setView();
        setListener();//设置监听
        initOptionsPickerView();
        getUserInfoModel();
    }

    private void initData() {
        // Cached value shown until getUserInfoModel or sendImageModel replaces it.
        imageUrl = SharedPre.getInstance().getString("headImage");
    }

    private void initView() {
        btn_back = findViewById(R.id.userInfo_imageBtn_back);
        iv_head = findViewById(R.id.userInfo_head_iv);
        et_name = findViewById(R.id.userInfo_name_et);
        tv_sex = findViewById(R.id.userInfo_sex_tv);
        head_relative = findViewById(R.id.userInfo_head_relativeLayout);
        name_relative = findViewById(R.id.userInfo_name_relativeLayout);
        sex_relative = findViewById(R.id.userInfo_sex_relativeLayout);
    }

    /**
     * 设置数据
     */
    private void setView() {
        et_name.setText(SharedPre.getInstance().getString("userName"));
        tv_sex.setText(SharedPre.getInstance().getString("sex"));

        // Local copy written by the crop step. Memory and disk caches are skipped so that a
        // head.jpg rewritten at the same path is not served stale.
        file=new File(Msgs.filePath + "/head.jpg");
        if (file.exists()) {
            Glide.with(this).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.user_head).into(iv_head);
        }else{
            Glide.with(this).load(R.drawable.user_head).into(iv_head);
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        btn_back.setOnClickListener(this);
        head_relative.setOnClickListener(this);
        name_relative.setOnClickListener(this);
        sex_relative.setOnClickListener(this);
        // Returning false leaves the touch to the EditText, so focus and editing still work after
        // the cursor is shown.
        et_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //监听姓名输入框的点击操作，当点击时，显示光标
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    et_name.setCursorVisible(true);
                }
                return false;
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //监听输入框中的文字改变，将改变后的内容保存到SharedPre中
                String name = et_name.getText().toString();
                // Every keystroke writes through to SharedPre, and an empty field stores an empty
                // string. sendUserModel reads "account" for its name field, so this value is not
                // posted from here.
                if (name!=null&&!name.equals("")){
                    SharedPre.getInstance().putString("userName",name);
                } else {
                    SharedPre.getInstance().putString("userName", "");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initOptionsPickerView() {
        //条件选择器初始化
        optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_sex.setText(sexList.get(options1));
                // Stored before sendUserModel because that method reads "sex" back from SharedPre
                // rather than taking it as an argument.
                SharedPre.getInstance().putString("sex",sexList.get(options1));
                sendUserModel();
            }
        }).setOutSideColor(Color.TRANSPARENT) //设置外部遮罩颜色为透明
                .setTitleBgColor(Color.parseColor("#e6e6e6"))//标题栏背景色
                .setBgColor(Color.WHITE)
                .setDividerColor(Color.GRAY)
                .setContentTextSize(16)
                .setTextColorCenter(Color.BLACK)
                .setCancelColor(Color.parseColor("#707070"))//取消按钮颜色
                .setSubmitColor(Color.parseColor("#1296db"))//确定按钮颜色
                .isRestoreItem(true)//是否还原选项，滑动选择器，在重新打开后，选择的还是原来的位置，还是切换回首位不变。
                .build();

        optionsPickerView.setPicker(sexList);//添加第一层数据
        // Any text other than sexList's first entry preselects index 1.
        if(tv_sex.getText().toString().equals("男")){
            optionsPickerView.setSelectOptions(0);
        }else {
            optionsPickerView.setSelectOptions(1);
        }
    }

    /**
     * The name row is registered but has no case, so a tap on it passes through the switch with no
     * effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userInfo_imageBtn_back://返回键
                UserInfoActivity.this.finish();
                break;
            case R.id.userInfo_head_relativeLayout://头像
                // Both the album and camera choices are behind this check, so even picking from
                // the album needs the camera permission first; without it, the dialog opens only
                // after the request grants it.
                if (!XXPermissions.isHasPermission(this, Manifest.permission.CAMERA)) {
                    initPermissions();
                } else {
                    showDialogCustom();
                }
                break;
            case R.id.userInfo_sex_relativeLayout://性别
                optionsPickerView.show();
                break;
        }
    }

    //初始化相机权限
    private void initPermissions() {
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            showDialogCustom();
                        } else {
                            ToastUtils.showToast(UserInfoActivity.this, "权限未正常授予，请在手机中设置");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // Only a denial flagged never shows the toast; a plain denial returns
                        // silently and the user can tap again.
                        if (never) {
                            ToastUtils.showToast(UserInfoActivity.this, "权限未正常授予，请在手机中设置");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-evaluated on every resume, so a night-mode change made elsewhere applies on return,
        // dimming with 0.6 instead of 1.0.
        if (MyApplication.isNight) {
            StatusBarUtil.setBackground(this, 0.6f);
        } else {
            StatusBarUtil.setBackground(this, 1.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //自定义对话框
    private void showDialogCustom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择获取路径:");
        // Any which value other than 0 or 1 does nothing.
        builder.setItems(mCustomItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    toLocal();
                } else if (which == 1) {
                    useCamera();
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving head.jpg and the avatar as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_GET://相册
                    // A null result intent makes data.getData() throw; the catch turns that into a
                    // logged no-op.
                    try {
                        //用户点击了从相册获取按钮
                        startBigPhotoZoom(data.getData());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_IMAGE_CAPTURE://相机
                    // The camera wrote to the EXTRA_OUTPUT path chosen in useCamera, so the result
                    // intent is not read; this path must stay identical to that one.
                    startBigPhotoZoom(new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME));
                    break;
                case REQUEST_SMALL_IMAGE_CUTTING:
                    // setPicToView saves and shows a bitmap carried in the result's "data" extra.
                    if (data != null) {
                        setPicToView(data);
                    }
                    break;
                case REQUEST_BIG_IMAGE_CUTTING:
                    // The crop has written head.jpg by now; sendImageModel uploads it, and the
                    // same file is reloaded without caches so the new picture shows although its
                    // path is unchanged.
                    sendImageModel();
                    Glide.with(this).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.user_head).into(iv_head);
                    break;
            }
        }
    }

    //打开相机
    private void useCamera() {
        //用户点击了从照相机获取
        Intent intentFromCapture = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
            Uri uri = FileProvider.getUriForFile(UserInfoActivity.this, "com.calrerel.fileProvider", file);
            intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
            Uri uri = Uri.fromFile(file);
            intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intentFromCapture, REQUEST_IMAGE_CAPTURE);

    }

    //打开相册
    private void toLocal() {
        // resolveActivity returns null when no app handles an image pick, and starting the intent
        // then would throw, so a toast is shown instead.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        //setType设置数据参数以传递到所选组件
        openAlbumIntent.setType("image/*");
        //用于判断系统中是否存在可以启动的相册
        if (openAlbumIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(openAlbumIntent, REQUEST_IMAGE_GET);
        } else {
            ToastUtils.showToast(UserInfoActivity.this, "未找到图片查看器");
        }
    }


    /**
     * 大图切割
     */
    public void startBigPhotoZoom(File f) {
        // Stays null when external storage is not mounted; the crop is then still started, but
        // with a null EXTRA_OUTPUT.
        Uri imageUriDrop = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File wallpaperDirectory = new File(Msgs.filePath);
            //若指定文件夹不存在，创建此文件夹
            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }
            // Reassigns the field so that onActivityResult reloads exactly this file after the
            // crop.
            file = new File(wallpaperDirectory, "head.jpg");
            imageUriDrop = Uri.fromFile(file);
        }

        // 调用系统裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // getImageContentUri looks up or registers the camera file in MediaStore and returns its
        // content Uri, or null when the file is absent.
        intent.setDataAndType(getImageContentUri(this, f), "image/*");
        //开启临时权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Crop extras: 1:1 aspect, 500x500 output, JPEG written to EXTRA_OUTPUT. Because
        // return-data is false, no bitmap comes back in the intent and the result is read from the
        // file.
        intent.putExtra("crop", "true");
        // 横比例
        intent.putExtra("aspectX", 1);
        // 纵比例
        intent.putExtra("aspectY", 1);
        // 裁剪的输出尺寸
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // 图片输出的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriDrop);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_BIG_IMAGE_CUTTING);//裁剪后的图片写入上面的输出Uri
    }

    /**
     * 大图切割
     */
    public void startBigPhotoZoom(Uri f) {
        // Same as the File overload, except the source is already a Uri (the album result), so no
        // MediaStore lookup is done.
        Uri imageUriDrop = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File wallpaperDirectory = new File(Msgs.filePath);
            //若指定文件夹不存在，创建此文件夹
            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }
            file = new File(wallpaperDirectory, "head.jpg");
            imageUriDrop = Uri.fromFile(file);
        }

        // 调用系统裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(f, "image/*");
        //开启临时权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        intent.putExtra("crop", "true");
        // 横比例
        intent.putExtra("aspectX", 1);
        // 纵比例
        intent.putExtra("aspectY", 1);
        // 裁剪的输出尺寸
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // 图片输出的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriDrop);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_BIG_IMAGE_CUTTING);//裁剪后的图片写入上面的输出Uri
    }

    /**
     * 适应 >=7.0版本 的Uri
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        // A false moveToFirst means no matching row; both branches close the cursor before
        // returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no row but an existing file, the file is inserted into MediaStore and the new
            // row's Uri returned. A missing file returns null, which is passed on to
            // setDataAndType.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 保存图片后 回显图片
     */
    private void setPicToView(Intent picdata) {
        // Expects the bitmap under the "data" extra; nothing happens when there are no extras.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap head = extras.getParcelable("data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                File wallpaperDirectory = new File(Msgs.filePath);
                //若指定文件夹不存在，创建此文件夹
                if (!wallpaperDirectory.exists()) {
                    wallpaperDirectory.mkdirs();
                }
                File file = new File(wallpaperDirectory, "head.jpg");
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting. The stream is closed here and again
                    // in finally, and the second close covers the path where an exception was
                    // thrown.
                    head.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // The bitmap is shown even when storage was not mounted or the write failed.
            iv_head.setImageBitmap(head);
        }
    }

    //获取用户数据
    private void getUserInfoModel() {
        // Without the network flag only a failure toast appears, and the cached SharedPre values
        // stay on screen.
        if (MyApplication.isNet) {
            final Gson json = new Gson();
            try {
                // The stored "account" value is sent as the "tel" form field to
                // Msgs.NOVEL_USERINFO.
                new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String responseResult) throws UnknownHostException, JsonSyntaxException {
                        // Starts from a default instance; if parsing throws, this instance stays
                        // and its state is checked instead.
                        UserInfoMsgResult data = new UserInfoMsgResult();
                        try {
                            data = json.fromJson(responseResult, UserInfoMsgResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only state 200 with non-null data changes anything. Every other outcome,
                        // and the timeout, connection and unknown callbacks, leaves the screen
                        // unchanged.
                        if (data.getState() == 200) {
                            final UserInfo userInfo = data.getData();
                            if (userInfo != null) {
                                // Saved before the UI update so that a later sendUserModel posts
                                // the server's current image path.
                                imageUrl = userInfo.getImg();
                                SharedPre.getInstance().putString("headImage", imageUrl);
                                //在主线程中处理界面更新
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(UserInfoActivity.this).load(Msgs.BANNER_IMAGE + imageUrl).
                                                error(R.drawable.user_head).into(iv_head);
                                        tv_sex.setText(userInfo.getSex());
                                        // Overwrites "account" with the server's name field; the
                                        // same key is sent as "tel" by this request and as "name"
                                        // by sendUserModel.
                                        SharedPre.getInstance().putString("account", userInfo.getName());
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void timeoutException() {
                    }

                    @Override
                    public void connectError() {
                    }

                    @Override
                    public void unKnown() {
                    }
                }).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_USERINFO, "tel", SharedPre.getInstance().getString("account"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, "获取数据失败");
        }
    }

    /**
     * Uploads head.jpg as multipart field "image" with type "jpg" and name "head". Unlike the
     * other two requests, it does not check MyApplication.isNet first.
     */
    private void sendImageModel() {
        File file = new File(Msgs.filePath + "/head.jpg");
        final Gson json = new Gson();
        try {
            new HttpClient(new HTTPResponseHandler() {
                @Override
                public void handleResult(String responseResult) throws UnknownHostException, JsonSyntaxException {
                    UserMsgResult data = new UserMsgResult();
                    try {
                        data = json.fromJson(responseResult, UserMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On 200, the response data is the stored image path; it is saved under
                    // "headImage" before sendUserModel posts it, so the profile update runs only
                    // after a successful upload.
                    if (data.getState() == 200) {
                        imageUrl = data.getData();
                        SharedPre.getInstance().putString("headImage", imageUrl);
                        sendUserModel();
                    }
                }

                @Override
                public void timeoutException() {
                }

                @Override
                public void connectError() {
                }

                @Override
                public void unKnown() {
                }
            }).postImage(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.HEAD_IMAGE, "image", file, "type", "jpg", "name", "head");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送数据
    private void sendUserModel() {
        // Posts img, sex and name read from SharedPre ("headImage", "sex", "account"), so callers
        // must store new values before calling, as the picker listener and sendImageModel do.
        if (MyApplication.isNet) {
            final Gson json = new Gson();
            try {
                new HttpClient(new HTTPResponseHandler() {
                    @Override
                    public void handleResult(String responseResult) throws UnknownHostException, JsonSyntaxException {
                        UserMsgResult data = new UserMsgResult();
                        try {
                            data = json.fromJson(responseResult, UserMsgResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any non-200 state, and each of the error callbacks below, shows the same
                        // failure toast.
                        if (data.getState() == 200) {
                            ToastUtils.showToast(UserInfoActivity.this, "修改数据成功");
                        } else {
                            ToastUtils.showToast(UserInfoActivity.this, "修改数据失败");
                        }
                    }

                    @Override
                    public void timeoutException() {
                        ToastUtils.showToast(UserInfoActivity.this, "修改数据失败");
                    }

                    @Override
                    public void connectError() {
                        ToastUtils.showToast(UserInfoActivity.this, "修改数据失败");
                    }

                    @Override
                    public void unKnown() {
                        ToastUtils.showToast(UserInfoActivity.this, "修改数据失败");
                    }
                }).okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_UPDATE_USERINFO, "img", SharedPre.getInstance().getString("headImage"),
                        "sex", SharedPre.getInstance().getString("sex"), "name", SharedPre.getInstance().getString("account"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, "修改数据失败");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is always built in onCreate, so it is non-null by the time the activity is
        // destroyed.
        optionsPickerView.dismissImmediately();
    }
}
