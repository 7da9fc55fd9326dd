/*
 * Bottom input dialog that posts a comment on the book open in ReadActivity. In onCreate it copies
 * the book, the comment type, the floor comment being answered, a name and an sn from the host
 * activity. It must therefore be shown from a ReadActivity, and it sees only the values present at
 * that moment. Type 1 posts a new top-level comment, and types 2 and 3 post a reply to the floor
 * comment. The three setFloor overloads differ only in the pid, psn and hsn fields they send to
 * the same NOVEL_ADD_COMMENT endpoint, always with MyApplication.randomCode as sn.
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
import android.widget.EditText;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.book.BookModel;
import com.calrerel.model.comment.FloorComment;
import com.calrerel.model.user.UserMsg;
import com.calrerel.ui.activity.ReadActivity;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.UnknownHostException;

public class CommentInputDialogFragment extends DialogFragment implements View.OnClickListener {

    private BookModel bookModel;
    /**
     * Set to 1, 2 or 3 by the host. Any other value shows the default hint and, on confirm, closes
     * the dialog without sending anything.
     */
    private int commentType;
    /**
     * The comment being replied to for types 2 and 3; unused for type 1.
     */
    private FloorComment floorComment;
    private String name;
    private String sn;

    private TextView tv_cancel;
    private TextView tv_confirm;
    private EditText et_input;


    @Override
    public void onStart() {
        super.onStart();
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

        bookModel = ((ReadActivity) getActivity()).getBookModel();
        commentType = ((ReadActivity) getActivity()).getCommentType();
        floorComment = ((ReadActivity) getActivity()).getFloorComment();
        name = ((ReadActivity) getActivity()).getName();
        sn = ((ReadActivity) getActivity()).getSn();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_read_comment_input, container);

        tv_cancel = view.findViewById(R.id.comment_input_cancel);
        tv_confirm = view.findViewById(R.id.comment_input_confirm);
        et_input = view.findViewById(R.id.comment_input_et);

        setView();
        setListener();

        return view;
    }

    private void setView() {
        // Type 1 keeps the layout's hint, while both reply types put the replied-to name after the
        // reply prefix.
        if(commentType == 1){

        }else if(commentType == 2){
            et_input.setHint("回复"+name);
        }else if(commentType == 3){
            et_input.setHint("回复"+name);
        }
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_input_cancel:
                dismiss();
                break;
            case R.id.comment_input_confirm:
                String content = et_input.getText().toString();
                // An empty box does nothing and leaves the dialog open. Without a network the
                // failure toast appears and the dialog also stays open, so the text is kept.
                if (content != null && !content.equals("")) {
                    if (MyApplication.isNet) {
                        setComment(content);
                    } else {
                        ToastUtils.showToast(getActivity(), "评论失败");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setComment(String content) {
        // The keyboard is closed and the dialog dismissed before the post is sent. Only a failure
        // is shown to the user.
        ToastUtils.closeInput(getActivity(),et_input);
        dismiss();
        // The type picks the overload. Type 1 sends pid 0, randomCode as psn and an empty hsn;
        // type 2 takes psn from the floor's puid; type 3 takes it from the sn read from the host.
        if(commentType == 1){
            setFloor(content);
        }else if(commentType == 2){
            setFloor(content,floorComment);
        }else if(commentType == 3){
            setFloor(content,floorComment,sn);
        }
    }

    private void setFloor(String  content){
        Gson gson = new Gson();
        try {
            // Success shows nothing; a refusal or a failed request shows "评论失败".
            HttpClient client = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    UserMsg msg = new UserMsg();
                    try {
                        // If parsing throws, the state check below runs on the freshly constructed
                        // UserMsg instead.
                        msg = gson.fromJson(result, UserMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any state other than 200 counts as a failure.
                    if (msg.getState() != 200) {
                        ToastUtils.showToast(getActivity(), "评论失败");
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }
            });

            // Sends pid 0, randomCode as both sn and psn, and an empty hsn; the other overloads
            // change only these three fields.
            client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_ADD_COMMENT,
                    "bookid", String.valueOf(bookModel.getBookid()),
                    "content", content,
                    "sn", MyApplication.randomCode,
                    "pid", String.valueOf(0),
                    "psn", MyApplication.randomCode,
                    "hsn", "");
        } catch (Exception e) {
            // A failure while building or sending the request is only logged. The dialog is
            // already closed and no toast appears.
            e.printStackTrace();
        }

    }

    private void setFloor(String content,FloorComment floor) {
        // With no floor comment nothing is sent, and since the dialog is already gone the user
        // sees nothing.
        if(floor == null){
            return;
        }
        Gson gson = new Gson();
        try {
            // Result handling matches the single-argument overload: only a non-200 state, a
            // timeout, a connection error or an unknown error shows the failure toast.
            HttpClient client = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    UserMsg msg = new UserMsg();
                    try {
                        msg = gson.fromJson(result, UserMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msg.getState() != 200) {
                        ToastUtils.showToast(getActivity(), "评论失败");
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }
            });

            // pid is the floor comment's id and psn its puid, while hsn repeats
            // MyApplication.randomCode.
            client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_ADD_COMMENT,
                    "bookid", String.valueOf(bookModel.getBookid()),
                    "content", content,
                    "sn", MyApplication.randomCode,
                    "pid", String.valueOf(floor.getId()),
                    "psn", floor.getPuid(),
                    "hsn", MyApplication.randomCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the two-argument overload, except that psn comes from pSn, the sn the host supplied,
     * instead of the floor's puid.
     */
    private void setFloor(String content,FloorComment floor, String pSn) {
        if(floor == null){
            return;
        }
        Gson gson = new Gson();
        try {
            HttpClient client = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    UserMsg msg = new UserMsg();
                    try {
                        msg = gson.fromJson(result, UserMsg.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msg.getState() != 200) {
                        ToastUtils.showToast(getActivity(), "评论失败");
                    }
                }

                @Override
                public void timeoutException() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }

                @Override
                public void connectError() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }

                @Override
                public void unKnown() {
                    ToastUtils.showToast(getActivity(), "评论失败");
                }
            });

            client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_ADD_COMMENT,
                    "bookid", String.valueOf(bookModel.getBookid()),
                    "content", content,
                    "sn", MyApplication.randomCode,
                    "pid", String.valueOf(floor.getId()),
                    "psn", pSn,
                    "hsn", MyApplication.randomCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
