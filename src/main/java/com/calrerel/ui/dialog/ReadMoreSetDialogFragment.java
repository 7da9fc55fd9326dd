/*
 * Bottom sheet dialog that hosts two settings pages in a ViewPager, with two indicator images
 * beneath it. onCreate builds the page list and the adapter. onCreateView inflates the layout,
 * paints the indicators from default_position and attaches the adapter. The page-change listener
 * then keeps default_position and the indicators in step with the visible page. onStart stretches
 * the window across the bottom edge, and dismissal posts a StatusBarEvent on the default EventBus.
 */
package com.calrerel.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calrerel.R;
import com.calrerel.event.StatusBarEvent;
import com.calrerel.ui.adapter.readBottom.ReadMoreSetViewPagerAdapter;
import com.calrerel.ui.fragment.readSet.ReadMoreSetFirstFragment;
import com.calrerel.ui.fragment.readSet.ReadMoreSetSecondFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReadMoreSetDialogFragment extends DialogFragment {

    /**
     * Index of the last selected page; the field outlives view recreation, so re-inflated
     * indicators start from it.
     */
    private int default_position = 0;
    private ViewPager viewPager;
    private ReadMoreSetViewPagerAdapter viewPagerAdapter;
    /**
     * Pages in display order: index 0 is the first settings fragment and index 1 the second.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView image_first, image_second;

    @Override
    public void onStart() {
        super.onStart();
        // The window attributes are set here because getDialog() has its window by onStart; full
        // width, bottom gravity and zero dim leave the content above visible and undimmed.
        Window window=getDialog().getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity= Gravity.BOTTOM;
        layoutParams.dimAmount=0.0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.BottomDialog);  //dialogFragment的样式
        fragments.add(new ReadMoreSetFirstFragment());
        fragments.add(new ReadMoreSetSecondFragment());
        // The child fragment manager nests the page fragments under this dialog, so they follow
        // its lifecycle.
        viewPagerAdapter=new ReadMoreSetViewPagerAdapter(getChildFragmentManager(),fragments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_fragment_read_more_set,container);
        viewPager=view.findViewById(R.id.read_more_set_viewpager);
        image_first=view.findViewById(R.id.read_more_set_fist_iv);
        image_second=view.findViewById(R.id.read_more_set_second_iv);
        // Position 0 gives the first indicator the big shape and the second the small one; any
        // other value swaps them.
        if (default_position==0){
            image_first.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_big);
            image_second.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_small);
        } else {
            image_first.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_small);
            image_second.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_big);
        }
        initViewpager();
        return view;
    }

    private void initViewpager(){
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                default_position=position;
                // Only positions 0 and 1 repaint the indicators; any other position updates
                // default_position alone.
                if (position==0){
                    image_first.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_big);
                    image_second.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_small);
                } else if (position==1){
                    image_first.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_small);
                    image_second.setBackgroundResource(R.drawable.shape_read_more_set_viewpager_big);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Posts StatusBarEvent(true) after the base dismissal, so subscribers react once the
        // dialog is gone.
        super.onDismiss(dialog);
        EventBus.getDefault().post(new StatusBarEvent(true));
    }
}
