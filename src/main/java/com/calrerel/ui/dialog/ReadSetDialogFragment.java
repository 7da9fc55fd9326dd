/*
 * Bottom reading-settings dialog that edits font size, page background, screen brightness and
 * eye-protection mode. onCreate reads the saved size, page style and background index from
 * ReadSettingManager; onCreateView binds the widgets, setView shows those values, and setListener
 * wires the handlers only afterwards. Each change is written back to ReadSettingManager at once,
 * and size and background changes also go to the optional ReadSetListener. Brightness goes
 * straight to BrightnessUtils, while eye mode also sets MyApplication.isProtectEyes and the status
 * bar tint. Dismissal posts a StatusBarEvent on the default EventBus.
 */
package com.calrerel.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.event.StatusBarEvent;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.ui.view.page.PageStyle;
import com.calrerel.utils.BrightnessUtils;
import com.calrerel.utils.StatusBarUtil;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

public class ReadSetDialogFragment extends DialogFragment implements View.OnClickListener{
    private TextView tv_add,tv_size,tv_less,tv_eye,tv_text;
    private ImageView iv_eye;
    private LinearLayout linear_eye;
    private SeekBar progress_brightness;
    private RadioGroup rg_color;
    /**
     * Current font size, kept within 10 to 80 by onClick; 30 is used only until onCreate loads the
     * saved size.
     */
    private int textSize=30; //字体
    /**
     * Radio button ids indexed by color_which, so entry i matches PageStyle BG_i in the
     * checked-change handler.
     */
    private int[] rb_id=new int[]{ R.id.read_set_rb0,
            R.id.read_set_rb1, R.id.read_set_rb2,R.id.read_set_rb3, R.id.read_set_rb4};
    /**
     * Must stay within 0..4, since setView uses it as an index into rb_id.
     */
    private int color_which;  //0,1,2,3,4
    /**
     * Holds the opposite of the current mode: true means eye protection is off and the next tap
     * turns it on.
     */
    private  boolean isProtectEyes=false;
    private ReadSettingManager manager;
    private PageStyle pageStyle;

    /**
     * Optional; with no listener set, size and background changes are still saved, but nobody is
     * notified.
     */
    public void setReadSetListener(ReadSetListener readSetListener) {
        this.readSetListener = readSetListener;
    }

    private ReadSetListener readSetListener;

