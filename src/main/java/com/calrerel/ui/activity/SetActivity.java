/*
 * Runs the settings screen: bookshelf sort order, a stored notification preference tied to the
 * system notification permission, clearing Glide's caches, a Bugly upgrade check and sign-out. Its
 * state is shared through the SharedPre keys "bookSort", "notification" and "isLogin" and the
 * MyApplication flags isReadHistory, isLogin and isNight. Choosing a sort order writes both the
 * key and the flag and posts a ShelfRefreshEvent on the default EventBus. onResume re-reads these
 * values each time the screen becomes visible, so a permission changed in system settings shows on
 * return.
 */
package com.calrerel.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.event.ShelfRefreshEvent;
import com.calrerel.utils.JudgeUtils;
import com.calrerel.utils.StatusBarUtil;
import com.calrerel.utils.ToastUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bumptech.glide.Glide;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton imageBtn_back;

    private TextView tv_sort, tv_sign_out;
    private Switch message_switch;
    private RelativeLayout sort_relative, message_relative, cache_relative, update_relative;

    private OptionsPickerView optionsPickerView;
    /**
     * The index order matters: picker index 0, "最近阅读", maps to bookSort true, and index 1, "更新时间",
     * maps to false.
     */
    private List<String> sortList = new ArrayList<String>() {
        {
            add("最近阅读");
            add("更新时间");
        }
    };
    /**
     * Refreshed in onResume with whether the system currently allows notifications.
     */
    private boolean isNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Seeds the preference from the system state only on the first visit. Afterwards only the
        // switch listener writes it.
        if (!SharedPre.getInstance().contains("notification")) {
            SharedPre.getInstance().putBoolean("notification", JudgeUtils.isNotification());
        }
        initView();
        setListener();
        initOptionsPickerView();
    }

    private void initView() {
        imageBtn_back = findViewById(R.id.set_imageBtn_back);
        sort_relative = findViewById(R.id.set_sort_relativeLayout);
        message_relative = findViewById(R.id.set_message_relativeLayout);
        cache_relative = findViewById(R.id.set_cache_relativeLayout);
        update_relative = findViewById(R.id.set_update_relativeLayout);
        tv_sort = findViewById(R.id.set_sort_tv);
        tv_sign_out = findViewById(R.id.set_sign_out);
        message_switch = findViewById(R.id.set_message_switch);
    }

    private void setListener() {
        imageBtn_back.setOnClickListener(this);
        sort_relative.setOnClickListener(this);
        message_relative.setOnClickListener(this);
        cache_relative.setOnClickListener(this);
        update_relative.setOnClickListener(this);
        tv_sign_out.setOnClickListener(this);
        // The switch cannot be toggled by touch. Its state changes only through onClick, onResume
        // and the dialog, and each real change is saved by the listener below.
        message_switch.setEnabled(false);
        message_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // CompoundButton calls this only when the checked state actually changes. So the
                // programmatic setChecked calls write the preference only when they flip the
                // switch.
                if (isChecked) {
                    SharedPre.getInstance().putBoolean("notification", true);
                } else {
                    SharedPre.getInstance().putBoolean("notification", false);
                }
            }
        });
    }

    private void initOptionsPickerView() {
        optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes sortList, so the label and the stored order come from the same
                // position.
                tv_sort.setText(sortList.get(options1));
                if (options1 == 0) {
                    //读取历史记录
                    SharedPre.getInstance().putBoolean("bookSort", true);
                    MyApplication.isReadHistory = true;
                    // Passes true to ShelfRefreshEvent; the same event is posted for either
                    // choice.
                    EventBus.getDefault().post(new ShelfRefreshEvent(true));
                } else if (options1 == 1) {
                    SharedPre.getInstance().putBoolean("bookSort", false);
                    MyApplication.isReadHistory = false;
                    EventBus.getDefault().post(new ShelfRefreshEvent(true));
                }
            }
        }).setOutSideColor(Color.TRANSPARENT) //设置外部遮罩颜色
                .setTitleBgColor(Color.parseColor("#e6e6e6"))
                .setBgColor(Color.WHITE)
                .setDividerColor(Color.GRAY)
                .setContentTextSize(16)
                .setTextColorCenter(Color.BLACK)
                .setCancelColor(Color.parseColor("#707070"))
                .setSubmitColor(Color.parseColor("#1296db"))
                .isRestoreItem(true)
                .build();
        // The picker always opens highlighting entry 0, whatever order is stored. The label itself
        // is set in onResume from MyApplication.isReadHistory.
        optionsPickerView.setPicker(sortList);
        optionsPickerView.setSelectOptions(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_imageBtn_back:
                finish();
                break;
            case R.id.set_sort_relativeLayout:
                optionsPickerView.show();
                break;
            case R.id.set_message_relativeLayout:
                // Three cases. With system notifications off, a false preference is first switched
                // on, then system settings open. With them on and the preference on, a confirm
                // dialog offers to turn it off. With them on and the preference off, the switch
                // turns on directly.
                if (!JudgeUtils.isNotification()) {
                    if (!SharedPre.getInstance().getBoolean("notification", false)) {
                        message_switch.setChecked(true);
                    }
                    JudgeUtils.goToNotificationSetting(SetActivity.this);
                } else {
                    if (SharedPre.getInstance().getBoolean("notification", false)) {
                        showSetDialog();
                    } else {
                        message_switch.setChecked(true);
                    }
                }
                break;
            case R.id.set_cache_relativeLayout:
                // The network cache is Glide's image cache: memory here, disk off the main thread.
                Glide.get(this).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(SetActivity.this).clearDiskCache();
                        // The toast is posted back to the UI thread only after the disk clear has
                        // returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(SetActivity.this, "网络缓存已清理");
                            }
                        });
                    }
                }).start();
                break;
            case R.id.set_update_relativeLayout:
                // An upgrade check runs only when Bugly holds upgrade info; otherwise the user is
                // told there is no newer version.
                if (Beta.getUpgradeInfo() != null) {
                    Beta.checkUpgrade();
                } else {
                    ToastUtils.showToast(this, "暂无更新版本");
                }
                break;
            case R.id.set_sign_out:
                // Sign-out clears both the in-memory flag and the stored "isLogin" value, but the
                // screen stays open.
                MyApplication.isLogin = false;
                SharedPre.getInstance().putBoolean("isLogin", false);
                ToastUtils.showToast(this, "已退出");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rewrites "bookSort" from the in-memory flag so the stored order matches it on every
        // resume.
        if (MyApplication.isReadHistory) {
            tv_sort.setText("最近阅读");
            SharedPre.getInstance().putBoolean("bookSort", true);
        } else {
            tv_sort.setText("更新时间");
            SharedPre.getInstance().putBoolean("bookSort", false);
        }
        isNotification = JudgeUtils.isNotification();
        // The switch shows checked only when the system allows notifications and the preference is
        // true. For example, with the system off and the preference true, the switch is unchecked;
        // if that flips it, the listener stores false.
        if (!isNotification) {
            message_switch.setChecked(false);
        } else if (!SharedPre.getInstance().getBoolean("notification", false)) {
            message_switch.setChecked(false);
        } else {
            message_switch.setChecked(true);
        }
        // Same dimming as the other screens: 0.6 in night mode, 1.0 otherwise.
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

    /**
     * Asks before turning notifications off. The positive button, labelled "取消", only dismisses.
     * The negative button, labelled "确定", unchecks the switch, which stores false.
     */
    private void showSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
        builder.setTitle("提示");
        builder.setMessage("关闭消息通知，您将收不到书籍更新通知");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                message_switch.setChecked(false);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is dismissed without animation so it does not outlive this activity's window.
        optionsPickerView.dismissImmediately();
    }
}
