/*
 * Shows a paged list of topics for one category, fetching each page from the server with a POST
 * through VolleyUtils and appending every successful page to a TopicAdapter. loadData asks for
 * category 0. Checking a tab cancels requests tagged with this fragment, empties the list, resets
 * pageNum to 1 and asks for the first page of that tab's category. A pull up from the list end
 * asks for the next page. pageNum is shared between sendRequest and the response watcher: it is
 * sent with each request and moves on only after a successful response, so a failed page is
 * requested again on the next pull.
 */
package com.fenlero.campus.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.TopicAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.CircularImageView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广场
 */
public class SquareFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listView;
	private TopicAdapter adapter;
	private RadioGroup group;
	private CircularImageView imageHead;
	/**
	 * 1-based page number sent with the next request; reset to 1 on a tab change and increased by
	 * one after each successful response.
	 */
	private int pageNum = 1;
	private Context context;
	/**
	 * Tab index from 0 to 11, kept so that pull-up paging stays in the category last chosen.
	 */
	private int category = 0;

	public static Fragment newInstance() {
		return new SquareFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attaching activity is kept as the Context used for the header listener, the adapter,
		// requests and toasts.
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// Only the pull-from-end gesture is enabled, so onPullUpToRefresh is the only refresh
		// callback that fires, and it is how later pages arrive.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		imageHead = (CircularImageView) view.findViewById(R.id.head);
		group = (RadioGroup) view.findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);

		UserAccount user = CampusApp.getUserAccount();
		// When no user is signed in, Glide is given null and the launcher icon placeholder stays
		// in the header image.
		Glide.with(this).load(user != null ? user.getPortrait() : null).placeholder(R.drawable.ic_launcher).into(imageHead);
		if (user != null) {
			imageHead.setOnClickListener(new OnIntentCenterListener(context, user.getAccount_id(), user
					.getName(), user.getPortrait(), user.getLevel()));
		} else {
			// With no signed-in user, the listener gets a null id, a fixed display name, no
			// portrait and level 1.
			imageHead.setOnClickListener(new OnIntentCenterListener(context, null, "用户名",
					null, 1));
		}

		adapter = new TopicAdapter(context, new ArrayList<Topic>());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void loadData() {
		// Clears the inherited isPrepared flag, then requests the current pageNum of category 0
		// whatever tab is checked.
		super.isPrepared = false;
		sendRequest(0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Cancelling before the list is cleared stops requests carrying this tag from adding a
		// page of the old category to the emptied list.
		VolleyUtils.cancelByTag(this);
		adapter.clear();
		pageNum = 1;
		// Tab ids map to 0-based categories, for example top5 gives 4; an id outside the twelve
		// leaves category at its previous value.
		switch (checkedId) {
		case R.id.top1:
			category = 0;
			break;
		case R.id.top2:
			category = 1;
			break;
		case R.id.top3:
			category = 2;
			break;
		case R.id.top4:
			category = 3;
			break;
		case R.id.top5:
			category = 4;
			break;
		case R.id.top6:
			category = 5;
			break;
		case R.id.top7:
			category = 6;
			break;
		case R.id.top8:
			category = 7;
			break;
		case R.id.top9:
			category = 8;
			break;
		case R.id.top10:
			category = 9;
			break;
		case R.id.top11:
			category = 10;
			break;
		case R.id.top12:
			category = 11;
			break;
		}
		sendRequest(category);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		sendRequest(category);
	}

	private void sendRequest(int category) {
		Map<String, String> map = new HashMap<String, String>();
		// The account id (empty when signed out), the page and the category go to CampusEncoder as
		// strings and travel as the single md5GetTopic parameter; page 2 of category 3 passes "2"
		// and "3".
		map.put("md5GetTopic",
				CampusEncoder.encoder(CampusApp.getUserAccount() != null ? CampusApp.getUserAccount().getAccount_id() : "", pageNum + "", category + ""));
		VolleyUtils.sendPostRequest(context, "https://m.campus.example/campus/TopicEvent/getAllTopic", map, watcher);
	}

	@Override
	public void onDestroy() {
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				// Stopping the refresh indicator first means it ends on success, on a
				// server-reported failure and on a parse failure alike.
				listView.onRefreshComplete();

				Result<List<Topic>> result = JsonUtils.getObject(response,
						new TypeToken<Result<List<Topic>>>() {
						}.getType());
				if (result.isSuccess()) {
					// pageNum is only advanced here, so after page 1 succeeds the next pull sends
					// 2.
					pageNum++;
					adapter.addData(result.getData());
				} else {
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as malformed JSON or a null result, ends in the error path
				// with a fixed message.
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			listView.onRefreshComplete();
			ToastUtils.showMessage(context, errorMsg);
		}
	};
}
