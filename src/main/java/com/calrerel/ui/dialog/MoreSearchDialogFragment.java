/*
 * Shows a search dialog whose tag cloud lists past search keywords, newest first, and saves them
 * in the MoreSearchDB table. The table is read when the fragment object is built, and onCreate
 * copies it into the in-memory keyword list. From then on that list is the working copy: the IME
 * search action, tag taps and the clear button edit it, and each edit is followed by an adapter
 * refresh. A search only compares the keyword with the titles on the shared bookshelf and shows a
 * toast. On dismiss the table is wiped and rewritten from the list in its current order.
 */
package com.calrerel.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrerel.R;
import com.calrerel.common.MyApplication;
import com.calrerel.db.MoreSearchDB;
import com.calrerel.model.book.BookModel;
import com.calrerel.utils.ToastUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//搜索框
public class MoreSearchDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The DBFlow query runs as a field initializer, so the rows are read when the fragment object
     * is created, before onCreate copies their names into list.
     */
    private List<MoreSearchDB> moreSearch_db = new Select().from(MoreSearchDB.class).queryList();//查询的数据库表
    private ImageButton btn_back;
    private EditText et_input;//输入框
    private ImageView iv_delete;
    private TagFlowLayout search_layout;
    /**
     * The tag adapter is built over this list, index 0 being the most recent search; each change
     * to it is made in place and followed by notifyDataChanged.
     */
    private List<String> list = new ArrayList<>();//搜索记录
    private ImageButton btn_delete;
    /**
     * Created in setFlowLayout, which onCreateView calls, so it is null until the view exists.
     */
    private TagAdapter more_tagAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);//取消标题
        // Names are copied in the order the query returned the rows, which is the order the tag
        // cloud shows.
        if (moreSearch_db.size()>0){
            for (MoreSearchDB db :moreSearch_db){
                list.add(db.getName());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_more_search, container);
        btn_back = view.findViewById(R.id.dialog_more_search_back);
        et_input = view.findViewById(R.id.dialog_more_search_et_input);
        iv_delete = view.findViewById(R.id.dialog_more_search_iv_delete);
        btn_delete = view.findViewById(R.id.dialog_more_search_delete);
        search_layout = view.findViewById(R.id.dialog_more_search_tagFlowLayout);
        // setListener only stores callbacks; they touch more_tagAdapter when they fire, by which
        // time setFlowLayout below has created it.
        setListener();
        setFlowLayout();
        return view;
    }

    private void setListener() {
        btn_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /*****
             .EditTextImeOptions
             imeOptions:定制你需要的IME动作，如actionDone, actionSearch, actionNext等；
             IME Actions:
             actionGo
             actionSearch
             actionSend
             actionNext
             actionDone
             actionPrevious
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed by returning true; other actions return false
                // so the editor's default handling still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = et_input.getText().toString();
                        // An empty box starts no search and changes no history, yet the action is
                        // still consumed.
                        if (keyword != null && !keyword.equals("")) {
                            getSearchBooks(keyword);
                            // Move-to-front keeps each keyword at most once: with [a, b, c],
                            // searching b gives [b, a, c], and a new keyword d gives [d, a, b, c].
                            if (list.size() > 0) {
                                //包含相同的搜索记录，将前面的记录删除，放置搜索记录最上面
                                int indexOf = list.indexOf(keyword);
                                if (indexOf != -1) {
                                    list.remove(list.indexOf(keyword));
                                }
                                list.add(0, keyword);
                                more_tagAdapter.notifyDataChanged();
                            } else {
                                list.add(keyword);
                                more_tagAdapter.notifyDataChanged();
                            }
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted at start, not the total length,
                // so typing shows the clear icon and an edit that only deletes (count 0) hides it.
                if (count > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        search_layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tapped tag fills the box with the cursor at its end, is searched, then moved
                // to the front: tapping c in [a, b, c] gives [c, a, b].
                String keyword = list.get(position);
                et_input.setText(keyword);
                et_input.setSelection(keyword.length());
                getSearchBooks(keyword);
                list.remove(list.indexOf(keyword));
                list.add(0, keyword);
                more_tagAdapter.notifyDataChanged();
                return true;
            }
        });
    }

    private void setFlowLayout() {
        // Each tag is inflated from layout_tv with search_layout as parent for its layout params
        // but not attached (false), since the flow layout adds the returned view itself.
        more_tagAdapter = new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_tv, search_layout, false);
                textView.setText(s);
                return textView;
            }
        };
        search_layout.setAdapter(more_tagAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_more_search_back:
                dismiss();
                break;
            case R.id.dialog_more_search_iv_delete:
                String keyword = et_input.getText().toString();
                if (keyword != null) {
                    et_input.setText("");
                }
                break;
            case R.id.dialog_more_search_delete:
                // Clearing empties both the on-screen list and the table; onDismiss then finds an
                // empty list and writes nothing back.
                if (list.size()>0){
                    list.clear();
                    more_tagAdapter.notifyDataChanged();
                }

                // The table is queried again before the delete so the size check sees its current
                // rows, not the ones read at construction.
                moreSearch_db = new Select().from(MoreSearchDB.class).queryList();
                if (moreSearch_db.size()>0){
                    SQLite.delete().from(MoreSearchDB.class).execute();
                    moreSearch_db.clear();
                }
                break;
            default:
                break;
        }
    }


    private void getSearchBooks(String keyword) {

        // Local books are matched by local name and the others by book name, with exact equals;
        // the first match stops the loop. The result only chooses which toast to show, and nothing
        // is returned.
        if (MyApplication.bookShelfModels.size() > 0) {
            boolean isExist = false;

            for (BookModel book : MyApplication.bookShelfModels) {
                if (book.isLocal()) {
                    if (book.getLocalName().equals(keyword)) {
                        isExist = true;
                        break;
                    }
                } else {
                    if (book.getBookname().equals(keyword)) {
                        isExist = true;
                        break;
                    }
                }
            }

            if (isExist) {
                ToastUtils.showToast(getActivity(), "已添加该书籍");

            } else {
                ToastUtils.showToast(getActivity(), "还没有添加书籍");

            }
        } else {
            // An empty bookshelf skips the loop and shows a third toast.
            ToastUtils.showToast(getActivity(), "请添加书籍");
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The table is replaced rather than merged: all rows are deleted, then one row is saved
        // per list entry in list order, so the newest keyword is saved first.
        moreSearch_db = new Select().from(MoreSearchDB.class).queryList();
        if (moreSearch_db.size()>0){
            SQLite.delete().from(MoreSearchDB.class).execute();
        }
        if (list.size()>0){
            for (String search:list){
                MoreSearchDB db=new MoreSearchDB();
                db.setName(search);
                db.save();
            }
        }
    }
}
