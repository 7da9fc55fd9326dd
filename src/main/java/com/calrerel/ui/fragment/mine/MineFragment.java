/*
 * Builds the profile tab: a header showing the login state, rows that open history, cache,
 * settings, login or user info, feedback and share screens, and a night-mode switch. onCreate
 * copies the stored night setting into MyApplication.isNight, onCreateView binds the rows and
 * listeners, and onResume redraws the avatar, name and switch from the global login and night
 * flags. The switch listener updates the global flag, the stored setting and the status bar
 * together, and tapping the night row only flips the switch to trigger it.
 */
package com.calrerel.ui.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.common.SharedPre;
import com.calrerel.http.Msgs;
import com.calrerel.ui.activity.CacheSetActivity;
import com.calrerel.ui.activity.LoginActivity;
import com.calrerel.ui.activity.ReadHistoryActivity;
import com.calrerel.ui.activity.SetActivity;
import com.calrerel.ui.activity.UserInfoActivity;
import com.calrerel.ui.dialog.FeedBackDialogFragment;
import com.calrerel.ui.dialog.MineShareDialogFragment;
import com.calrerel.utils.StatusBarUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class MineFragment extends Fragment implements View.OnClickListener{
    private CircleImageView image_head;
    private TextView tv_head;
    private TextView tv_night;
    /**
     * Checked means night mode; onResume and the night row set it from MyApplication.isNight.
     */
    private Switch aSwitch;
    private RelativeLayout to_login;
    private RelativeLayout to_history;
    private RelativeLayout to_cache;
    private RelativeLayout to_night;
    private RelativeLayout to_share;
    private RelativeLayout to_set;
    private RelativeLayout to_feedback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Syncs the global flag from the stored setting before onResume reads it to set the
        // switch.
        MyApplication.isNight = ReadSettingManager.getInstance().isNightMode();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine,container,false);

        image_head = view.findViewById(R.id.mine_user_head_image);

        tv_head = view.findViewById(R.id.mine_user_head_tv);

        tv_night = view.findViewById(R.id.mine_to_night_tv);

        aSwitch = view.findViewById(R.id.mine_to_night_switch);

        to_login = view.findViewById(R.id.mine_to_login);

        to_history = view.findViewById(R.id.mine_to_history);

        to_cache = view.findViewById(R.id.mine_to_cache);

        to_share = view.findViewById(R.id.mine_to_share);

        to_feedback = view.findViewById(R.id.mine_to_feedback);

        to_night = view.findViewById(R.id.mine_to_night);

        to_set = view.findViewById(R.id.mine_to_set);

        // The header text set here is replaced on every onResume; for a logged-in user setView
        // only makes sure the userName key exists.
        setView();

        setListener();

        return view;
    }

    private void setView() {
        if(!MyApplication.isLogin){
            tv_head.setText("点击登录");
        }else {
            // Stores an empty userName when none is saved, so onResume's getString shows an empty
            // name rather than reading a missing key.
            if (!SharedPre.getInstance().contains("userName")) {
                SharedPre.getInstance().putString("userName", "");
            }
        }
    }

    private void setListener() {
        to_login.setOnClickListener(this);
        to_history.setOnClickListener(this);
        to_cache.setOnClickListener(this);
        to_share.setOnClickListener(this);
        to_feedback.setOnClickListener(this);
        to_set.setOnClickListener(this);
        to_night.setOnClickListener(this);
        // Updates the global flag, the stored setting and the status bar background together (0.6
        // at night, 1.0 by day). The label names the mode the switch would change to.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked also fires this listener when it changes the state, so onResume and
                // the night row both go through here.
                if(isChecked){
                    tv_night.setText("日间模式");
                    MyApplication.isNight = true;
                    ReadSettingManager.getInstance().setNightMode(true);
                    StatusBarUtil.setBackground(getActivity(),0.6f);
                }else {
                    tv_night.setText("夜间模式");
                    MyApplication.isNight = false;
                    ReadSettingManager.getInstance().setNightMode(false);
                    StatusBarUtil.setBackground(getActivity(),1.0f);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_to_cache:{
                Intent intent = new Intent(getActivity(), CacheSetActivity.class);
                getActivity().startActivity(intent);
            }
                break;
            case R.id.mine_to_feedback:
                // The shared feedBackType is set to 0 just before the dialog is shown, so it holds
                // that value when the dialog starts.
                MyApplication.feedBackType = 0;
                new FeedBackDialogFragment().show(getFragmentManager(),"FeedBackDialogFragment");
                break;
            case R.id.mine_to_history:{
                Intent intent = new Intent(getActivity(), ReadHistoryActivity.class);
                getActivity().startActivity(intent);
            }
                break;
            case R.id.mine_to_login:{
                // The target is chosen from the login flag at tap time: LoginActivity when logged
                // out, UserInfoActivity when logged in.
                if(!MyApplication.isLogin){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    getActivity().startActivity(intent);
                }
            }
                break;
            case R.id.mine_to_night:
                // The switch is set to the opposite of the global flag; its change listener then
                // updates the flag, the setting and the status bar. If the switch already shows
                // that value, no listener call happens.
                if(MyApplication.isNight){
                    aSwitch.setChecked(false);
                }else {
                    aSwitch.setChecked(true);
                }
                break;
            case R.id.mine_to_set:{
                Intent intent = new Intent(getActivity(), SetActivity.class);
                getActivity().startActivity(intent);
            }
                break;
            case R.id.mine_to_share:
                MineShareDialogFragment.getInstance().show(getFragmentManager(),"MineShareDialogFragment");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());

        if(MyApplication.isLogin){
            // The avatar is read from head.jpg under Msgs.filePath; without that file the bundled
            // user_head drawable is shown.
            File file = new File(Msgs.filePath + "/head.jpg");
            if(file.exists()){
                Glide.with(this)
                        .load(file)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.user_head)
                        .into(image_head);
            }else {
                Glide.with(this)
                        .load(R.drawable.user_head)
                        .into(image_head);
            }
            // Reads userName, which setView made sure exists while logged in.
            tv_head.setText(SharedPre.getInstance().getString("userName"));
        }else {
            tv_head.setText("点击登录");
            Glide.with(this)
                    .load(R.drawable.user_head)
                    .into(image_head);
        }

        // Setting the switch here fires its listener only when the checked state changes, which
        // then stores the same night value again and reapplies the status bar background.
        if(MyApplication.isNight){
            tv_night.setText("日间模式");
            aSwitch.setChecked(true);
        }else {
            tv_night.setText("夜间模式");
            aSwitch.setChecked(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the Umeng page span begun in onResume under the same class name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
