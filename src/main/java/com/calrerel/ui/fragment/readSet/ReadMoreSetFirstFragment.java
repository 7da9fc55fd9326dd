/*
 * Shows and edits the first page of reading settings: reading direction, page-turn animation,
 * volume-key paging, full screen and a left/right option. onCreate copies the stored values from
 * ReadSettingManager into fields, and the reading direction into MyApplication.isReadVertical.
 * onCreateView finds the widgets, setView checks the matching buttons, and only then does
 * setListener attach handlers. Each handler writes the new choice back through ReadSettingManager.
 * The page-mode and full-screen handlers also post an EventBus event, and the direction handler
 * requests a screen orientation on the host activity.
 */
package com.calrerel.ui.fragment.readSet;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.event.ReadFullScreenEvent;
import com.calrerel.event.ReadModeEvent;
import com.calrerel.ui.view.page.PageMode;

import org.greenrobot.eventbus.EventBus;

public class ReadMoreSetFirstFragment extends Fragment {

    /**
     * Index 0 is the horizontal button and 1 the vertical one, matching how setView maps
     * MyApplication.isReadVertical.
     */
    private int[] rb_read_mode_id = {R.id.read_more_set_rb_horizontal, R.id.read_more_set_rb_vertical};
    /**
     * A button's position in this array is the stored page index: 0 cover, 1 simulation, 2 slide,
     * 3 none. setView looks up rb_page_mode_id[which], so which must be 0 to 3 or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] rb_page_mode_id = {R.id.read_more_set_rb_cover, R.id.read_more_set_rb_simulation,
            R.id.read_more_set_rb_slide, R.id.read_more_set_rb_none};

    private RadioGroup rg_read_mode, rg_page_mode;
    private CheckBox cb_volume, cb_fullScreen, cb_left_right;

    /**
     * Stored page-animation index, kept in step with pageMode by the page-mode listener.
     */
    private int which;
    /**
     * Sent inside every ReadModeEvent the page-mode listener posts.
     */
    private PageMode pageMode;
    private boolean isReadMode = true;
    private boolean isVolume = false;
    private boolean isFullScreen = false;
    private boolean isLeft = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists so setView has every value ready. The direction goes into
        // the shared static field that the direction listener also updates.
        MyApplication.isReadVertical = ReadSettingManager.getInstance().isReadLookMode();
        pageMode = ReadSettingManager.getInstance().getPageMode();
        which = ReadSettingManager.getInstance().getSharedReadPageWhich();
        isVolume = ReadSettingManager.getInstance().isVolumeTurnPage();
        isFullScreen = ReadSettingManager.getInstance().isFullScreen();
        isLeft = ReadSettingManager.getInstance().isReadLeftRight();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_more_set_first, container, false);
        rg_read_mode = view.findViewById(R.id.read_more_set_rg_readMode);
        rg_page_mode = view.findViewById(R.id.read_more_set_rg_pageMode);
        cb_volume = view.findViewById(R.id.read_more_set_volume);
        cb_fullScreen = view.findViewById(R.id.read_more_set_fullScreen);
        cb_left_right=view.findViewById(R.id.read_more_set_left_right);
        // setView must run before setListener. Otherwise RadioGroup.check and setChecked would
        // fire the handlers, saving settings and posting events for values that did not change.
        setView();
        setListener();
        return view;
    }

    private void setView() {
        // A stored true picks the vertical button at index 1; false picks the horizontal one at
        // index 0.
        if (MyApplication.isReadVertical) {
            rg_read_mode.check(rb_read_mode_id[1]);
        } else {
            rg_read_mode.check(rb_read_mode_id[0]);
        }
        rg_page_mode.check(rb_page_mode_id[which]);
        // Checkboxes are only set when the stored value is true; false leaves whatever state the
        // inflated layout gives.
        if(isVolume){
            cb_volume.setChecked(true);
        }
        if(isFullScreen){
            cb_fullScreen.setChecked(true);
        }
        if (isLeft){
            cb_left_right.setChecked(true);
        }
    }

    private void setListener() {
        rg_read_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.read_more_set_rb_horizontal:
                        MyApplication.isReadVertical = false;
                        ReadSettingManager.getInstance().setSharedReadLookMode(false);
                        // Horizontal reading requests landscape only when the current
                        // configuration is portrait, so an activity already in landscape gets no
                        // new request.
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        break;
                    case R.id.read_more_set_rb_vertical:
                        MyApplication.isReadVertical = true;
                        ReadSettingManager.getInstance().setSharedReadLookMode(true);
                        // Vertical reading requests portrait whenever the current configuration is
                        // anything other than portrait, for example landscape.
                        if (getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        rg_page_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case saves the index that matches the button's position in rb_page_mode_id,
                // so setView restores the same button next time. The slide button maps to
                // PageMode.SCROLL.
                switch (checkedId) {
                    case R.id.read_more_set_rb_cover:
                        which = 0;
                        ReadSettingManager.getInstance().setSharedReadPageWhich(which);
                        pageMode = PageMode.COVER;
                        break;
                    case R.id.read_more_set_rb_simulation:
                        which = 1;
                        ReadSettingManager.getInstance().setSharedReadPageWhich(which);
                        pageMode = PageMode.SIMULATION;
                        break;
                    case R.id.read_more_set_rb_slide:
                        which = 2;
                        ReadSettingManager.getInstance().setSharedReadPageWhich(which);
                        pageMode = PageMode.SCROLL;
                        break;
                    case R.id.read_more_set_rb_none:
                        which = 3;
                        ReadSettingManager.getInstance().setSharedReadPageWhich(which);
                        pageMode = PageMode.NONE;
                        break;
                    default:
                        break;
                }
                // Posted after the switch on every change so subscribers can apply the new page
                // mode. An id outside the four cases posts the pageMode already held.
                EventBus.getDefault().post(new ReadModeEvent(pageMode));
            }
        });
        cb_volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isVolume = true;
                }else{
                    isVolume = false;
                }
                // The saved value comes straight from isChecked; the isVolume field only mirrors
                // it.
                ReadSettingManager.getInstance().setVolumeTurnPage(isChecked);
            }
        });
        cb_fullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isFullScreen = true;
                }else{
                    isFullScreen = false;
                }
                // Writes and applies the same full-screen setting as the second page's full-screen
                // radio group.
                ReadSettingManager.getInstance().setFullScreen(isChecked);
                // The static flag is set with the stored setting and before the event, so
                // subscribers that read MyApplication.isFullScreen see the new value.
                MyApplication.isFullScreen = isChecked;
                EventBus.getDefault().post(new ReadFullScreenEvent(isChecked));
            }
        });

        cb_left_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isLeft = true;
                }else{
                    isLeft  = false;
                }
                // Saved as soon as it changes. No event is posted, so readers must get it from
                // ReadSettingManager.
                ReadSettingManager.getInstance().setSharedReadLeftRight(isChecked);
            }
        });

    }
}
