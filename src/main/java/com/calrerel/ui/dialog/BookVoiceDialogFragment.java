/*
 * Bottom sheet for picking a reading speed from 1 to 9 and one of three voices for the listening
 * screen. It loads both from ReadSettingManager in onCreate and shows them. On each real change it
 * saves the new value and passes speed and voice id straight to the host, which must be a
 * ListenerBookActivity. The voice is kept and saved as an index 0 to 2 into rb_id and voice_id, so
 * a stored value outside that range fails when the view is built.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.ReadSettingManager;
import com.calrerel.ui.activity.ListenerBookActivity;

public class BookVoiceDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Speed shown in the middle. The 5 is replaced by the saved value in onCreate, and the buttons
     * keep it within 1 to 9.
     */
    private int voice_size=5;

    private TextView tv_less;
    private TextView tv_size;
    private TextView tv_add;
    private TextView tv_close;

    private RadioGroup radioGroup;

    /**
     * Index of the checked radio button; the same index picks its view id in rb_id and its player
     * id in voice_id.
     */
    private int voice=0;

    // voice id sent to the player for each radio button
    private int [] voice_id={0,3,5};

    private int[] rb_id={R.id.listener_book_rb1,R.id.listener_book_rb2,R.id.listener_book_rb3};

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to full width and pins it to the bottom of the screen; the dialog
        // window is only available here once the dialog has started.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);

        voice_size = ReadSettingManager.getInstance().getBookVoiceSize();
        voice = ReadSettingManager.getInstance().getBookVoice();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_book_voice, container);

        tv_less = view.findViewById(R.id.listener_book_less);
        tv_size = view.findViewById(R.id.listener_book_size);
        tv_add = view.findViewById(R.id.listener_book_add);
        tv_close = view.findViewById(R.id.listener_book_close);
        radioGroup = view.findViewById(R.id.listener_book_rg);

        // The initial check is made before the listener is attached, so opening the dialog does
        // not save or resend the current settings.
        setView();
        setListener();

        return view;
    }

    private void setView() {
        tv_size.setText(voice_size+"");
        radioGroup.check(rb_id[voice]);
    }

    private void setListener() {
        tv_less.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.listener_book_rb1:
                        voice = 0;
                        ReadSettingManager.getInstance().setSharedBookVoice(voice);
                        // For example, the second button stores index 1 and sends voice_id[1],
                        // which is 3, with the current speed.
                        getChapterMp3(voice_size,voice_id[voice]);
                        break;
                    case R.id.listener_book_rb2:
                        voice = 1;
                        ReadSettingManager.getInstance().setSharedBookVoice(voice);
                        getChapterMp3(voice_size,voice_id[voice]);
                        break;
                    case R.id.listener_book_rb3:
                        voice = 2;
                        ReadSettingManager.getInstance().setSharedBookVoice(voice);
                        getChapterMp3(voice_size,voice_id[voice]);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.listener_book_add:
                // At the upper bound the value is redrawn and saved but nothing is sent to the
                // player; the lower bound below works the same way.
                if(voice_size >= 9){
                    voice_size = 9;
                    setSize(voice_size);
                }else {
                    voice_size ++;
                    setSize(voice_size);
                    getChapterMp3(voice_size,voice_id[voice]);
                }
                break;
            case R.id.listener_book_close:
                dismiss();
                break;
            case R.id.listener_book_less:
                if(voice_size <= 1){
                    voice_size = 1;
                    setSize(voice_size);
                }else {
                    voice_size --;
                    setSize(voice_size);
                    getChapterMp3(voice_size,voice_id[voice]);
                }
                break;
            default:
                break;
        }
    }

    private void setSize(int size) {
        tv_size.setText(size+"");
        // Saves the field, which each caller has just set to the same value as size.
        ReadSettingManager.getInstance().setSharedBookVoiceSize(voice_size);
    }

    private void getChapterMp3(int speed,int voiceId) {
        ((ListenerBookActivity)getActivity()).setBookVoice(speed,voiceId);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
