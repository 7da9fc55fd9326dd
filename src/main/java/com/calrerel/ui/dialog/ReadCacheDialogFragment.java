/*
 * Bottom sheet offering two ways to cache chapters of the book open in ReadActivity. onCreate
 * copies the book, the chapter list and the current position from the host activity, so it must be
 * shown from a ReadActivity. Each option cuts a window of chapters starting at that position,
 * hands it back through setChapterContent and dismisses.
 */
package com.calrerel.ui.dialog;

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
import android.widget.RelativeLayout;

import com.calrerel.R;
import com.calrerel.model.book.BookChapterModel;
import com.calrerel.model.book.BookModel;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读界面缓存
 */
public class ReadCacheDialogFragment extends DialogFragment implements View.OnClickListener {

    private RelativeLayout relative_all;
    private RelativeLayout relative_below_all;
    private BookModel bookModel;
    private List<BookChapterModel> chapterModels = new ArrayList<>();
    private int position;
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is non-null once the dialog has started; the window is stretched to full
        // screen width and pinned to the bottom edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);//取消标题
        // The host is cast to ReadActivity, so any other host throws ClassCastException here.
        bookModel=((ReadActivity)getActivity()).getBookModel();
        chapterModels=((ReadActivity)getActivity()).getChapterList();
        position=((ReadActivity)getActivity()).getPosition();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the returned view to its own window.
        View view = inflater.inflate(R.layout.dialog_fragment_cache, container,false);
        relative_all = view.findViewById(R.id.read_cache_all);
        relative_below_all = view.findViewById(R.id.read_cache_below_all);
        setListener();
        return view;
    }

    private void setListener() {
        relative_all.setOnClickListener(this);
        relative_below_all.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        // read_cache_all passes 0 and read_cache_below_all passes 1; other ids are ignored.
        switch (v.getId()){
            case R.id.read_cache_all:
                setList(0);
                break;
            case R.id.read_cache_below_all:
                setList(1);
                break;
        }
    }

    /**
     * i == 0 caches up to 20 chapters starting at position; any other value caches up to 50.
     * subList's end index is exclusive. With 100 chapters and position 10, i == 0 gives chapters
     * 10–29. With 25 chapters and position 10, 30 >= 25, so the result is subList(10, 25).
     */
    private void setList(int i) {
        // An empty chapter list skips slicing, dismisses and shows a failure toast.
        if (chapterModels.size()>0){
            if (i==0){
                if (position+20>=chapterModels.size()){
                    chapterModels=chapterModels.subList(position,chapterModels.size());
                }else {
                    chapterModels=chapterModels.subList(position,position+20);
                }
                ((ReadActivity)getActivity()).setChapterContent(chapterModels);
            }else {
                // Same clamping with a 50-chapter window: with 60 chapters and position 15, 65 >=
                // 60 gives subList(15, 60).
                if (position+50>=chapterModels.size()){
                    chapterModels=chapterModels.subList(position,chapterModels.size());
                }else {
                    chapterModels=chapterModels.subList(position,position+50);
                }
                ((ReadActivity)getActivity()).setChapterContent(chapterModels);
            }
            // dismiss runs only after the host has received the chapter window.
            dismiss();
        }else {
            dismiss();
            ToastUtils.showToast(getActivity(),"缓存失败");
        }
    }
}
