/*
 * Runs a two-tab friendship screen in which a ViewPager shows the pages from DataProvider and two
 * radio buttons pick page 0 or 1. A tab click moves the pager, and a swipe reaches onPageSelected,
 * which rechecks the matching button, so tabs and pages stay in step both ways. The adapter is
 * attached in a posted runnable after the listeners are set. The add button opens the topic
 * publishing screen, and the title bar buttons go back or open the mall.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.adapter.SectionsPagerAdapter;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.listener.OnRightButtonClickListener;
import com.fenlero.campus.provider.DataProvider;
import com.fenlero.campus.utils.ScreenManager;

/**
 * 交友天地
 */
public class FriendShipActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView   btnLeft, btnRight;
    private RadioButton radioSquare, radioFriend;
    private ImageView  btnAdd;
    private ViewPager  pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friendship);
        initView();
    }

    @Override
    public void addActvity() {
        ScreenManager.getScreenManager().pushActivity(this);
    }

    private void initView() {
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnRight = (TextView) findViewById(R.id.btn_right);

        pager = (ViewPager) findViewById(R.id.viewPager);
        radioSquare = (RadioButton) findViewById(R.id.tab_square);
        radioFriend = (RadioButton) findViewById(R.id.tab_friend);
        btnAdd = (ImageView) findViewById(R.id.btn_add);

        btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
        btnRight.setOnClickListener(new OnRightButtonClickListener(this, HomeMallActivity.class));

        radioSquare.setOnClickListener(this);
        radioFriend.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        // The listener is registered before the adapter exists, so it is already in place when
        // pages first appear.
        pager.setOnPageChangeListener(this);
        // Set once the pager is attached, so the pages (which hold pagers of their own) are added
        // outside a layout pass.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), DataProvider
                        .getFriendShipPages(FriendShipActivity.this)));
            }
        });

        // The pager starts on page 0 once its adapter is set, so checking the square tab here
        // matches it before any page is shown.
        radioSquare.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_square:
                // These indices mirror the cases in onPageSelected: 0 is the square tab and 1 is
                // the friend tab.
                pager.setCurrentItem(0);
                break;
            case R.id.tab_friend:
                pager.setCurrentItem(1);
                break;
            case R.id.btn_add:
                startActivity(new Intent(this, PublishTopicActivity.class));
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case sets both buttons so exactly one shows checked, and any position other than 0
        // or 1 leaves the tabs as they are.
        switch (position) {
            case 0:
                radioSquare.setChecked(true);
                radioFriend.setChecked(false);
                break;
            case 1:
                radioSquare.setChecked(false);
                radioFriend.setChecked(true);
                break;
            default:
                break;
        }
    }
}
