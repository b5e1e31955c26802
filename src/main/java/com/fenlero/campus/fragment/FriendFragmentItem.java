/*
 * Shows a paged, pull-to-refresh list of friend topics for one category, with a name search and a
 * checkbox that switches between two relationship types. Every load goes through sendRequest,
 * which posts the user id, a page number, the category and the type through CampusEncoder, plus
 * the search text, and the shared watcher fills TopicAdapter from the reply. The refresh, search
 * and toggle handlers set searchMode, loadingMore, pageNum and keyPageNum before each request, and
 * the watcher reads them back to decide whether to replace or append rows and which page counter
 * to step back on failure.
 */
package com.fenlero.campus.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.TopicDetailActivity;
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
import com.fenlero.campus.widget.GlideCircleTransform;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor") public class FriendFragmentItem extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, CompoundButton.OnCheckedChangeListener,View.OnClickListener {

	private PullToRefreshListView listView;
	private TopicAdapter adapter;
	
	private CheckBox box;
	private CircularImageView imageHead;
	/**
	 * Page sent while browsing (searchMode != 1); pull-up adds one, while pull-down, the checkbox
	 * and select_send reset it to 1.
	 */
	private int pageNum = 1;
	/**
	 * Page sent instead of pageNum while searchMode is 1; reset by the search button or by
	 * pull-down with text, raised by pull-up with text, lowered by one in onErrorResponse during a
	 * search.
	 */
	private int keyPageNum=1;
	
	private int category = 0;
	/**
	 * 1 while the checkbox is checked and 2 while it is unchecked; sent as the fourth encoded
	 * value.
	 */
	private int type = 1;
	private Context context;
	private ImageView btn_search;
	private EditText edit;
	private String key="";
	UserAccount user;
	private int position=0;
	/**
	 * 1 while a search by the typed name is active, 0 for plain browsing.
	 */
	private int searchMode=0;
	/**
	 * 1 for a pull-up that appends the next page, 0 for a load that replaces the list.
	 */
	private int loadingMore=0;

	/**
	 * The activity is kept as context for the adapter, toasts, requests and Glide, all of which
	 * are used from onCreateView onward.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_item, container,
				false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		box = (CheckBox) view.findViewById(R.id.checkBox);
		imageHead = (CircularImageView) view.findViewById(R.id.head);
		btn_search=(ImageView)view.findViewById(R.id.btn_search);
		edit=(EditText)view.findViewById(R.id.edit);

		box.setOnCheckedChangeListener(this);
		btn_search.setOnClickListener(this);
		
		user = CampusApp.getUserAccount();
		System.out.println(user != null ? user.getPortrait() : null);
	
		if (user != null) {
			imageHead
					.setOnClickListener(new OnIntentCenterListener(context, user
							.getAccount_id(), user.getName(), user
							.getPortrait(), user.getLevel()));
		}

		adapter = new TopicAdapter(context, new ArrayList<Topic>());
		listView.setAdapter(adapter);
		
		//接收到title的下标
		Bundle bundle = getArguments();
		
		// The first load happens here only when the arguments carry "position"; without it the
		// list stays empty until a refresh, the checkbox or a search.
		if (bundle != null) {
			if(bundle.containsKey("position")){
				position=bundle.getInt("position");
				select_send(bundle.getInt("position"));
			}
		}
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one to skip the header row that the
				// pull-to-refresh list places above the data.
				Topic topic = (Topic) adapter.getItem(position - 1);
				
				context.startActivity(TopicDetailActivity
						.getExtraIntent(context, topic));
			}
		});
		
		return view;
	}

	@Override
	public void loadData() {
		// Fetches nothing; once needLoad() allows it, this only clears isPrepared.
		if (!needLoad()) {
			return;
		}
		isPrepared = false;
	}
	/**
	 * Positions 0 to 11 map to the same category number, so position 3 gives category 3; any other
	 * position keeps the previous category, which is 0 at start. The list is cleared and pageNum
	 * reset before the request.
	 */
	public void select_send(int position){
		adapter.clear();
		pageNum = 1;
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
		default:
			break;
		}
		sendRequest(category);
	}
	/**
	 * The parameter shadows the category field. The name filter is re-read from the box on every
	 * call, and the page is keyPageNum when searchMode is 1, otherwise pageNum; for example
	 * searchMode 1 with keyPageNum 2 sends "2".
	 */
	private void sendRequest(int category) {
		key=edit.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		Log.i("myTest", "category="+category);
		map.put("md5GetFrientTopic",
				CampusEncoder.encoder(CampusApp.getUserAccount() != null ? CampusApp.getUserAccount().getAccount_id() : "",
						searchMode != 1 ? pageNum + "" : keyPageNum + "",
								category+"",type + ""));
		
		map.put("name",  key);
		VolleyUtils.sendPostRequest(context,
				"https://m.campus.example/campus/TopicEvent/getFrientTopic", map, watcher);
	}

	/**
	 * 监听
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		// While browsing, loadingMore 0 replaces the rows and 1 appends them; while searching, the
		// list is cleared first when loadingMore is 0, then the rows are appended. Any parse
		// exception falls through to onErrorResponse with the format message.
		public void onResponse(String response) {
			listView.onRefreshComplete();
			try {
				Result<List<Topic>> result = JsonUtils
						.getObject(response,
								new TypeToken<Result<List<Topic>>>() {
								}.getType());
				if (result.isSuccess()) {
					if(searchMode!=1){
						if(loadingMore==0){
							adapter.setData(result.getData());
						}else{
							adapter.addData(result.getData());
						}
						
					}else{
						if(loadingMore==0){
							adapter.clear();
						}
						adapter.addData(result.getData());
					}
					
					listView.onRefreshComplete();
				} else {
					onErrorResponse(result.getMessage());
					// After a failed pull-up, pageNum steps back so the next pull-up asks for the
					// same page again.
					if(loadingMore==1){
						pageNum-=1;
					}
				}
				listView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			listView.onRefreshComplete();
			if(searchMode==1){
				keyPageNum-=1;
				if(loadingMore==1){
					ToastUtils.showMessage(context, "没有更多帖子了");
				}else{
					adapter.clear();
					ToastUtils.showMessage(context, "没有搜索到帖子");
				}
				
				searchMode=1;
			}else{
				ToastUtils.showMessage(context, errorMsg);
				searchMode=0;
				key="";
			}
			
		}
	};

	@Override
	public void onDestroy() {
		// Requests queued with this fragment as tag are cancelled before teardown.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 1;
		loadingMore=0;
		// An empty box means plain browsing; any text restarts the search at keyPageNum 1.
		if(edit.getText().toString().equals("")){
			searchMode=0;
		}else{
			keyPageNum=1;
			searchMode=1;
		}
		sendRequest(category);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageNum is raised even while searching, but keyPageNum is raised only when the box has
		// text.
		pageNum += 1;
		loadingMore=1;
		if(edit.getText().toString().equals("")){
			searchMode=0;
		}else{
			searchMode=1;
			keyPageNum+=1;
		}
		sendRequest(category);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 我关注的
		if (isChecked) {
			box.setText("我关注的");
			type = 1;
		} else { // 关注我的
			box.setText("关注我的");
			type = 2;
		}
		// Changing the type reloads page 1 of the current category from an empty list.
		adapter.clear();
		pageNum = 1;
		sendRequest(category);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The avatar is reloaded on every resume, centre-cropped and then made circular.
		Glide.with(context)
		.load(user != null ? user.getPortrait() : null)
		.placeholder(R.drawable.ic_launcher)
		.centerCrop()
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideCircleTransform(context))
		.into(imageHead);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			searchMode=1;
			loadingMore=0;
			key=edit.getText().toString();
			keyPageNum=1;
			// The search sends the argument index position as the category, and the list is
			// replaced because loadingMore is 0.
			sendRequest(position);
			break;
		}
	}
}