    @Override
    public void onStart() {
        super.onStart();
        // Pins the dialog window full width to the bottom edge, with no dimming behind it.
        Window window=getDialog().getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity=Gravity.BOTTOM;
        layoutParams.dimAmount=0.0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.BottomDialog);  //dialogFragment的样式
        // Loads the saved size, page style and background index before any view exists, so setView
        // can show them.
        manager=ReadSettingManager.getInstance();
        textSize=manager.getTextSize();
        pageStyle=manager.getPageStyle();
        color_which=manager.getShareReadWhich();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_fragment_read_set,container);
        progress_brightness=view.findViewById(R.id.read_set_progress);
        linear_eye=view.findViewById(R.id.read_set_eyes);
        iv_eye=view.findViewById(R.id.read_set_eye_iv);
        tv_eye=view.findViewById(R.id.read_set_eye_tv);
        tv_add=view.findViewById(R.id.read_set_add);
        tv_size=view.findViewById(R.id.read_set_size);
        tv_less=view.findViewById(R.id.read_set_less);
        tv_text=view.findViewById(R.id.read_set_text);
        rg_color=view.findViewById(R.id.read_set_rg);
        // setView runs before setListener, so checking the saved radio button does not fire the
        // handler and re-save or re-report the same style.
        setView();
        setListener();
        return view;
    }

    private void setView(){
        tv_size.setText(""+textSize);
        rg_color.check(rb_id[color_which]);
        // Seeds the slider from BrightnessUtils.getAutoScreenBrightness; the cast requires the
        // host activity to be a ReadActivity.
        progress_brightness.setProgress(BrightnessUtils.getAutoScreenBrightness((ReadActivity)getActivity()));
        // Reloads the stored eye mode into the shared MyApplication flag, then stores its inverse
        // in isProtectEyes; for example, saved true shows the open-eye icon and red label and
        // leaves isProtectEyes false.
        MyApplication.isProtectEyes=manager.getSharedReadEyes();
        isProtectEyes=MyApplication.isProtectEyes;
        if (isProtectEyes){
            isProtectEyes=false;
            Glide.with(getActivity()).load(R.drawable.eye_open).into(iv_eye);
            tv_eye.setTextColor(getActivity().getResources().getColor(R.color.red_d4237a));
            // The status bar tint changes only outside night mode: 0.8 while eye protection is on,
            // 1.0 while it is off.
            if (!MyApplication.isNight){
                StatusBarUtil.setBackground((ReadActivity)getActivity(),0.8f);
            }
        } else {
           isProtectEyes=true;
            Glide.with(getActivity()).load(R.drawable.eye_close).into(iv_eye);
            tv_eye.setTextColor(getActivity().getResources().getColor(R.color.white));
            if (!MyApplication.isNight){
                StatusBarUtil.setBackground((ReadActivity)getActivity(),1.0f);
            }
        }
    }

    private void setListener(){
        linear_eye.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_less.setOnClickListener(this);
        progress_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  //亮度
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is applied only when the finger lifts, not on every progress step.
                int progress=seekBar.getProgress();
               BrightnessUtils.setBrightness((ReadActivity)getActivity(),progress);
            }
        });

        //颜色选择
        rg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each button saves its index and the matching PageStyle, then reports the style;
                // for example, rb2 stores 2 and BG_2. Unknown ids change nothing.
                switch (checkedId){
                    case R.id.read_set_rb0://样式1
                        color_which=0;
                        manager.setSharedReadWhich(color_which);
                        pageStyle=PageStyle.BG_0;
                        manager.setPageStyle(pageStyle);
                        setBg(pageStyle);
                        break;

                    case R.id.read_set_rb1: //样式2
                        color_which=1;
                        manager.setSharedReadWhich(color_which);
                        pageStyle=PageStyle.BG_1;
                        manager.setPageStyle(pageStyle);
                        setBg(pageStyle);
                        break;

                    case R.id.read_set_rb2: //样式3
                        color_which=2;
                        manager.setSharedReadWhich(color_which);
                        pageStyle=PageStyle.BG_2;
                        manager.setPageStyle(pageStyle);
                        setBg(pageStyle);
                        break;

                    case R.id.read_set_rb3: //样式4
                        color_which=3;
                        manager.setSharedReadWhich(color_which);
                        pageStyle=PageStyle.BG_3;
                        manager.setPageStyle(pageStyle);
                        setBg(pageStyle);
                        break;

                    case R.id.read_set_rb4: //样式5
                        color_which=4;
                        manager.setSharedReadWhich(color_which);
                        pageStyle=PageStyle.BG_4;
                        manager.setPageStyle(pageStyle);
                        setBg(pageStyle);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.read_set_add:
                // At 80 the tap is ignored; from 79 the size becomes 80, updates the label, is
                // saved and is reported to the listener.
                if (textSize>=80){
                    return;
                }
                textSize+=1;
                tv_size.setText(""+textSize);
                manager.setTextSize(textSize);
                setSize(textSize);
                break;

            case R.id.read_set_less:
                // Lower bound: at 10 the tap is ignored, so the size never drops below 10.
                if (textSize<=10){
                    return;
                }
                textSize-=1;
                tv_size.setText(""+textSize);
                manager.setTextSize(textSize);
                setSize(textSize);
                break;

            case R.id.read_set_eyes: //护眼模式
                // Flips the mode: when the field is true, eye protection is turned on, saved and
                // flagged globally, and the field becomes false, ready for the next tap.
                if (isProtectEyes){
                    isProtectEyes=false;
                    MyApplication.isProtectEyes=true;
                    manager.setSharedReadEyes(true);
                    Glide.with(getActivity()).load(R.drawable.eye_open).into(iv_eye);
                    tv_eye.setTextColor(getActivity().getResources().getColor(R.color.red_d4237a));
                    if (!MyApplication.isNight){
                        StatusBarUtil.setBackground((ReadActivity)getActivity(),0.8f);
                    }
                } else {
                    isProtectEyes=true;
                    MyApplication.isProtectEyes=false;
                    manager.setSharedReadEyes(false);
                    Glide.with(getActivity()).load(R.drawable.eye_close).into(iv_eye);
                    tv_eye.setTextColor(getActivity().getResources().getColor(R.color.white));
                    if (!MyApplication.isNight){
                        StatusBarUtil.setBackground((ReadActivity)getActivity(),1.0f);
                    }
                }
                break;
        }
    }

    private void setSize(int size){
        // Skipped silently when no listener is registered.
        if (readSetListener!=null) {
            readSetListener.onClickSize(size);
        }
    }

    private void setBg(PageStyle pageStyle){
        if (readSetListener!=null) {
            readSetListener.onClickBg(pageStyle);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posts StatusBarEvent(true) once the dialog is dismissed, as the settings pager dialog
        // does.
        EventBus.getDefault().post(new StatusBarEvent(true));
    }
}
