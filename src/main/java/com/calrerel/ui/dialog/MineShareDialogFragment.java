package com.calrerel.ui.dialog;

import android.content.ClipboardManager;
import android.content.Context;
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
 * A single shared dialog that copies the share link to the clipboard.
 */
public class MineShareDialogFragment extends DialogFragment {

    private static volatile MineShareDialogFragment mineShareDialog;

    /**
     * Double-checked locking on a volatile field, so every caller gets the same instance until it
     * is destroyed.
     */
    public static MineShareDialogFragment getInstance() {
        if (mineShareDialog == null) {
            synchronized (MineShareDialogFragment.class) {
                if (mineShareDialog == null) {
                    mineShareDialog = new MineShareDialogFragment();
                }
            }
        }
        return mineShareDialog;
    }

    private TextView tv_confirm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_mine_share, container);

        tv_confirm = view.findViewById(R.id.share_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getActivity().getResources().getString(R.string.link_url));
                // Dismisses this dialog, which after a rotation is not the shared reference.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared reference must not keep a destroyed dialog, its views and their activity.
        if (mineShareDialog == this) {
            mineShareDialog = null;
        }
    }

}
