/*
 * Two-button confirmation dialog for the reader, handed out as one lazily created shared instance.
 * getInstance uses double-checked locking on the class over a volatile field, and onDestroy
 * releases that instance so the next call builds a fresh fragment. The cancel button dismisses the
 * dialog.
 */
package com.calrerel.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrerel.R;

/**
 * 阅读界面听书二次确定对话框
 */
public class ReadListenerDialogFragment extends DialogFragment {
    private TextView tv_cancel;
    private TextView tv_confirm;
    /**
     * volatile makes a thread that skips the synchronized block see a fully constructed fragment.
     */
    private static volatile ReadListenerDialogFragment readListenerDialog;

    /**
     * Returns the same fragment object on every call until that fragment is destroyed; onDestroy
     * then clears it.
     */
    public static ReadListenerDialogFragment getInstance() {
        if (readListenerDialog == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two fragments.
            synchronized (ReadListenerDialogFragment.class) {
                if (readListenerDialog == null) {
                    readListenerDialog = new ReadListenerDialogFragment();
                }
            }
        }
        return readListenerDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);//取消标题
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_read_listener, container);
        tv_cancel = view.findViewById(R.id.listener_cancel);
        tv_confirm = view.findViewById(R.id.listener_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing removes the fragment, and its onDestroy then clears the shared
                // reference.
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared reference must not keep a destroyed dialog, its views and their activity.
        if (readListenerDialog == this) {
            readListenerDialog = null;
        }
    }
}
