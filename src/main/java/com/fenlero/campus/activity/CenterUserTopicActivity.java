/*
 * Shows one account's topic list under a header with that account's background and portrait.
 * onCreate wires the pull-to-refresh list and the header, reads the "accountId" extra, then sends
 * two requests: one for the account's images and one for the first page of topics. Pull-down
 * reloads page 1 and pull-up asks for the next page, and the shared pageNum and flag fields tell
 * the response watcher whether to replace or append. Tapping a row copies the PersonTopic into a
 * Topic and opens its detail screen.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.PersonTopicAdapter2;
import com.fenlero.campus.entity.AccountById;
import com.fenlero.campus.entity.PersonTopic;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.listener.OnRightButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ScreenUtils;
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

public class CenterUserTopicActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,PersonTopicAdapter2.onGetLayoutLeftWidthListener{
	private ImageView image_bg;
	private CircularImageView image_head;
	private TextView tv_add;
	Intent intent;
	/**
	 * Page to request next, starting at 1; raised before a load-more and lowered again if that
	 * load fails.
	 */
	private int pageNum=1;
	private List<PersonTopic> data=new ArrayList<PersonTopic>();
	/**
	 * 0 means the reply replaces the list (first load or pull-down); 1 means it is appended
	 * (pull-up).
	 */
	private int flag=0;
	private PullToRefreshListView listView;
	private PersonTopicAdapter2 adapter;
	private ImageView btnLeft;
	private LinearLayout ly_add;
	/**
	 * Account whose topics are shown, taken from the starting intent.
	 */
	private String accountId;
	/**
	 * Handles topic-page replies. A reply that cannot be parsed or reports failure goes through
	 * onErrorResponse, so the refresh indicator is always stopped.
	 */
	VolleyUtils.ResultWatcher watcher=new VolleyUtils.ResultWatcher(){
		@Override
		public void onResponse(String response) {
			try {
				Result<List<PersonTopic>> result=JsonUtils.getObject(response, new TypeToken<Result<List<PersonTopic>>>(){}.getType());
				if(result.isSuccess()){
					if(flag==0){
						// Only a replace stores the new list in data, which the row click handler
						// reads by position.
						adapter.setData(data=result.getData());
					}else{
						adapter.addData(result.getData());
					}
					listView.onRefreshComplete();
				}else{
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}
		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(CenterUserTopicActivity.this, errorMsg);
			if(flag==1)
			pageNum--;
			listView.onRefreshComplete();
		}
	}; 
	/**
	 * Loads the viewed account's background and portrait; an empty URL keeps the image the layout
	 * already has.
	 */
	VolleyUtils.ResultWatcher accountWatcher=new VolleyUtils.ResultWatcher(){
		@Override
		public void onResponse(String response) {
			try {
				Result<AccountById> result=JsonUtils.getObject(response, new TypeToken<Result<AccountById>>(){}.getType());
				if(result.isSuccess()){
					AccountById account=result.getData();
					if(!account.getBackground().equals("")){
						Glide.with(CenterUserTopicActivity.this).load(account.getBackground()).placeholder(R.drawable.friend01_top_bar).into(image_bg);
					}
					if(!account.getPortrait().equals("")){
						Glide.with(CenterUserTopicActivity.this).load(account.getPortrait()).crossFade().placeholder(R.drawable.ic_launcher).transform(new GlideCircleTransform(CenterUserTopicActivity.this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(image_head);
					}
				}else{
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}
		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(CenterUserTopicActivity.this, errorMsg);
		}
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_user_topic);
		initView();
		initData();
	}
	private void initData() {
		accountId=getIntent().getStringExtra("accountId");
		// The add-topic area stays visible only when the viewed account is the signed-in user's
		// own.
		if(!CampusApp.getUserAccount().getAccount_id().equals(accountId)){
			ly_add.setVisibility(View.GONE);
		}
		sendAccountRequest();
		sendRequest();
	}
	//初始化控件
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		//listview
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH allows pull-down to reload and pull-up to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		// Inflated without a parent and added below as a non-selectable list header, so the header
		// moves with the list.
		View listHead= LayoutInflater.from(this).inflate(R.layout.include_friend_head, null);
		
		tv_add=(TextView)listHead.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new OnRightButtonClickListener(this, PublishTopicActivity.class));
	
		image_head=(CircularImageView)listHead.findViewById(R.id.image_head);
		// Opens the profile screen for the viewed account with isAccountIdUpdate set to false.
		image_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CenterUserTopicActivity.this, CenterUserUpdateActivity.class);
			    intent.putExtra("isAccountIdUpdate", false);
			    intent.putExtra("isAccountId", accountId);
				startActivity(intent);
			}
		});
		image_bg=(ImageView)listHead.findViewById(R.id.image_bg);
		
		// Sets the background to full width and half the screen width in height, e.g. 1080 px wide
		// gives 540 px.
		ViewGroup.LayoutParams lp=image_bg.getLayoutParams();
		lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
		int width=ScreenUtils.getScreenWidth(this);
		lp.height=(int)(width*0.5);
		image_bg.setLayoutParams(lp);
		
		ly_add=(LinearLayout)listHead.findViewById(R.id.ly_add);
		
		//左
		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));
		//listview 
		listView.getRefreshableView().addHeaderView(listHead, null, false);
		adapter=new PersonTopicAdapter2(this,new ArrayList<PersonTopic>());
		listView.setAdapter(adapter);
		// The adapter calls back getLayoutLeftWidth, which sizes the add-topic area.
		adapter.setListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first topic sits at list position 2, after the rows ahead of it (one is the
				// header added above), so position 2 maps to data index 0.
				PersonTopic item=data.get(position-2);
				intent=new Intent();
				Topic topic=new Topic();
				topic.setAccount_id(item.getAccount_id());
				topic.setTitle(item.getTitle());
				topic.setName(item.getName());
				topic.setImgs(item.getImgs());
				topic.setTopic_id(item.getTopic_id());
				topic.setPortrait(item.getPortrait());
				topic.setContent(item.getContent());
				topic.setCreateDate(item.getCreateDate());
				// The count fields arrive as strings; an empty string is stored as 0 and anything
				// else is parsed as an integer.
				if(!item.getLevel().equals(""))topic.setLevel(Integer.parseInt(item.getLevel()));
				else topic.setLevel(Integer.parseInt("0"));
				if(!item.getGoodNum().equals(""))topic.setGoodNum(Integer.parseInt(item.getGoodNum()));
				else topic.setGoodNum(Integer.parseInt("0"));
				if(!item.getCommentNum().equals(""))topic.setCommentNum(Integer.parseInt(item.getCommentNum()));
				else topic.setCommentNum(Integer.parseInt("0"));
				if(!item.getBadNum().equals(""))topic.setBadNum(Integer.parseInt(item.getBadNum()));
				else topic.setBadNum(Integer.parseInt("0"));
				startActivity(TopicDetailActivity.getExtraIntent(CenterUserTopicActivity.this,topic));
			}
		});
	}
	private void sendRequest() {
		Map<String, String> map=new HashMap<String, String>();
		// The viewed account id and the page number go out together as one encoded value.
		map.put("md5GetPersonTopic", CampusEncoder.encoder(accountId,String.valueOf(pageNum)));
		VolleyUtils.sendPostRequest(this,"https://m.campus-app.example/campus/TopicEvent/getPersonTopic",map, watcher);
	}
	@Override
	public void onDestroy() {
		// Cancels requests tagged with this activity, so no reply reaches the watchers after the
		// activity is destroyed.
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}
	//获取账户信息
	private void sendAccountRequest() {
		Map<String, String> map=new HashMap<String, String>();
		// The signed-in user's id is encoded with the viewed account id.
		map.put("md5AccountId", CampusEncoder.encoder(CampusApp.getUserAccount().getAccount_id(),accountId));
		VolleyUtils.sendPostRequest(this,"https://m.campus-app.example/campus/AccountEvent/getAccountById",map, accountWatcher);
	}
	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts from page 1 in replace mode.
		pageNum=1;
		flag=0;
		sendRequest();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Moves to the next page in append mode; a failed reply moves pageNum back.
		pageNum++;
		flag=1;
		sendRequest();
	}
	@Override
	public void getLayoutLeftWidth(int width) {
		ViewGroup.LayoutParams lp=ly_add.getLayoutParams();
		// Twice the width reported by the adapter plus 10, e.g. 100 gives 210; the height wraps
		// its content.
		lp.width=width*2+10;
		lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		ly_add.setLayoutParams(lp);
	}
}
