/*
 * Shows twelve page fragments in a ViewPager, with a strip of twelve radio tabs in a horizontal
 * scroll view and a "more" popup that offers the same twelve choices. Choosing a tab sets the
 * shared category index, moves the pager to that page and scrolls the strip. Swiping a page checks
 * the tab at the same index, which comes back through the same tab handler. A row picked in the
 * popup checks its tab and so takes the same path. The pages are built once per created view and
 * handed out by an inner state-saving pager adapter.
 */
package com.fenlero.campus.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
 * Lint is silenced because the class has a constructor with arguments; the framework only calls
 * the no-argument one when it rebuilds the fragment.
 */
@SuppressLint("ValidFragment")
@TargetApi(19)
public class FriendFragment2 extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * X offset in pixels of the last checked tab, found as its index times rb_width. It is both
     * the start of the next translate animation and the target of the strip's scroll.
     */
    private float mCurrentCheckedRadioLeft;
    private HorizontalScrollView mHorizontalScrollView;
    private ViewPager pager;
    private RadioGroup group;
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
    // 其他属性
    private TopicAdapter adapter;
    /**
     * Set back to 1 on every tab change, before the switch runs.
     */
    private int pageNum = 1;
    /**
     * Zero-based index of the chosen tab, 0 to 11, and also the pager item it selects.
     */
    private int category = 0;
    /**
     * Natural width of the first tab; every offset assumes all tabs have this same width.
     */
    private int rb_width;
    /**
     * Page fragments in tab order, index i holding the page built with argument "position" = i.
     */
    private List<FriendFragmentItem> data = new ArrayList<>();      // 页面Fragment列表

    /**
     * Only set by the one-argument constructor, so it is null when the fragment comes from the
     * no-argument one.
     */
    private FragmentActivity context;
    /**
     * Built anew on each tap of the "more" icon; row clicks dismiss it, so they rely on popup()
     * having run first.
     */
    PopupWindow popupWindow;
    private ImageView tv_more;

    private LinearLayout sliding_left_ly1;
    private LinearLayout sliding_left_ly2;
    private LinearLayout sliding_left_ly3;
    private LinearLayout sliding_left_ly4;
    private LinearLayout sliding_left_ly5;
    private LinearLayout sliding_left_ly6;
    private LinearLayout sliding_left_ly7;       //点击按钮布局
    private LinearLayout sliding_left_ly8;
    private LinearLayout sliding_left_ly9;
    private LinearLayout sliding_left_ly10;
    private LinearLayout sliding_left_ly11;
    private LinearLayout sliding_left_ly12;

    /**
     * Popup rows that select() walks to set the selected state; popup() appends to it each time it
     * runs.
     */
    private List<LinearLayout> ly_data = new ArrayList<>();

    /**
     * Used by the framework when it rebuilds the fragment; context then stays null.
     */
    public FriendFragment2() {
    }

    public FriendFragment2(FragmentActivity context) {
        this.context = context;
        Log.i("myTest", "FriendFragment2");
    }

    /**
     * Factory used in place of the constructor; it only forwards the activity.
     */
    public static Fragment newInstance(FragmentActivity activity) {
        return new FriendFragment2(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as onCreateView requires; the caller adds it to container.
        View view = inflater.inflate(R.layout.fragment_friend2, container, false);

        // 添加12个页面 (a view made again gets 12 new pages; the old ones kept the old pager's id)
        data.clear();
        // Builds one page per tab, each told its index through its arguments bundle.
        for (int i = 0; i < 12; i++) {
            FriendFragmentItem fragment = new FriendFragmentItem();
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            data.add(fragment);
        }

        // 绑定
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
        // The pager's id is replaced just below, before the adapter is set, because
        // FragmentStatePagerAdapter adds each page to the container with that id.
        pager = (ViewPager) view.findViewById(R.id.viewPager);
        // Its pages are found by this id in the activity, which may hold other pagers with the same id.
        pager.setId(View.generateViewId());

        // 初始化
        group.setOnCheckedChangeListener(this);
        pager.setOnPageChangeListener(this);
        // ViewPager raises any value below 1 to 1, so one page on each side of the current one is
        // still kept.
        pager.setOffscreenPageLimit(0);     // 预加载页面数
        // Pages go into this fragment's host fragment manager; the adapter gets the same list
        // object that was just filled.
        pager.setAdapter(new MyAdapter(getFragmentManager(), this.data));
        tv_more.setOnClickListener(this);

        // 获得rb宽度
        rb1.measure(0, 0);
        // measure(0, 0) passes an unspecified size for both axes, so the width is the tab's
        // natural width, known before any layout pass.
        rb_width = rb1.getMeasuredWidth();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, to store the offset of whichever tab the layout starts with
        // checked, or 0 when none is.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
    }

    /**
     * 计算选中的button偏移量
     */
    private float getCurrentCheckedRadioLeft() {
        // Checks the tabs in order and returns the first checked one's index times rb_width, e.g.
        // with rb_width 120 and the fourth tab checked it returns 120 * 3 = 360.
        if (rb1.isChecked()) {
            return rb_width * 0;
        } else if (rb2.isChecked()) {
            return rb_width * 1;
        } else if (rb3.isChecked()) {
            return rb_width * 2;
        } else if (rb4.isChecked()) {
            return rb_width * 3;
        } else if (rb5.isChecked()) {
            return rb_width * 4;
        } else if (rb6.isChecked()) {
            return rb_width * 5;
        } else if (rb7.isChecked()) {
            return rb_width * 6;
        } else if (rb8.isChecked()) {
            return rb_width * 7;
        } else if (rb9.isChecked()) {
            return rb_width * 8;
        } else if (rb10.isChecked()) {
            return rb_width * 9;
        } else if (rb11.isChecked()) {
            return rb_width * 10;
        } else if (rb12.isChecked()) {
            return rb_width * 11;
        }
        // No tab checked, so the strip counts as being at its start.
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 取消当前页面网络请求
        VolleyUtils.cancelByTag(this);
        // 以下是加载动画并初始化
        AnimationSet animationSet = new AnimationSet(true);
        // The animation set built below gets a 100 ms translation from the last offset that holds
        // its end position; each case also moves the pager.
        TranslateAnimation translateAnimation;

        // A new tab starts again from the first page number.
        pageNum = 1;
        // When the switch runs the group has already checked checkedId. So the offset read again
        // after it is the new tab's offset, and the strip scrolls to it, clamped to its scroll
        // range.
        switch (checkedId) {
            case R.id.top1:                                     // 点击top1
                // Worked case: with the third tab last checked and rb_width 120, this translation
                // runs from 240 to 120.
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 0;
                // Selecting the current item again does not make ViewPager report a new page, so a
                // call that began in onPageSelected stops here.
                pager.setCurrentItem(category);
                break;

            case R.id.top2:                                     // 点击top2
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 2,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 1;
                pager.setCurrentItem(category);
                break;

            case R.id.top3:                                     // 点击top3
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 3,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 2;
                pager.setCurrentItem(category);
                break;

            case R.id.top4:
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 4,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 3;
                pager.setCurrentItem(category);
                break;
            case R.id.top5:                                     // 点击top5
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 5,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 4;
                pager.setCurrentItem(category);
                break;
            case R.id.top6:                                     // 点击top6
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 6,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 5;
                pager.setCurrentItem(category);
                break;

            case R.id.top7:                                     // 点击top7
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 7,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 6;
                pager.setCurrentItem(category);
                break;
            case R.id.top8:                                     // 点击top8
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 8,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 7;
                pager.setCurrentItem(category);
                break;
            case R.id.top9:                                     // 点击top9
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 9,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 8;
                pager.setCurrentItem(category);
                break;

            case R.id.top10:                                     // 点击top10
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 10,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 9;
                pager.setCurrentItem(category);
                break;
            case R.id.top11:                                     // 点击top11
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 11,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 10;
                pager.setCurrentItem(category);
                break;
            case R.id.top12:                                     // 点击top12
                // With rb_width 120 this case ends at 120 * 12 = 1440, and category 11 is the last
                // page.
                translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb_width * 12,
                        0f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.setFillBefore(false);
                animationSet.setFillAfter(true); //True:图片停在动画结束位置
                animationSet.setDuration(100);
                category = 11;
                pager.setCurrentItem(category);
                break;
        }

        // 记录上次选项位置
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
        // 自动滚到已选中项
        mHorizontalScrollView.smoothScrollTo((int) (mCurrentCheckedRadioLeft), 0);

    }

    /**
     * Scroll state is not needed; only the final page choice is synced to the tabs.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Scroll progress is ignored; the tab strip only changes when a page is selected.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Takes the group child at the page's index as that page's tab, so the group's children must
     * be the radio buttons in page order. Checking it runs onCheckedChanged; a tab that is already
     * checked fires nothing.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) group.getChildAt(position)).setChecked(true);
        Log.i("myTest", "FriendFragment2_onPageSelected" + position);
    }

    /**
     * Network requests keyed to this fragment are cancelled before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        //取消网络线程
        VolleyUtils.cancelByTag(this);
        // The superclass call comes after the cancel, while the fragment is still a valid tag.
        super.onDestroy();
    }


    /**
     * Handles the "more" icon and the twelve popup rows. Each row closes the popup, marks itself
     * selected and checks the tab with its number, and the tab handler then moves the pager and
     * the strip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                // Builds and shows a new popup on each tap.
                popup();
                break;
            // Row clicks only arrive after popup() has set the listeners, so popupWindow is
            // already set here.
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
            // From this row on the popup is dismissed after select(), not before; both run before
            // the tab is checked.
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

    /**
     * Inflates the category menu and shows it below the "more" icon. It links each row to onClick
     * and lists the rows in ly_data for select().
     */
    private void popup() {
        //设置contentView
        View view = View.inflate(getActivity(), R.layout.pop_friend_type, null);

        // Width is a third of the screen, e.g. 1080 px gives 360 px; height wraps the rows, and
        // the popup takes focus.
        popupWindow = new PopupWindow(view, ScreenUtils.getScreenWidth(getActivity())/3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_bg)));

        // Rows are looked up in the freshly inflated menu view, so the fields always point at the
        // current popup's rows.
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
        // Rows are appended in tab order, one to twelve.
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
        // This fragment handles every row click, next to the tab icon, in onClick.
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
        // Anchors the popup under the "more" icon.
        popupWindow.showAsDropDown(tv_more);
        sliding_left_ly1.setOnClickListener(this);
        sliding_left_ly2.setOnClickListener(this);
        sliding_left_ly3.setOnClickListener(this);
        sliding_left_ly4.setOnClickListener(this);
        sliding_left_ly5.setOnClickListener(this);
        sliding_left_ly6.setOnClickListener(this);
        sliding_left_ly7.setOnClickListener(this);
        popupWindow.showAsDropDown(tv_more);
    }
    //设置selected选中
    private void select(LinearLayout select_ly) {
        // Matches rows by view id, not by object, so any row in ly_data with the chosen row's id
        // is marked selected and all the others are cleared.
        for(LinearLayout ly:ly_data){
            if(ly.getId()==select_ly.getId()){
                ly.setSelected(true);
            }else {
                ly.setSelected(false);
            }
        }
    }


    // Adapter
    class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * Field of the adapter that the shown methods never read.
         */
        FriendFragmentItem fragment;
        /**
         * Replaced by the constructor with the fragment's own page list, so both share one list.
         */
        private List<FriendFragmentItem> data = new ArrayList<>();

        /**
         * fm is the manager that holds the pages; data must have an entry for every tab index that
         * getCount allows.
         */
        public MyAdapter(FragmentManager fm, List<FriendFragmentItem> data) {
            super(fm);
            this.data = data;
        }

        /**
         * Returns the prebuilt page for the index; no new fragment is made.
         */
        @Override
        public Fragment getItem(int position) {
            Log.i("myTest", "FriendFragment2_getItem=" + position);
            // Hands back the same page object each time, so a page the adapter removed comes back
            // as the same instance.
            return data.get(position);
        }

        /**
         * Page count follows the number of children in the tab group rather than the list size, so
         * tabs and pages stay one to one.
         */
        @Override
        public int getCount() {
            return group.getChildCount();
        }

        /**
         * Called when a page leaves the kept range of the current page and its neighbours.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass saves the page's state and removes it first. Then Glide's in-memory
            // image cache is cleared and a garbage collection is requested.
            super.destroyItem(container, position, object);

            //清除IMG
            Glide.get(getActivity()).clearMemory();
            //自己也来回收一下
            System.gc();
        }
    }
}
