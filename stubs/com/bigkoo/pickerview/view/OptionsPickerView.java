// A small working replacement of the Android-PickerView library (com.bigkoo.pickerview), written from its callers.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen with a "取消" (cancel) and a "确定" (confirm) button over
 * the option list: a tap on an option chooses it, "确定" reports the chosen index to the
 * builder's listener and closes the dialog.
 */
public class OptionsPickerView<T> {

    /**
     * The unselected text colour is fixed here; the library lets the builder set it with
     * setTextColorOut.
     */
    private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;

    private final OptionsPickerBuilder builder;
    private final Dialog dialog;
    private final OptionsAdapter adapter = new OptionsAdapter();
    private List<T> options = new ArrayList<>();
    private int selected;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);

        LinearLayout titleBar = new LinearLayout(builder.context);
        titleBar.setBackgroundColor(builder.titleBgColor);
        TextView cancel = button("取消", builder.cancelColor);
        View space = new View(builder.context);
        TextView submit = button("确定", builder.submitColor);
        titleBar.addView(cancel);
        titleBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        titleBar.addView(submit);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The options are a plain list where a tap chooses one, unlike the library, which shows
        // scrolling wheels whose centred item is the choice.
        ListView listView = new ListView(builder.context);
        listView.setDivider(new ColorDrawable(builder.dividerColor));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.optionsSelectListener != null && selected < options.size()) {
                    builder.optionsSelectListener.onOptionsSelect(selected, 0, 0, v);
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Only the alpha of outSideColor is used, as the window's dim amount: 0x60000000 gives
            // 96 / 255 ≈ 0.38, and its RGB part is ignored, whereas the library paints the whole
            // colour around the picker.
            window.setDimAmount(Color.alpha(builder.outSideColor) / 255f);
        }
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(builder.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int padding = (int) (builder.context.getResources().getDisplayMetrics().density * 12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /** Sets the options shown. */
    public void setPicker(List<T> optionsItems) {
        options = optionsItems;
        adapter.notifyDataSetChanged();
    }

    /** Chooses the option at this index beforehand. */
    public void setSelectOptions(int option1) {
        selected = option1;
        adapter.notifyDataSetChanged();
    }

    public void show() {
        dialog.show();
    }

    public void dismissImmediately() {
        dialog.dismiss();
    }

    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
                int padding = (int) (parent.getResources().getDisplayMetrics().density * 10);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(String.valueOf(options.get(position)));
            textView.setTextColor(position == selected ? builder.textColorCenter : TEXT_COLOR_OUT);
            return textView;
        }
    }
}
