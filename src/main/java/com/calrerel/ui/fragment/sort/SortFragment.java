/*
 * Every change in the radio group builds one child transaction that hides each channel that
 * exists. It then adds the chosen channel the first time or shows it again after that.
 */
package com.calrerel.ui.fragment.sort;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calrerel.R;

/**
 * The categories tab. It hosts the men's, women's and common channels in R.id.sort_container and
 * switches between them with the radio group; each channel is created on first use and then
 * hidden or shown, like the tabs of MainActivity.
 */
public class SortFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private MenChannelFragment menChannelFragment;
    private WomenChannelFragment womenChannelFragment;
    private CommonChannelFragment commonChannelFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sort, container, false);
        RadioGroup radioGroup = view.findViewById(R.id.sort_tab_rg);
        radioGroup.setOnCheckedChangeListener(this);
        // The men's channel shows first.
        radioGroup.check(R.id.sort_tab_men);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The child fragment manager ties the channels to this fragment rather than to the
        // activity.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (menChannelFragment != null) {
            transaction.hide(menChannelFragment);
        }
        if (womenChannelFragment != null) {
            transaction.hide(womenChannelFragment);
        }
        if (commonChannelFragment != null) {
            transaction.hide(commonChannelFragment);
        }
        // A fragment that has just been added is visible without a show call. An id not listed
        // here only hides channels and leaves the container empty.
        switch (checkedId) {
            case R.id.sort_tab_men:
                if (menChannelFragment == null) {
                    menChannelFragment = new MenChannelFragment();
                    transaction.add(R.id.sort_container, menChannelFragment);
                } else {
                    transaction.show(menChannelFragment);
                }
                break;
            case R.id.sort_tab_women:
                if (womenChannelFragment == null) {
                    womenChannelFragment = new WomenChannelFragment();
                    transaction.add(R.id.sort_container, womenChannelFragment);
                } else {
                    transaction.show(womenChannelFragment);
                }
                break;
            case R.id.sort_tab_common:
                if (commonChannelFragment == null) {
                    commonChannelFragment = new CommonChannelFragment();
                    transaction.add(R.id.sort_container, commonChannelFragment);
                } else {
                    transaction.show(commonChannelFragment);
                }
                break;
            default:
                break;
        }
        // commit applies the change after this callback returns, not at once.
        transaction.commit();
    }
}
