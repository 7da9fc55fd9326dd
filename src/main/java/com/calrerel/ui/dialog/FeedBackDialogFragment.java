/*
 * Feedback form where the user ticks one or more of six categories, types a message and a contact
 * account, then submits. Each checkbox listener keeps selectMaps in step with its box, keyed by
 * the box's index 0 to 5. Submit sends only when the network flag is set and at least one box is
 * ticked, joining the matching Constant.typeNames entries into one string. Whatever the outcome,
 * the dialog closes and shows a success or failure toast, and onDismiss empties selectMaps.
 */
package com.calrerel.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.Constant;
import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.user.UserMsgResult;
import com.calrerel.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class FeedBackDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageButton close_btn;
    private EditText et_account;
    private EditText et_context;
    private TextView tv_submit;

    private CheckBox cb_0;
    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_3;
    private CheckBox cb_4;
    private CheckBox cb_5;

    /**
     * Set of ticked checkbox indexes. The values are always true and unticked boxes are removed,
     * so its size equals the number of ticked boxes.
     */
    private Map<Integer, Boolean> selectMaps = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_feedback, container);

        close_btn = view.findViewById(R.id.feedback_imageBtn_back);
        et_account = view.findViewById(R.id.feedback_account_et);
        et_context = view.findViewById(R.id.feedback_context_et);
        cb_0 = view.findViewById(R.id.feedback_cb1);
        cb_1 = view.findViewById(R.id.feedback_cb2);
        cb_2 = view.findViewById(R.id.feedback_cb3);
        cb_3 = view.findViewById(R.id.feedback_cb4);
        cb_4 = view.findViewById(R.id.feedback_cb5);
        cb_5 = view.findViewById(R.id.feedback_cb6);
        tv_submit = view.findViewById(R.id.feedback_submit_tv);

        setListener();

        return view;
    }

    private void setListener() {
        tv_submit.setOnClickListener(this);
        close_btn.setOnClickListener(this);

        cb_0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The index must match the position of this box's category in Constant.typeNames;
                // the five listeners below follow the same rule with 1 to 5.
                int i = 0;
                if(isChecked){
                    selectMaps.put(i, true);
                }else{
                    selectMaps.remove(i);
                }
            }
        });

        cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int i = 1;
                if(isChecked){
                    selectMaps.put(i, true);
                }else{
                    selectMaps.remove(i);
                }
            }
        });

        cb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int i = 2;
                if(isChecked){
                    selectMaps.put(i, true);
                }else{
                    selectMaps.remove(i);
                }
            }
        });

        cb_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int i = 3;
                if(isChecked){
                    selectMaps.put(i, true);
                }else{
                    selectMaps.remove(i);
                }
            }
        });

        cb_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int i = 4;
                if(isChecked){
                    selectMaps.put(i, true);
                }else{
                    selectMaps.remove(i);
                }
            }
        });

        cb_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int i = 5;
                if(isChecked){
                    selectMaps.put(i, true);
                }else{
                    selectMaps.remove(i);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_imageBtn_back:
                dismiss();
                break;
            case R.id.feedback_submit_tv:
                if(MyApplication.isNet){
                    // With no network or no ticked box, the tap does nothing, gives no message and
                    // leaves the form open.
                    if(selectMaps.size() > 0 && selectMaps != null){
                        sendModel();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendModel() {
        // Neither text field is checked, so empty text is sent as is.
        String account = et_account.getText().toString();
        String context = et_context.getText().toString();

        // comma-separated names of the checked feedback types
        StringBuffer sb = new StringBuffer();
        if(selectMaps.size() > 0){
            for(Map.Entry<Integer,Boolean> entry:selectMaps.entrySet()){
                // Each name goes in by the map's iteration order, followed by a comma.
                sb.append(Constant.typeNames[entry.getKey()]+",");
            }
        }
        // Drops the trailing comma. sb always holds at least one name here because onClick calls
        // this only when a box is ticked. For example, ticking the first and third boxes gives
        // typeNames[0] and typeNames[2] joined by a single comma.
        String typeNames = sb.substring(0,sb.length()-1);

        final Gson json = new Gson();
        try {
            HttpClient client = new HttpClient(new HTTPResponseHandler() {

                @Override
                public void handleResult(String result) throws UnknownHostException, JsonSyntaxException {
                    // If parsing throws, the state is read from this freshly constructed
                    // UserMsgResult.
                    UserMsgResult msg = new UserMsgResult();
                    try {
                        msg = json.fromJson(result, UserMsgResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A state of 200 is success. Every other outcome, including timeouts and
                    // connection errors, closes the form with the failure toast.
                    if(msg.getState()==200){
                        dismiss();
                        ToastUtils.showToast(getActivity(),"反馈成功");
                    }else{
                        dismiss();
                        ToastUtils.showToast(getActivity(),"反馈失败");
                    }
                }

                @Override
                public void timeoutException() {
                    dismiss();
                    ToastUtils.showToast(getActivity(),"反馈失败");
                }

                @Override
                public void connectError() {
                    dismiss();
                    ToastUtils.showToast(getActivity(),"反馈失败");
                }

                @Override
                public void unKnown() {
                    dismiss();
                    ToastUtils.showToast(getActivity(),"反馈失败");
                }
            });

            client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_FEEDBACK,
                    "typename", typeNames,
                    "content", context,
                    "type", String.valueOf(MyApplication.feedBackType),
                    "sn", MyApplication.randomCode,
                    "qq", account);
        }catch(Exception e){
            // An exception while building or sending the request is handled like a failed reply.
            e.printStackTrace();
            dismiss();
            ToastUtils.showToast(getActivity(),"反馈失败");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the choices so a later showing of this same instance does not submit earlier
        // categories; the views themselves are inflated anew in onCreateView.
        selectMaps.clear();
    }
}
