/*
 * Shows top-level comments as comment_item rows with an avatar, name, time, content, and a nested
 * reply list run by CommentInputAdapter. Each bind turns the comment's getSon value into a
 * List<ReplyComment> by writing it to JSON with Gson and reading it back. Each holder keeps one
 * reply adapter and reuses it on later binds. Tapping the header reports the comment through
 * OnCommentListener.onClickLinear. Tapping a name in the reply list reports the comment together
 * with that name and its id through onClickListItem.
 */
package com.calrerel.ui.adapter.comment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.http.Msgs;
import com.calrerel.model.comment.FloorComment;
import com.calrerel.model.comment.ReplyComment;
import com.calrerel.ui.view.NoScrollListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReadCommentAdapter extends RecyclerView.Adapter<ReadCommentAdapter.ReadCommentHolder> {
    private Context context;
    private List<FloorComment> data = new ArrayList<>();
    private OnCommentListener commentListener;
    public ReadCommentAdapter(Context context, List<FloorComment> data){
        this.context = context;
        this.data = data;
    }
    public void setCommentListener(OnCommentListener commentListener) {
        this.commentListener = commentListener;
    }
    public void setData(List<FloorComment> data){
        // Swaps the reference without notifying; the caller must refresh the adapter.
        this.data = data;
    }

    @NonNull
    @Override
    public ReadCommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.comment_item,parent,false);
        return new ReadCommentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ReadCommentHolder holder, final int position) {
        final FloorComment floorComment = data.get(position);
        // The avatar URL is Msgs.BANNER_IMAGE plus getPimg; user_head is shown if it fails to
        // load.
        Glide.with(context).load(Msgs.BANNER_IMAGE+floorComment.getPimg()).error(R.drawable.user_head).into(holder.circleImageView);
        holder.tv_name.setText(floorComment.getPname());
        holder.tv_time.setText(floorComment.getAddtime());
        holder.tv_content.setText(floorComment.getContent());

        // Stored on the holder so that both the header click and the reply callback resolve the
        // comment currently bound here, not one captured earlier.
        holder.position = position;
        //Gson解析评论列表
        Gson gson = new Gson();
        // The round trip converts whatever getSon returns into typed ReplyComment objects; a null
        // getSon becomes "null" and parses back to null, which CommentInputAdapter.getCount treats
        // as 0 rows.
        String toJson = gson.toJson(data.get(position).getSon());
        holder.replyComments = gson.fromJson(toJson,new TypeToken<List<ReplyComment>>(){}.getType());
        // The first bind creates the adapter; later binds load the new replies and parent position
        // into it and notify, so the inner ListView redraws.
        if (holder.commentInputAdapter==null){
            holder.commentInputAdapter = new CommentInputAdapter(context, holder.replyComments, position);
        }else {
            holder.commentInputAdapter.setData(holder.replyComments);
            holder.commentInputAdapter.setPosition(position);
            holder.commentInputAdapter.notifyDataSetChanged();
        }
        holder.listView.setAdapter(holder.commentInputAdapter);
        // Replaced on every bind; it ignores the position argument and reads holder.position
        // instead.
        holder.commentInputAdapter.setCommentInoutListener(new CommentInputAdapter.OnCommentInoutListener() {
            @Override
            public void onClickItem(int position, String name, String id) {
                FloorComment item = data.get(holder.position);
                if (commentListener != null) {
                    commentListener.onClickListItem(item, name, id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (data ==null||data.size()<1){
            return 0;
        }
        return data.size();
    }

    public class ReadCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private List<ReplyComment> replyComments = new ArrayList<>();
        private CommentInputAdapter commentInputAdapter;

        private LinearLayout head_linear;
        private CircleImageView circleImageView;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;
        private NoScrollListView listView;
        public ReadCommentHolder(View itemView) {
            super(itemView);
            head_linear = itemView.findViewById(R.id.comment_item_linearLayout);
            circleImageView = itemView.findViewById(R.id.comment_item_logo);
            tv_name = itemView.findViewById(R.id.comment_item_userName);
            tv_time = itemView.findViewById(R.id.comment_item_time);
            tv_content = itemView.findViewById(R.id.comment_item_content);
            listView = itemView.findViewById(R.id.comment_item_listView);
            // Only the header area is clickable here; the reply names are handled by
            // CommentInputAdapter.
            head_linear.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.comment_item_linearLayout:
                    if (commentListener!=null){
                        // Uses the position saved at bind time to fetch the comment handed to
                        // onClickLinear.
                        FloorComment floorComment = data.get(position);
                        commentListener.onClickLinear(floorComment);
                    }
                    break;
            }
        }
    }
    public interface OnCommentListener{
        // 点击评论人获取父评论
        void onClickLinear(FloorComment item);
        // 点击回复列表中的选项，返回父评论、点击的名字和对应id
        void onClickListItem(FloorComment item,String name, String id);
    }
}
