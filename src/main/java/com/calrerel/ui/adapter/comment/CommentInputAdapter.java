/*
 * Fills a ListView with the replies under one parent comment. Each row shows the replier's name,
 * the name being replied to, and the content. Tapping either name reports the parent's position in
 * the outer list, the tapped name's text, and a user id: getPuid for the replier and getBuid for
 * the reply target. The row index is kept in each name view's tag, so a click looks up the right
 * ReplyComment even when the row view is recycled.
 */
package com.calrerel.ui.adapter.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.model.comment.ReplyComment;

import java.util.ArrayList;
import java.util.List;

public class CommentInputAdapter extends BaseAdapter {
    private Context context;
    private List<ReplyComment> data = new ArrayList<>();
    /**
     * Index of the parent comment in the enclosing list, sent back unchanged in onClickItem; it is
     * separate from the per-row indexes kept in the view tags.
     */
    private int position;
    private OnCommentInoutListener commentInoutListener;

    public CommentInputAdapter(Context context, List<ReplyComment> data, int position) {
        this.context = context;
        this.data = data;
        this.position = position;
    }

    public void setCommentInoutListener(OnCommentInoutListener commentInoutListener) {
        this.commentInoutListener = commentInoutListener;
    }

    public void setData(List<ReplyComment> data) {
        this.data = data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        if (data == null || data.size() == 0) {
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the ReplyComment.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyComment replyComment = data.get(position);
        // Recycled row views are reused, and a new view is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_input_iem, parent, false);
        }
        // A new holder on every call finds the views again and sets new click listeners, replacing
        // the previous holder's; clicks therefore go to the holder that last bound the view.
        CommentInputHolder commentInputHolder = new CommentInputHolder(convertView);

        commentInputHolder.tv_name.setText(replyComment.getPname());
        commentInputHolder.tv_content.setText(replyComment.getContent());
        commentInputHolder.tv_toName.setText(replyComment.getHname());
        // Tags hold the row index; for example, tapping the reply-target name on row 2 reads tag 2
        // and sends data.get(2).getBuid().
        commentInputHolder.tv_name.setTag(position);
        commentInputHolder.tv_toName.setTag(position);
        return convertView;
    }

    public class CommentInputHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_toName;
        private TextView tv_content;

        public CommentInputHolder(View itemView) {
            tv_name = itemView.findViewById(R.id.comment_input_item_tv_name);
            tv_toName = itemView.findViewById(R.id.comment_input_item_tv_toName);
            tv_content = itemView.findViewById(R.id.comment_input_item_tv_content);
            tv_name.setOnClickListener(this);
            tv_toName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The branch is chosen by view id, so one holder handles both name views.
            switch (v.getId()) {
                case R.id.comment_input_item_tv_name:
                    // The listener field is read at click time, so a listener set after
                    // construction still receives the clicks.
                    if (commentInoutListener != null)
                        commentInoutListener.onClickItem(position,tv_name.getText().toString(), data.get((int) tv_name.getTag()).getPuid());
                    break;
                case R.id.comment_input_item_tv_toName:
                    if (commentInoutListener != null)
                        commentInoutListener.onClickItem(position,tv_toName.getText().toString(), data.get((int) tv_toName.getTag()).getBuid());
                    break;
            }
        }
    }

    public interface OnCommentInoutListener {
        void onClickItem(int position,String name, String id);
    }
}
