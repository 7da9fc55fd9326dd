/*
 * Scans external storage on a background thread for non-empty files, lists them as local books,
 * and lets the user filter them by name, select some or all, and save the selection to the
 * bookshelf table. After saving, it posts a shelf refresh event and closes. onCreate settles the
 * storage permission, then builds the adapter and views, and searchLocal starts the one scan
 * thread once storage access is known. The thread collects books in scanModels, and showScanResult
 * copies them on the UI thread into localModels (the full scan) and bookModels (the list currently
 * shown). Selection is kept in selectMaps, keyed by position in bookModels; sumItem counts the
 * selected books and isSelect gates the add action.
 */
package com.calrerel.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.BookMarkDB_Table;
import com.calrerel.db.BookShelfDB;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.adapter.local.LocalAdapter;
import com.calrerel.utils.FileUtils;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LocalActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton imageBtn_back;        //返回按钮
    private EditText et_input;                //输入框
    private ImageView iv_delete;              //删除文本
    private TextView tv_title;                //标题文本
    private ImageView iv_load;                //加载图标
    private TextView tv_all;                  //全选
    private LinearLayout all_linear;          //全选 点击区域
    private LinearLayout into_linear;         //添加到书架 点击区域
    private TextView tv_count;                //添加到书架 书数量
    private RecyclerView recyclerView;        //列表
    private LinearLayoutManager linearLayoutManager;
    private LocalAdapter localAdapter;        //适配器

    //查找列表线程
    private Thread searchThread = new Thread(new Runnable() {
        // Runs off the UI thread and touches no views directly; every UI update goes through
        // showScanResult, which posts to the UI thread.
        @Override
        public void run() {
            //清空原始数据
            FileUtils.fileList.clear();
            //查询SD卡路径
            File rootFile = new File(Environment.getExternalStorageDirectory() + "");
            // Any exception from listing the root or walking it is only printed, and the scan
            // still goes on to check FileUtils.fileList.
            try {
                //查询所有目录
                File[] files = rootFile.listFiles();
                //获取指定文件
                FileUtils.getFile(files);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // FileUtils.fileList is a static list that was cleared above, so only files found by
            // this scan are counted; if it is empty, the title shows the failure text.
            if (FileUtils.fileList != null && FileUtils.fileList.size() > 0){
                try {
                    // Files of zero length are skipped; each other file becomes a BookModel marked
                    // local, with its name, path, modified time and size as formatted by
                    // FileUtils.
                    for (File file : FileUtils.fileList){
                        //排除0字节的文件
                        if (file.length() != 0){
                            //创建书籍情况
                            BookModel bookModel = new BookModel();
                            bookModel.setLocalName(file.getName());
                            bookModel.setLocal(true);
                            bookModel.setLocalUrl(file.getPath());
                            bookModel.setLasttime(FileUtils.getModifiedTime(file));
                            bookModel.setLocalSize(FileUtils.getFileSize(file.length()));

                            //添加进数据源; showScanResult moves them into the lists on the main thread
                            scanModels.add(bookModel);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showScanResult(false);
                }
                showScanResult(true);
            }else {
                showScanResult(false);
            }
        }
    });

    /**
     * Read by searchLocal, from initView during onCreate and from the request callback when the
     * grant arrives.
     */
    private boolean isStorage = false;   //是否有文件权限

    //录入标记
    private boolean isSelect = false;
    private boolean isAll = false;
    /**
     * The count shown in tv_count; setCount resets it to 0 whenever it is given a value of zero or
     * less.
     */
    private int sumItem = 0;
    /**
     * Keys are positions in bookModels, and setBookShelf reads books by these keys, so the map is
     * cleared whenever the shown list changes.
     */
    private Map<Integer,Boolean> selectMaps = new HashMap<>();

    //书籍数据源
    private List<BookModel> scanModels = new ArrayList<>();   //扫描线程找到的书籍
    private List<BookModel> localModels = new ArrayList<>();  //本地扫描到的书籍
    /**
     * Handed to the adapter; searchUserInput clears and refills this list in place, while the
     * delete button replaces it with a copy of localModels.
     */
    private List<BookModel> bookModels = new ArrayList<>();   //搜索到的书籍

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);

        //兼容沉浸式状态栏
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init();

        //动态申请文件权限
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)){
            // The request is skipped only when both storage and phone state are already granted;
            // otherwise initPermissions asks for the storage group alone.
            if (XXPermissions.isHasPermission(this, Permission.READ_PHONE_STATE)){
                //已有权限
                isStorage = true;
            }else initPermissions();
        }else initPermissions();

        // initData must run before initView, which attaches the layout manager and adapter it
        // creates, and setListener needs the views found by initView.
        initData();
        initView();
        setListener();
    }

    /**
     * 动态权限申请
     */
    private void initPermissions() {
        // The result arrives later through the callback: a full grant sets isStorage and starts
        // the scan, and a partial grant shows the dialog, which closes the activity when
        // dismissed.
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all){
                            isStorage = true;
                            searchLocal();
                        }else {
                            isStorage = false;
                            setDialog();
                            ToastUtils.showToast(LocalActivity.this, "权限未正常授予，请在手机中设置");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // Only a permanent denial is handled here; in either denial case isStorage
                        // stays false, so the scan never starts.
                        if (never){
                            isStorage = false;
                            ToastUtils.showToast(LocalActivity.this, "权限未正常授予，请在手机中设置");
                        }
                    }
                });
    }

    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        // The adapter starts with the same list object as bookModels; later changes are passed to
        // it through setData.
        localAdapter = new LocalAdapter(this, bookModels);
    }

    private void initView() {
        imageBtn_back = findViewById(R.id.local_back);
        et_input = findViewById(R.id.local_et_input);
        iv_delete = findViewById(R.id.local_iv_delete);
        tv_title = findViewById(R.id.local_title_tv);
        iv_load = findViewById(R.id.local_load_iv);
        tv_all = findViewById(R.id.local_all);
        all_linear = findViewById(R.id.local_all_linearLayout);
        into_linear = findViewById(R.id.local_into_bookShelf_linearLayout);
        tv_count = findViewById(R.id.local_count_tv);
        recyclerView = findViewById(R.id.local_recyclerView);

        // The adapter is attached before the scan starts so the results posted by showScanResult land in
        // a list already shown.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(localAdapter);

        // Starts the scan only if permission was already held; otherwise the permission callback
        // starts it.
        searchLocal();
    }

    private void setListener() {
        imageBtn_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        all_linear.setOnClickListener(this);
        into_linear.setOnClickListener(this);

        //软键盘的监听
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because filtering already runs on every
                // text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    //关闭软键盘
                    ToastUtils.closeInput(LocalActivity.this, et_input);

                    return true;
                }
                return false;
            }
        });

        //EditText数据的监听
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //是否显示删除按钮
                if (count > 0){
                    // count is the number of characters just inserted, not the text length, so the
                    // button shows after typing and hides after a deletion.
                    iv_delete.setVisibility(View.VISIBLE);
                }else {
                    iv_delete.setVisibility(View.GONE);
                }

                //取消选中 添加到书架样式
                isSelect = false;
                // Filtering changes which book sits at each position, so the old selection is
                // dropped; setCount(0) also resets sumItem and isSelect.
                selectMaps.clear();
                setCount(0);

                //搜索本地图书
                String input = et_input.getText().toString();
                if (!input.equals("") || input != null){
                    // Empty input matches every book, because String.contains with an empty string
                    // is true.
                    searchUserInput(input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        //复选框的监听
        localAdapter.setOnCheckBoxListener(new LocalAdapter.OnCheckBoxListener() {
            @Override
            public void onCheckListener(int position, boolean isSelect) {
                // This isSelect is the callback parameter and shadows the field of the same name.
                if (isSelect){
                    //单选多选模式
                    if (!isAll){
                        // In select-all mode sumItem already equals the list size, so a check
                        // there does not add to it. Example: with 5 books all selected, unchecking
                        // one leaves select-all mode with sumItem at 4, and checking it again
                        // brings it to 5.
                        sumItem += 1;
                    }
                    setCount(sumItem);

                    //记录选中条目
                    if (!selectMaps.containsKey(position)){
                        selectMaps.put(position, true);
                    }
                }else {
                    //取消全选标记
                    isAll = false;

                    sumItem -= 1;
                    setCount(sumItem);

                    //去除条目记录
                    if (selectMaps.containsKey(position)){
                        selectMaps.remove(position);
                    }
                }
            }

            @Override
            public void onAll(int position) {
                //选择哪些条目
                if (!selectMaps.containsKey(position)){
                    selectMaps.put(position, true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.local_back:  //返回按钮点击
                finish();
                break;

            case R.id.local_iv_delete:  //删除按钮点击
                et_input.setText("");
                // setText("") has already fired the watcher, which cleared the selection and
                // refilled bookModels with every book; a fresh copy is made so later in-place
                // filtering never touches localModels.
                bookModels = new ArrayList<>(localModels);
                localAdapter.setData(bookModels);
                localAdapter.notifyDataSetChanged();

                //关闭软键盘
                ToastUtils.closeInput(LocalActivity.this, et_input);
                break;

            case R.id.local_all_linearLayout:  //全选点击
                if (!isAll){
                    tv_all.setText("取消");
                    isAll = true;

                    //清空原本标记关系
                    selectMaps.clear();
                    // Every shown book is recorded, not only the rows the adapter binds.
                    for (int i = 0; i < bookModels.size(); i++) selectMaps.put(i, true);

                    localAdapter.setAll(true);
                    localAdapter.notifyDataSetChanged();

                    sumItem = bookModels.size();
                    setCount(sumItem);
                }else {
                    tv_all.setText("全选");
                    isAll = false;

                    localAdapter.setAll(false);
                    localAdapter.notifyDataSetChanged();

                    // setCount(0) also resets sumItem to 0 and clears isSelect on the UI thread.
                    setCount(0);
                    //清空原本标记关系
                    selectMaps.clear();
                }
                break;

            case R.id.local_into_bookShelf_linearLayout:  //添加到书架点击
                // isSelect becomes true only when setCount receives a positive number, so a tap
                // with nothing selected does nothing.
                if (!isSelect) return;

                //添加到书架
                setBookShelf();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);

        //设置状态栏
        if (MyApplication.isNight){
            StatusBarUtil.setBackground(this, 0.6f);
        }else StatusBarUtil.setBackground(this, 1f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 添加到书架数量修改
     */
    private void setCount(final int sum){
        // runOnUiThread runs at once when the caller is already on the UI thread and posts
        // otherwise, so the checkbox callbacks see sumItem reset before they return.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sum <= 0){
                    sumItem = 0;
                    isSelect = false;
                    tv_count.setText(sum+"");
                }else {
                    isSelect = true;
                    tv_count.setText(sum+"");
                }
            }
        });
    }

    /**
     * 权限不足提示，关闭后退出页面
     */
    private void setDialog() {
        // The dismiss listener fires for the button and for any other way of closing the dialog,
        // so every path out of it finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限不足")
                .setMessage("需要存储权限，请在设置中给予权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        //监听
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        //显示
        builder.show();
    }

    /**
     * 启动查找本地列表线程
     */
    private void searchLocal() {
        // searchThread is one Thread object created with the activity, and a Thread can be started
        // only once, so a second call (a grant answered at once during onCreate, then initView)
        // does nothing.
        if (!isStorage || searchThread.getState() != Thread.State.NEW) return;
        // The guard above makes this line run at most once for the life of the activity.
        searchThread.start();
    }

    /**
     * 使用用户输入进行搜索
     */
    private void searchUserInput(String input) {
        // When the scan found nothing this does nothing, and the shown list stays as it is.
        if (localModels.size() > 0){
            bookModels.clear();
            for (BookModel bookModel : localModels){
                // Matching is a case-sensitive substring test on the file name.
                if (bookModel.getLocalName().contains(input)){
                    bookModels.add(bookModel);
                }
            }

            // setData receives the same list object that was just refilled, and
            // notifyDataSetChanged redraws every row.
            localAdapter.setData(bookModels);
            localAdapter.notifyDataSetChanged();
        }
    }

    private void showScanResult(final boolean success){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success){
                    // Results are appended to both lists; the scan runs only once, and
                    // searchUserInput leaves bookModels untouched while localModels is empty, so
                    // both lists are still empty here.
                    localModels.addAll(scanModels);
                    bookModels.addAll(scanModels);
                    iv_load.setVisibility(View.GONE);
                    tv_title.setText("扫描成功");
                    localAdapter.setData(bookModels);
                    localAdapter.notifyDataSetChanged();
                }else {
                    iv_load.setVisibility(View.GONE);
                    tv_title.setText("扫描失败");
                }
            }
        });
    }

    /**
     * 添加到书架
     */
    private void setBookShelf() {
        //查询书架上的所有数据
        MyApplication.bookShelf_db = new Select().from(BookShelfDB.class).queryList();

        // Each key indexes bookModels, so the selection must describe the list currently shown;
        // the order in which books are saved follows the HashMap, not the screen.
        for (Map.Entry<Integer, Boolean> item : selectMaps.entrySet()){
            BookModel bookModel = bookModels.get(item.getKey());

            //是否存在书架数据库
            if (MyApplication.bookShelf_db.size() > 0){
                // A shelf row counts as the same book only if it is local and has the same path;
                // such a row is deleted before the new row is written.
                boolean isOnShelf = false;

                //若存在，删除重复数据
                for (BookShelfDB bookShelfDB : MyApplication.bookShelf_db){
                    //是本地图书
                    if (bookShelfDB.isLocal()){
                        if (bookShelfDB.getLocalUrl().equals(bookModel.getLocalUrl())){
                            isOnShelf = true;
                        }
                    }
                }
                if (isOnShelf){
                    //删除已有数据
                    SQLite.delete(BookShelfDB.class).where(BookMarkDB_Table.localUrl.eq(bookModel.getLocalUrl())).execute();
                }

                //添加到书架
                BookShelfDB bookShelfDB = new BookShelfDB();
                bookShelfDB.setLocal(true);
                bookShelfDB.setLocalName(bookModel.getLocalName());
                bookShelfDB.setLastTime(bookModel.getLasttime());
                bookShelfDB.setLocalSize(bookModel.getLocalSize());
                bookShelfDB.setLocalUrl(bookModel.getLocalUrl());
                // Both branches write the same five fields; this branch is used when the shelf
                // already has rows, the other when it is empty.
                bookShelfDB.save();
            }else {
                //添加到书架
                BookShelfDB bookShelfDB = new BookShelfDB();
                bookShelfDB.setLocal(true);
                bookShelfDB.setLocalName(bookModel.getLocalName());
                bookShelfDB.setLastTime(bookModel.getLasttime());
                bookShelfDB.setLocalSize(bookModel.getLocalSize());
                bookShelfDB.setLocalUrl(bookModel.getLocalUrl());
                bookShelfDB.save();
            }
        }

        //刷新书架
        EventBus.getDefault().post(new ShelfRefreshEvent(true));
        // The activity closes right after the refresh event is posted, so the shelf screen reloads
        // with the new rows.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The scan thread is interrupted and its reference dropped only if it is still running; a
        // finished or never-started thread is left in place.
        if (searchThread != null){
            if (searchThread.isAlive()){
                searchThread.interrupt();
                searchThread = null;
            }
        }
    }
}
