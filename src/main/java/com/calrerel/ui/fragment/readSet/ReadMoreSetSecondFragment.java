/*
 * Shows and edits the second page of reading settings: a screen-saver time, a rest reminder time
 * and full-screen mode, each as a RadioGroup. onCreate loads two stored indexes and refreshes
 * MyApplication.isFullScreen. onCreateView checks the matching buttons through setView, and only
 * then does setListener attach handlers. Each handler saves the chosen index or flag through
 * ReadSettingManager, and the full-screen handler also posts ReadFullScreenEvent.
 */
package com.calrerel.ui.fragment.readSet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.event.ReadFullScreenEvent;

import org.greenrobot.eventbus.EventBus;

public class ReadMoreSetSecondFragment extends Fragment {

    /**
     * A button's position here is its stored index, from 0 for the saveTime_2 button to 3 for
     * saveTime_all. The listener below uses the same numbering.
     */
    private int[] rb_save_time_id = {R.id.read_more_set_rb_saveTime_2, R.id.read_more_set_rb_saveTime_5,
            R.id.read_more_set_rb_saveTime_10, R.id.read_more_set_rb_saveTime_all};

    /**
     * Same scheme for rest time: 0 for restTime_45 up to 3 for restTime_never.
     */
    private int[] rb_rest_time_id = {R.id.read_more_set_rb_restTime_45, R.id.read_more_set_rb_restTime_90,
            R.id.read_more_set_rb_restTime_120, R.id.read_more_set_rb_restTime_never};

    /**
     * Index 0 is the full-screen button and 1 the non-full-screen one.
     */
    private int[] rb_set_full_id = {R.id.read_more_set_rb_readFullScreen, R.id.read_more_set_rb_readNoFullScreen};

    private RadioGroup rg_save_time, rg_rest_time, rg_set_full;

    private int save_which;
    private int rest_which;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stored indexes are used directly as array positions in setView, so each must be 0
        // to 3.
        save_which = ReadSettingManager.getInstance().getSharedReadScreenSaver();
        rest_which = ReadSettingManager.getInstance().getSharedReadRestTime();
        // The first page's full-screen checkbox writes the same setting, so re-reading it here
        // lets this page show the latest value when it is created.
        MyApplication.isFullScreen = ReadSettingManager.getInstance().isFullScreen();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_more_set_second, container, false);
        rg_save_time = view.findViewById(R.id.read_more_set_rg_saveTime);
        rg_rest_time = view.findViewById(R.id.read_more_set_rg_restTime);
        rg_set_full = view.findViewById(R.id.read_more_set_rg_read);
        // Checks are applied before the listeners exist, so building the view saves no settings
        // and posts no full-screen event.
        setView();
        setListener();
        return view;
    }

    private void setView() {
        // For example, save_which 2 checks the saveTime_10 button.
        rg_save_time.check(rb_save_time_id[save_which]);
        rg_rest_time.check(rb_rest_time_id[rest_which]);
        if (MyApplication.isFullScreen) {
            rg_set_full.check(rb_set_full_id[0]);
        } else {
            rg_set_full.check(rb_set_full_id[1]);
        }
    }

    private void setListener() {
        rg_save_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.read_more_set_rb_saveTime_2:
                        save_which = 0;
                        break;
                    case R.id.read_more_set_rb_saveTime_5:
                        save_which = 1;
                        break;
                    case R.id.read_more_set_rb_saveTime_10:
                        save_which = 2;
                        break;
                    case R.id.read_more_set_rb_saveTime_all:
                        save_which = 3;
                        break;
                    default:
                        break;
                }
                // Saved after the switch, so an unmatched id saves the previous index again.
                ReadSettingManager.getInstance().setSharedReadScreenSaver(save_which);
            }
        });
        rg_rest_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.read_more_set_rb_restTime_45:
                        rest_which = 0;
                        break;
                    case R.id.read_more_set_rb_restTime_90:
                        rest_which = 1;
                        break;
                    case R.id.read_more_set_rb_restTime_120:
                        rest_which = 2;
                        break;
                    case R.id.read_more_set_rb_restTime_never:
                        rest_which = 3;
                        break;
                    default:
                        break;
                }
                // The stored value is the button's index, not the number in its id: the
                // restTime_90 button saves 1.
                ReadSettingManager.getInstance().setSharedReadRestTime(rest_which);
            }
        });
        rg_set_full.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.read_more_set_rb_readFullScreen:
                        // The static flag and the stored setting are updated together so both
                        // fragments and event subscribers read the same value.
                        MyApplication.isFullScreen = true;
                        ReadSettingManager.getInstance().setFullScreen(true);
                        break;
                    case R.id.read_more_set_rb_readNoFullScreen:
                        MyApplication.isFullScreen = false;
                        ReadSettingManager.getInstance().setFullScreen(false);
                        break;
                    default:
                        break;
                }
                // Posts whatever the static flag now holds, so an id outside both cases posts the
                // current value again.
                EventBus.getDefault().post(new ReadFullScreenEvent(MyApplication.isFullScreen));
            }
        });
    }
}
