/*
 * Shows one category of topics in a pull-to-refresh list, fetched page by page from the server,
 * with an optional keyword search and a user avatar that opens the user page. The category comes
 * from the "position" argument through select_send, which clears the list and requests page one.
 * Pulling down reloads page one, pulling up asks for the next page, and the search button switches
 * to keyword mode. Before each request the fields pageNum, keyPageNum, searchMode and loadingMore
 * are set, and the watcher reads them to decide whether to replace or append results and which
 * page counter to roll back on failure.
 */
package com.fenlero.campus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.CenterUserPageActivity;
import com.fenlero.campus.activity.TopicDetailActivity;
import com.fenlero.campus.adapter.TopicAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.UserAccount;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.CircularImageView;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SquareFragmentItem 分类显示的主页
 *
 */
public class SquareFragmentItem extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener  {

	private PullToRefreshListView listView;
	private Context context;
	private TopicAdapter adapter;
	private CircularImageView imageHead;
	UserAccount user;
	private EditText edit;
	private ImageView btn_search;
	/**
	 * Page sent when not searching; reset to 1 on category change and pull-down, increased on
	 * pull-up.
	 */
	private int pageNum=1;//拉动区域分页
	/**
	 * Page sent in search mode; reset by the search button and pull-down, decreased again by
	 * onErrorResponse.
	 */
	private int keyPageNum=1;//搜索区域分页
	private int category=0;//分类
	private String key="";//关键字
	private RadioGroup group;
	private int position=0;//分类位置
	private int searchMode=0;//0取区域值，1取关键字
	/**
	 * Set before every request so the shared watcher knows whether the response replaces the list
	 * (0) or extends it (1).
	 */
	private int loadingMore=0;//是否是上拉加载更多 1是

