package com.calrerel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calrerel.common.MyApplication;

/**
 * Short toasts and hiding the soft keyboard. showToast may be called from any thread: off the
 * main thread the toast is posted to the main looper.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shows text as a short toast. A null context (a fragment already detached) falls back to the
     * application context.
     */
    public static void showToast(Context context, final String text) {
        final Context appContext = context != null ? context.getApplicationContext() : MyApplication.getsInstance();
        if (appContext == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN_HANDLER.post(show);
        }
    }

    /**
     * Hides the soft keyboard that editText opened.
     */
    public static void closeInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
