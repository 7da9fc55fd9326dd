// A small working replacement of the ExpandTextView library (com.lcodecore.extextview), written from its callers.
package com.lcodecore.extextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text view that shows its text folded to a few lines, ending in an ellipsis, and unfolds or
 * folds it again on a tap.
 */
public class ExpandTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean collapsed = true;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        setCollapsed(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapsed(!collapsed);
            }
        });
    }

    /** Folds the text to a few lines (true) or shows all of it (false). */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }
}