	/**
	 * 获得Fragment对象
	 */
	public static Fragment newInstance() {
		return new SquareFragmentItem();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		context=activity;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.fragment_square_item, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		imageHead = (CircularImageView) view.findViewById(R.id.head);
		btn_search=(ImageView)view.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		edit=(EditText)view.findViewById(R.id.edit);
		group=(RadioGroup)view.findViewById(R.id.group);
		// User is read once here; the avatar click is registered only when logged in, because
		// onClick dereferences user without a null check.
		user=CampusApp.getUserAccount();
		if (user!=null) {
			imageHead.setOnClickListener(this);
		}
		adapter = new TopicAdapter(context, new ArrayList<Topic>());
		listView.setAdapter(adapter);
		
		Bundle bundle = getArguments();
		if (bundle!=null&&bundle.containsKey("position")) {
			position=bundle.getInt("position");
			select_send(bundle.getInt("position"));
		}
		

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view counts a leading row before the adapter items, so a tap on
				// position 1 opens adapter item 0.
				context.startActivity(TopicDetailActivity
						.getExtraIntent(context, (Topic) adapter
								.getItem(position - 1)));
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void loadData() {
		// Only clears the isPrepared flag; no request is sent from here.
		if (needLoad()) {
			isPrepared=false;
		}
	}

	/**
	 * Maps positions 0 to 11 onto the same category number; any other value falls through the
	 * switch and keeps the previous category, e.g. position 5 gives category 5, while position 12
	 * resends the old one.
	 */
	public void select_send(int position) {
		// 发送请求前取消旧请求(根据tag)
		VolleyUtils.cancelByTag(this);
		// Old requests are cancelled first so a late response for the previous category cannot
		// land in the freshly cleared list.
		adapter.clear();// 清空列表
		pageNum = 1;// 每次加载总是从第一页开始
		switch (position) {
		case 0:
			category = 0;
			break;
		case 1:
			category = 1;
			break;
		case 2:
			category = 2;
			break;
		case 3:
			category = 3;
			break;
		case 4:
			category = 4;
			break;
		case 5:
			category = 5;
			break;
		case 6:
			category = 6;
			break;
		case 7:
			category = 7;
			break;
		case 8:
			category = 8;
			break;
		case 9:
			category = 9;
			break;
		case 10:
			category = 10;
			break;
		case 11:
			category = 11;
			break;
		}
		sendRequest(category);
	}

	// 网络请求
	private void sendRequest(int category) {
		try {
			key=edit.getText().toString();
			// 构造请求参数
			Map<String, String> map = new HashMap<String, String>();
			// The encoder takes the account id (empty when logged out), the page as text and the
			// category, e.g. searchMode 1, keyPageNum 2, category 3 passes "2" and "3"; with
			// searchMode 0 it uses pageNum instead.
			map.put("md5GetTopic",
					CampusEncoder.encoder(CampusApp.getUserAccount() != null ? CampusApp.getUserAccount().getAccount_id() : "",
							searchMode!=1?(pageNum) + "":(keyPageNum)+"", category + ""));
			map.put("name", key);
			// 网络请求
			VolleyUtils.sendPostRequest(context,
					"https://m.campus.example/campus/TopicEvent/getAllTopic", map, watcher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// 组件销毁时,取消相关网络请求
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	/**
	 * 下拉刷新前调用
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page one; a non-empty search box keeps keyword mode and
		// restarts its page too.
		pageNum = 1;
		loadingMore=0;
		if (edit.getText().toString().equals("")) {
			searchMode=0;
		}else {
			keyPageNum=1;
			searchMode=1;
		}
		sendRequest(category);// 发送请求
	}

	/**
	 * 上拉加载更多前调用
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageNum always advances, but keyPageNum advances only when the search box has text.
		pageNum++;
		loadingMore=1;
		if (edit.getText().toString().equals("")) {
			searchMode=0;
		}else {
			searchMode=1;
			keyPageNum++;
		}
		sendRequest(category);// 发送请求
	}

	// 网络请求回调
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		@Override
		public void onResponse(String response) {
			try {
				// Stops the refresh indicator before parsing so it ends even when parsing throws.
				listView.onRefreshComplete();
				Result<List<Topic>> result = JsonUtils.getObject(response,
						new TypeToken<Result<List<Topic>>>() {
						}.getType());// 转化结果(泛型)
				// 成功还是失败
				if (result.isSuccess()) {
					// Normal mode replaces or appends through setData/addData; search mode clears
					// first unless loading more, then appends.
					if (searchMode!=1) {
						if (loadingMore==0) {
							adapter.setData(result.getData()); // 设置数据
						}else {
							adapter.addData(result.getData());
						}
					}else {
						if (loadingMore==0) {
							adapter.clear();
						}
						adapter.addData(result.getData());
					}
					listView.onRefreshComplete();
				} else {
					// The error branch runs first, then a failed pull-up rolls pageNum back, e.g.
					// a failed move from page 2 to 3 returns to 2.
					onErrorResponse(result.getMessage());// 转移到错误分支
					if (loadingMore==1) {
						pageNum--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			listView.onRefreshComplete();
			// In search mode the search page is stepped back; a failed load-more only toasts,
			// while a fresh search empties the list.
			if (searchMode==1) {
				keyPageNum--;
				if (loadingMore==1) {
					ToastUtils.showMessage(context, "没有更多帖子了");
				}else {
					adapter.clear();
					ToastUtils.showMessage(context, "没有搜索到帖子");
				}
				searchMode=1;
			}else {
				ToastUtils.showMessage(context, errorMsg);// 失败提示
				searchMode=0;
				// Outside search mode the message is shown and the keyword is cleared.
				key="";
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 with result code 114 carries a new "headUrl", which is drawn into the
			// avatar as a circle.
			if (resultCode == 114) {
				String headUrl = data.getExtras().getString("headUrl");
				Glide.with(context).load(headUrl)
						.placeholder(R.drawable.ic_launcher).centerCrop()// 设置图片显示方式(裁减,居中等等)
						.diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存策略配置(这里是缓存所有图)
						.transform(new GlideCircleTransform(context))// 自定义圆形执行逻辑
						.into(imageHead);// 最终填充的目标组件
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the avatar from the portrait of the user read in onCreateView, or from null when
		// logged out.
		Glide.with(context).load(user != null ? user.getPortrait() : null)
				.placeholder(R.drawable.ic_launcher).centerCrop()// 设置图片显示方式(裁减,居中等等)
				.diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存策略配置(这里是缓存所有图)
				.transform(new GlideCircleTransform(context))// 自定义圆形执行逻辑
				.into(imageHead);// 最终填充的目标组件
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head:
			Intent intent = CenterUserPageActivity.getExtraIntent(context,
					user.getAccount_id(), user.getName(), user.getPortrait(),
					user.getLevel());
			// Launched with request code 1, the code checked in onActivityResult.
			getActivity().startActivityForResult(intent, 1);
			break;
		case R.id.btn_search:
			// The search button forces keyword mode with a fresh list and page one, and passes
			// position as the category argument.
			searchMode=1;
			loadingMore=0;
			key=edit.getText().toString();
			keyPageNum=1;
			sendRequest(position);
		default:
			break;
		}
	}	

}
