/*
 * Shows the balance handed over by the launching screen and sends taps to either the
 * earnings/expenditure list or one of two ranking screens. onCreate inflates the layout, then
 * initView binds the views, initData puts the "balance" extra into the text view, and setListener
 * wires the clicks. This order matters, because setText and setOnClickListener both need the views
 * that initView binds. The incoming and outgoing rows open the same screen, told apart only by a
 * "status" extra.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.utils.ScreenManager;

/**
 * 我的余额
 */
public class CenterUserBalanceActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView btnLeft;
	private TextView tvBalance;
	/**
	 * initData always overwrites this with the "balance" extra, so "0" holds only until then.
	 */
	private String balance = "0";
	private LinearLayout in;
	private LinearLayout out;
	private LinearLayout friend_campus_currency_ranking;
	private LinearLayout campus_currency_ranking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_balance);
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		in.setOnClickListener(this);
		out.setOnClickListener(this);
		friend_campus_currency_ranking.setOnClickListener(this);
		campus_currency_ranking.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		balance = intent.getStringExtra("balance");
		tvBalance.setText(balance);

	}

	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		in = (LinearLayout) findViewById(R.id.in);
		out = (LinearLayout) findViewById(R.id.out);
		friend_campus_currency_ranking = (LinearLayout) findViewById(R.id.friend_campus_currency_ranking);
		campus_currency_ranking = (LinearLayout) findViewById(R.id.campus_currency_ranking);
	}

	@Override
	public void onClick(View v) {
		// One intent is built up front for the two list rows; the ranking cases start their own
		// intents and leave this one unused.
		Intent intent = new Intent(getApplicationContext(),
				ExpenditureAndEarningCurrencyActivity.class);
		switch (v.getId()) {
		// The outgoing row sends status "1" and the incoming row sends "2" to the same target
		// screen.
		case R.id.out:
			intent.putExtra("status", "1");
			startActivity(intent);
			break;
		case R.id.in:
			intent.putExtra("status", "2");
			startActivity(intent);
			break;
		case R.id.friend_campus_currency_ranking:
			startActivity(new Intent(getApplicationContext(),
					FriendCampusCurrencyRankingActivity1.class));
			break;
		case R.id.campus_currency_ranking:
			startActivity(new Intent(getApplicationContext(),
					FriendCampusCurrencyRankingActivity.class));
		default:
			break;
		}
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}

}
