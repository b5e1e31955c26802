/*
 * Shows topic categories as a horizontally scrolling row of twelve radio buttons kept in step with
 * a ViewPager whose pages are SquareFragmentItem instances, each given its page index as the
 * "position" argument. Checking a button sets category and moves the pager to that page; swiping
 * the pager checks the button at the same child index, which goes back through onCheckedChanged,
 * so the RadioGroup is the single point through which both directions pass. After each change the
 * scroll view slides to the checked button's left edge, worked out as its index times the first
 * button's measured width. A "more" icon opens a popup listing the same twelve categories; tapping
 * a row highlights it, closes the popup and checks the matching button, which then drives the
 * pager the same way.
 */
package com.fenlero.campus.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.TopicAdapter;
import com.fenlero.campus.utils.ScreenUtils;
import com.fenlero.campus.utils.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场
 */
@SuppressLint("ValidFragment")
public class SquareFragment2 extends Fragment implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private TopicAdapter adapter;
    private RadioGroup group;
    /**
     * Left offset in pixels of the checked button, refreshed after every check change and used
     * both as the animation start and as the scroll target.
     */
    private float mCurrentCheckedRadioLeft;
    /**
     * Measured width of rb1 alone, used as the width of every button; all offsets assume the
     * buttons are equally wide.
     */
    private int rb_width;
    private HorizontalScrollView mHorizontalScrollView;
    private ViewPager pager;
    private ImageView tv_more;

    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private RadioButton rb6;
    private RadioButton rb7;
    private RadioButton rb8;
    private RadioButton rb9;
    private RadioButton rb10;
    private RadioButton rb11;
    private RadioButton rb12;

    private LinearLayout sliding_left_ly1;
    private LinearLayout sliding_left_ly2;
    private LinearLayout sliding_left_ly3;
    private LinearLayout sliding_left_ly4;
    private LinearLayout sliding_left_ly5;
    private LinearLayout sliding_left_ly6;
    private LinearLayout sliding_left_ly7;
    private LinearLayout sliding_left_ly8;
    private LinearLayout sliding_left_ly9;
    private LinearLayout sliding_left_ly10;
    private LinearLayout sliding_left_ly11;
    private LinearLayout sliding_left_ly12;

    /**
     * Created anew by each popup() call; the row click cases dismiss it, so those cases rely on
     * popup() having run first.
     */
    PopupWindow popupWindow;
    private int pageNum = 1;
    private int category = 0;
    /**
     * Rows of the popup, walked by select() to mark exactly the tapped one as selected.
     */
    private List<LinearLayout> ly_data = new ArrayList<LinearLayout>();

    private FragmentActivity context;

    /**
     * The no-argument constructor lets the framework recreate the fragment; it leaves context
     * null.
     */
    public SquareFragment2() {
    }

    public SquareFragment2(FragmentActivity activity) {
        context = activity;
    }

    public static Fragment newInstance(FragmentActivity activity) {
        return new SquareFragment2(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square2, container, false);

        tv_more = (ImageView) view.findViewById(R.id.tv_more);
        group = (RadioGroup) view.findViewById(R.id.group);
        rb1 = (RadioButton) view.findViewById(R.id.top1);
        rb2 = (RadioButton) view.findViewById(R.id.top2);
        rb3 = (RadioButton) view.findViewById(R.id.top3);
        rb4 = (RadioButton) view.findViewById(R.id.top4);
        rb5 = (RadioButton) view.findViewById(R.id.top5);
        rb6 = (RadioButton) view.findViewById(R.id.top6);
        rb7 = (RadioButton) view.findViewById(R.id.top7);
        rb8 = (RadioButton) view.findViewById(R.id.top8);
        rb9 = (RadioButton) view.findViewById(R.id.top9);
        rb10 = (RadioButton) view.findViewById(R.id.top10);
        rb11 = (RadioButton) view.findViewById(R.id.top11);
        rb12 = (RadioButton) view.findViewById(R.id.top12);

        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        // Its pages are found by this id in the activity, which may hold other pagers with the same id.
        pager.setId(View.generateViewId());

        group.setOnCheckedChangeListener(this);
        pager.setOnPageChangeListener(this);
        tv_more.setOnClickListener(this);

        pager.setAdapter(new MyAdapter(getFragmentManager()));
        // measure(0, 0) passes UNSPECIFIED specs for both sizes, so the button reports its wanted
        // width before any layout pass has happened.
        rb1.measure(0, 0);// 先测量，才能取得 getMeasuredWidth
        rb_width = rb1.getMeasuredWidth();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken after the view exists so it reflects whichever button the layout marks as checked.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
    }

    /**
     * Scans rb1 to rb12 in order and returns the first checked one's index times rb_width; with
     * rb_width 120 and rb4 checked this gives 360, and with nothing checked it gives 0.
     */
    private float getCurrentCheckedRadioLeft() {
        float left = 0;
        if (rb1.isChecked()) {
            left = rb_width * 0;
        } else if (rb2.isChecked()) {
            left = rb_width * 1;
        } else if (rb3.isChecked()) {
            left = rb_width * 2;
        } else if (rb4.isChecked()) {
            left = rb_width * 3;
        } else if (rb5.isChecked()) {
            left = rb_width * 4;
        } else if (rb6.isChecked()) {
            left = rb_width * 5;
        } else if (rb7.isChecked()) {
            left = rb_width * 6;
        } else if (rb8.isChecked()) {
            left = rb_width * 7;
        } else if (rb9.isChecked()) {
            left = rb_width * 8;
        } else if (rb10.isChecked()) {
            left = rb_width * 9;
        } else if (rb11.isChecked()) {
            left = rb_width * 10;
        } else if (rb12.isChecked()) {
            left = rb_width * 11;
        }
        return left;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Requests tagged with this fragment are cancelled and paging restarts at 1 whenever a
        // different category is chosen.
        VolleyUtils.cancelByTag(this);
        AnimationSet animationSet = new AnimationSet(true);
        pageNum = 1;
        TranslateAnimation translateAnimation;
        // Each case builds a 100 ms horizontal translation from the current left offset to
        // rb_width times the tab number, kept at its end state, then sets category to the 0-based
        // index and shows that page; for top3 with rb_width 100 and offset 0 that is 0 to 300,
        // category 2, page 2.
        switch (checkedId) {
            case R.id.top1:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 0;
                pager.setCurrentItem(category);
                break;
            case R.id.top2:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 2, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 1;
                pager.setCurrentItem(category);
                break;
            case R.id.top3:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 3, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 2;
                pager.setCurrentItem(category);
                break;
            case R.id.top4:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 4, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 3;
                pager.setCurrentItem(category);
                break;
            case R.id.top5:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 5, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 4;
                pager.setCurrentItem(category);
                break;
            case R.id.top6:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 6, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 5;
                pager.setCurrentItem(category);
                break;
            case R.id.top7:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 7, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 6;
                pager.setCurrentItem(category);
                break;
            case R.id.top8:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 8, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 7;
                pager.setCurrentItem(category);
                break;
            case R.id.top9:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 9, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 8;
                pager.setCurrentItem(category);
                break;
            case R.id.top10:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 10, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 9;
                pager.setCurrentItem(category);
                break;
            case R.id.top11:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 11, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 10;
                pager.setCurrentItem(category);
                break;
            case R.id.top12:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 12, 0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true);
                animationSet.setDuration(100);
                category = 11;
                pager.setCurrentItem(category);
                break;
        }

        // Recomputed after the page change, so with rb_width 100 and top3 checked the scroll view
        // slides to x 200, bringing that button to the left edge when there is room.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);
    }

    /**
     * FragmentStatePagerAdapter removes pages that move out of range and keeps only their saved
     * state, so getItem builds a new item each time a page is needed again.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SquareFragmentItem fragment = new SquareFragmentItem();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the number of children in the group, so page i matches child
            // i; onPageSelected depends on that pairing.
            return group.getChildCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SquareFragmentItem item = (SquareFragmentItem) object;

            // 尝试着手动回收释放glide占有的资源
            Glide.get(getActivity()).clearMemory();
            // System.gc only asks the runtime to collect; it gives no promise that memory is freed
            // at this point.
            System.gc();
            // The superclass saves the page's state and removes its fragment through the
            // transaction it manages.
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Checking the button at the new page index runs onCheckedChanged, which calls setCurrentItem
     * for the page already shown; setting the same item again and checking an already checked
     * button both change nothing, so the round trip stops there.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) group.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // The icon opens the popup; each row closes it, highlights itself and checks the matching
        // radio button, and that check in turn moves the pager and the tab strip.
        switch (v.getId()) {
            case R.id.tv_more:
                popup();
                break;
            case R.id.sliding_left_ly1:
                popupWindow.dismiss();
                select(sliding_left_ly1);
                rb1.setChecked(true);
                break;
            case R.id.sliding_left_ly2:
                popupWindow.dismiss();
                select(sliding_left_ly2);
                rb2.setChecked(true);
                break;
            case R.id.sliding_left_ly3:
                select(sliding_left_ly3);
                popupWindow.dismiss();
                rb3.setChecked(true);
                break;
            case R.id.sliding_left_ly4:
                select(sliding_left_ly4);
                popupWindow.dismiss();
                rb4.setChecked(true);
                break;
            case R.id.sliding_left_ly5:
                select(sliding_left_ly5);
                popupWindow.dismiss();
                rb5.setChecked(true);
                break;
            case R.id.sliding_left_ly6:
                select(sliding_left_ly6);
                popupWindow.dismiss();
                rb6.setChecked(true);
                break;
            case R.id.sliding_left_ly7:
                select(sliding_left_ly7);
                popupWindow.dismiss();
                rb7.setChecked(true);

                break;
            case R.id.sliding_left_ly8:
                select(sliding_left_ly8);
                popupWindow.dismiss();
                rb8.setChecked(true);
                break;
            case R.id.sliding_left_ly9:
                select(sliding_left_ly9);
                popupWindow.dismiss();
                rb9.setChecked(true);
                break;
            case R.id.sliding_left_ly10:
                select(sliding_left_ly10);
                popupWindow.dismiss();
                rb10.setChecked(true);
                break;
            case R.id.sliding_left_ly11:
                select(sliding_left_ly11);
                popupWindow.dismiss();
                rb11.setChecked(true);
                break;
            case R.id.sliding_left_ly12:
                select(sliding_left_ly12);
                popupWindow.dismiss();
                rb12.setChecked(true);
                break;

        }

    }

    @SuppressWarnings("deprecation")
    private void popup() {
        View view = View.inflate(getActivity(), R.layout.pop_friend_type, null);
        // The popup is a third of the screen wide and as tall as its content; being focusable with
        // a background set lets the back key and touches outside it close it.
        popupWindow = new PopupWindow(view,ScreenUtils.getScreenWidth(getActivity())/3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Resources.getColor(int) without a theme is deprecated, which is what the method's
        // SuppressWarnings covers.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_bg)));
        sliding_left_ly1 = (LinearLayout) view.findViewById(R.id.sliding_left_ly1);
        sliding_left_ly2 = (LinearLayout) view.findViewById(R.id.sliding_left_ly2);
        sliding_left_ly3 = (LinearLayout) view.findViewById(R.id.sliding_left_ly3);
        sliding_left_ly4 = (LinearLayout) view.findViewById(R.id.sliding_left_ly4);
        sliding_left_ly5 = (LinearLayout) view.findViewById(R.id.sliding_left_ly5);
        sliding_left_ly6 = (LinearLayout) view.findViewById(R.id.sliding_left_ly6);
        sliding_left_ly7 = (LinearLayout) view.findViewById(R.id.sliding_left_ly7);
        sliding_left_ly8 = (LinearLayout) view.findViewById(R.id.sliding_left_ly8);
        sliding_left_ly9 = (LinearLayout) view.findViewById(R.id.sliding_left_ly9);
        sliding_left_ly10 = (LinearLayout) view.findViewById(R.id.sliding_left_ly10);
        sliding_left_ly11 = (LinearLayout) view.findViewById(R.id.sliding_left_ly11);
        sliding_left_ly12 = (LinearLayout) view.findViewById(R.id.sliding_left_ly12);
        // Rows are gathered in tab order, row 1 through row 12, so the list lines up with the
        // buttons.
        ly_data.add(sliding_left_ly1);
        ly_data.add(sliding_left_ly2);
        ly_data.add(sliding_left_ly3);
        ly_data.add(sliding_left_ly4);
        ly_data.add(sliding_left_ly5);
        ly_data.add(sliding_left_ly6);
        ly_data.add(sliding_left_ly7);
        ly_data.add(sliding_left_ly8);
        ly_data.add(sliding_left_ly9);
        ly_data.add(sliding_left_ly10);
        ly_data.add(sliding_left_ly11);
        ly_data.add(sliding_left_ly12);

        // 点击事件设置
        sliding_left_ly1.setOnClickListener(this);
        sliding_left_ly2.setOnClickListener(this);
        sliding_left_ly3.setOnClickListener(this);
        sliding_left_ly4.setOnClickListener(this);
        sliding_left_ly5.setOnClickListener(this);
        sliding_left_ly6.setOnClickListener(this);
        sliding_left_ly7.setOnClickListener(this);
        sliding_left_ly8.setOnClickListener(this);
        sliding_left_ly9.setOnClickListener(this);
        sliding_left_ly10.setOnClickListener(this);
        sliding_left_ly11.setOnClickListener(this);
        sliding_left_ly12.setOnClickListener(this);

        // Anchored just below the more icon, aligned to its left edge.
        popupWindow.showAsDropDown(tv_more);
    }

    /**
     * Rows are matched by view id rather than by reference; the matching row gets the selected
     * state and every other row in ly_data loses it.
     */
    private void select(LinearLayout select_ly) {
        for (LinearLayout ly : ly_data) {
            if (ly.getId() == select_ly.getId()) {
                ly.setSelected(true);
            } else {
                ly.setSelected(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Requests still tagged with this fragment are cancelled so no response arrives after the
        // fragment is gone.
        VolleyUtils.cancelByTag(this);
        super.onDestroy();
    }
}
