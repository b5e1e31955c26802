/*
 * Shows one topic post with its comments and lets the user post a comment or reply. There are two
 * entry paths, chosen by the "type" extra. With a non-empty type, the topic id comes from the
 * intent or saved preferences, and getTopicComment fetches the whole topic; its watcher fills the
 * header and splits the comments into three grouped lists. With no type, a Topic object passed in
 * the extras fills the header at once, and sendRequest() loads a flat comment list into the main
 * list. Posting a comment calls sendRequest() again to refresh whichever path is active. The
 * fields topic, topic_id, id and at_account_id are shared by the click handlers and every request
 * builder.
 */
package com.fenlero.campus.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.adapter.ImageGridAdapter;
import com.fenlero.campus.adapter.TopicCommentAdapter;
import com.fenlero.campus.adapter.TopicCommentAdapter1;
import com.fenlero.campus.adapter.TopicCommentAdapter2;
import com.fenlero.campus.adapter.TopicCommentAdapter3;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.entity.TopicComment;
import com.fenlero.campus.entity.TopicInfo;
import com.fenlero.campus.entity.ZanModel;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.listener.OnIntentTopicCommentListener;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.DateFormat;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.view.PopTopicDelate;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.fenlero.campus.widget.LoadingDialog;
import com.fenlero.campus.widget.NoScrollGridView;
import com.fenlero.campus.widget.ScrollListView;
import com.branerio.face.BiaoQingUtils;
import com.branerio.face.SmileUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailActivity extends BaseActivity implements
		 View.OnClickListener
{
	/**
	 * Non-empty selects the id-based path. After onCreate it holds the raw intent extra, so it may
	 * be null, and every check tests for both null and empty.
	 */
	private String type="";
	/**
	 * Stays empty on the Topic-extra path, so each reader falls back to topic.getTopic_id() when
	 * it is empty.
	 */
	private String topic_id="";
	/**
	 * Id sent, encoded, to the deleteInformation request in getDelete.
	 */
	private String deletId="";
	/**
	 * Account id read from preferences, set only on the id-based path. Requests use it only when
	 * CampusApp.getUserAccount() is null.
	 */
	private String id="";
	/**
	 * Starts as "0". It takes the account of the last comment tapped in the main list and is sent
	 * with each posted comment. It stays set until another row is tapped.
	 */
	private String at_account_id="0";//topictommten的account_id
	/**
	 * Group titles start hidden in initView; setTopicComment shows each one when its group has
	 * comments.
	 */
	private TextView tv_group1;
	private TextView tv_group2;
	private TextView tv_group3;
	private EditText et_comment;
	private TextView tv_send;
	private ImageView head;
	private TextView name;
	private TextView title;
	private TextView time;
	private TextView content;
	private RatingBar level;
	private NoScrollGridView gridView;
	private TextView good;
	private TextView bad;
	private TextView comment;

	/**
	 * The main list carries the topic header row; listView1 to listView3 show the comments grouped
	 * by type 1, 2 and 3.
	 */
	private ScrollListView listView;
	private ScrollListView listView1;
	private ScrollListView listView2;
	private ScrollListView listView3;

	private LinearLayout ly_pl;

	private TopicCommentAdapter adapter;
	private TopicCommentAdapter1 adapter1;
	private TopicCommentAdapter2 adapter2;
	private TopicCommentAdapter3 adapter3;

	private LoadingDialog dialog;
	
	private ImageView btnLeft;
	
	/**
	 * Filled only by the flat-list watcher. Its indexes line up with main-list rows shifted by the
	 * one header row.
	 */
	private List<TopicComment> data;
	/**
	 * The three group lists are null until setTopicComment runs, so their click handlers depend on
	 * that response having arrived.
	 */
	private ArrayList<TopicComment> topic1;
	private ArrayList<TopicComment> topic2;
	private ArrayList<TopicComment> topic3;

	/**
	 * Always this activity; it lets anonymous listeners start activities without qualifying the
	 * outer class.
	 */
	private TopicDetailActivity instance;
	/**
	 * Comes from the intent extras or from the server response. Click handlers dereference it, so
	 * it must be set before they fire.
	 */
	private Topic topic;
	private TextView tv_face;
	private ViewPager expressionViewpager;
	private InputMethodManager manager;

	/**
	 * Views must exist before the path branch runs, because both paths write into the header views
	 * built in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);
		instance = this;
		initView();

		type=getIntent().getStringExtra("type");
		if(type!=null&& !type.equals(""))
		{
			// setPackage makes the action-based service intent explicit to this app.
			startService(new Intent("com.fenlero.GetMessageServce").setPackage(getPackageName()));

			 topic_id =getIntent().getStringExtra("topicId");
			 deletId =getIntent().getStringExtra("deletId");
			SharedPreferences sp=getSharedPreferences("yizheyan", Context.MODE_PRIVATE);
				id=sp.getString("acountId","");
			// If either extra is empty, both ids are replaced together from preferences, so the
			// pair always comes from one source.
			if(TextUtils.isEmpty(topic_id)||TextUtils.isEmpty(deletId)){
				 topic_id =sp.getString("topicId","");
				 deletId =sp.getString("deletId","");
			}
			// With no logged-in account, the three extras are forwarded to the login screen.
			// finish() does not return here, so the two requests below still run using the stored
			// id.
			if(CampusApp.getUserAccount()==null)
			{
				Intent intent=new Intent(this,HomeLoginActivty.class);
				intent.putExtra("type", type);
				intent.putExtra("topicId", topic_id);
				intent.putExtra("deletId", deletId);
				startActivity(intent);
				this.finish();

			}
			getTopicComment();
			getDelete();
		}else{
			// No type extra means the caller built the intent with getExtraIntent and supplied a
			// Topic.
			initData();
		}

		// Runs last; it needs et_comment, which initView already looked up.
		initBiaoQing();
	}

	/**
	 * Binds all views, builds the header row, gives each list an empty adapter and wires the click
	 * handlers. The handlers read the fields only when clicked, so they may be wired before any
	 * data exists.
	 */
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btn_left);
		listView = (ScrollListView) findViewById(R.id.listView);
		listView1 = (ScrollListView) findViewById(R.id.listView1);
		listView2 = (ScrollListView) findViewById(R.id.listView2);
		listView3 = (ScrollListView) findViewById(R.id.listView3);
		ly_pl = (LinearLayout) findViewById(R.id.ly_pl);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_group1 = (TextView) findViewById(R.id.tv_group1);
		tv_group2 = (TextView) findViewById(R.id.tv_group2);
		tv_group3 = (TextView) findViewById(R.id.tv_group3);
		
		tv_group1.setVisibility(View.GONE);
		tv_group2.setVisibility(View.GONE);
		tv_group3.setVisibility(View.GONE);

		// The header is inflated without a parent and becomes row 0 of the main list. That is why
		// the main-list handlers subtract 1 from the position.
		View listHead = LayoutInflater.from(this).inflate(
				R.layout.head_view_topic_detail, null);
		head = (ImageView) listHead.findViewById(R.id.image_head);
		name = (TextView) listHead.findViewById(R.id.text_name);
		title = (TextView) listHead.findViewById(R.id.text_title);
		time = (TextView) listHead.findViewById(R.id.time);
		content = (TextView) listHead.findViewById(R.id.text_content);
		level = (RatingBar) listHead.findViewById(R.id.rating_level);
		gridView = (NoScrollGridView) listHead.findViewById(R.id.gridView);
		good = (TextView) listHead.findViewById(R.id.good);

		// Opens the like list with type 1. It uses topic_id, or the loaded topic's id when
		// topic_id is empty.
		good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				instance.startActivity(new Intent(instance, ZanActivty.class).putExtra("topicid", topic_id.equals("")?topic.getTopic_id():topic_id).putExtra("type",1));
			}
		});

		bad = (TextView) listHead.findViewById(R.id.bad);
		comment = (TextView) listHead.findViewById(R.id.comment);
		
		// The rating is still set on both paths but never shown.
		level.setVisibility(View.GONE);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		good.measure(w, h);

		int height = good.getMeasuredHeight();
		int width = good.getMeasuredWidth();

		// The header is added before setAdapter, which older ListView versions require. Passing
		// false makes the header row not selectable.
		listView.addHeaderView(listHead, null, false);

		// Adapters start with empty lists and are refilled by the response watchers. Groups get
		// the numbers 1, 2 and 3, matching the type strings used in setTopicComment.
		adapter = new TopicCommentAdapter(this, new ArrayList<TopicComment>());
		listView.setDivider(null);
		listView.setAdapter(adapter);
		adapter1 = new TopicCommentAdapter1(this, new ArrayList<TopicComment>(),
				1);
		listView1.setDivider(null);
		listView1.setAdapter(adapter1);
		adapter2 = new TopicCommentAdapter2(this, new ArrayList<TopicComment>(),
				2);
		listView2.setDivider(null);
		listView2.setAdapter(adapter2);
		adapter3 = new TopicCommentAdapter3(this, new ArrayList<TopicComment>(),
				3);
		listView3.setDivider(null);
		listView3.setAdapter(adapter3);

		btnLeft.setOnClickListener(new OnLeftButtonClickListener(this));

		tv_send.setOnClickListener(this);
		// Tapping the first comment gives position 1, so data.get(0). The reply hint and
		// at_account_id are then set for the next post.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				TopicComment item = data.get(position-1);
				et_comment.setHint("回复:"+item.getName());
				at_account_id=item.getAccount_id();
			}
		});

		// Long press offers the delete popup, passing the topic author's id. Returning false
		// leaves the event unconsumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
										   long id) {

				TopicComment item = data.get(position-1);
				showPopDelate(item,topic.getAccount_id());
				return false;
			}
		});

		// the grouped lists have no header of their own, so only subtract real header rows
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// With no header rows the count is 0, so the position indexes topic1 directly.
				TopicComment item = topic1.get(position-listView1.getHeaderViewsCount());
				showPopDelate(item,topic.getAccount_id());

			}
		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				TopicComment item = topic2.get(position-listView2.getHeaderViewsCount());
				showPopDelate(item,topic.getAccount_id());

			}
		});

		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				TopicComment item = topic3.get(position-listView3.getHeaderViewsCount());
				showPopDelate(item,topic.getAccount_id());

			}
		});
	}

	/**
	 * Fills the header from the Topic extra put there by getExtraIntent, then requests the
	 * comments.
	 */
	private void initData() {
		topic = (Topic) getIntent().getExtras().get(
				"topic");
		// The portrait is cropped to a circle; if loading fails, the login logo is shown instead.
		Glide.with(this)
				.load(topic.getPortrait())
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
				.crossFade().error(R.drawable.login02_logo)
				.transform(new GlideCircleTransform(this))
				.into(head);
		name.setText(topic.getName());
		title.setText(topic.getTitle());
		// DateFormat.getStandardDate takes epoch milliseconds as a string, so the Date is
		// converted to getTime() text first.
		Date createDate = topic.getCreateDate();
		long l_time = createDate.getTime();
		String s_time = Long.toString(l_time);
		Log.i("myTest", "data="+createDate);
		Log.i("myTest", "s_time+"+s_time);

		time.setText(DateFormat.getStandardDate(s_time));
		// SmileUtils turns emoji codes in the content into image spans.
		Spannable span = SmileUtils.getSmiledText(this, topic.getContent());
		content.setText(span, TextView.BufferType.SPANNABLE);
		level.setRating(topic.getLevel());
		gridView.setAdapter(new ImageGridAdapter(this, topic.getImageArray(), topic.getBigimgs()));
		good.setText(topic.getGoodNum() + "");
		bad.setText(topic.getBadNum() + "");
		comment.setText(topic.getCommentNum() + "");

		// The bad counter opens the same list screen as good, but with type 0.
		bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				instance.startActivity(new Intent(instance,ZanActivty.class).putExtra("topicid",topic.getTopic_id()).putExtra("type",0));
			}
		});

		// Tapping the portrait opens the author's page with the author's id, name, portrait, level
		// and category.
		head.setOnClickListener(new OnIntentCenterListener(instance, topic
				.getAccount_id(), topic.getName(), topic.getPortrait(), topic
				.getLevel(), topic.getAccountcategory() + ""));

		sendRequest();
	}
	
	/**
	 * Ties the emoji pager to et_comment, so picked faces go into the comment box. It also caches
	 * the input manager used by hideKeyboard.
	 */
	private void initBiaoQing()
	{
		tv_face = (TextView) findViewById(R.id.tv_face);
		tv_face.setOnClickListener(this);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		BiaoQingUtils bqu = new BiaoQingUtils(this, expressionViewpager, et_comment);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		bqu.initBiaoQing();
	}

	/**
	 * On the id-based path this only re-runs getTopicComment. Otherwise it posts md5Comment, built
	 * from the logged-in account id (or the stored id) and the topic's id, and watcher handles the
	 * reply.
	 */
	public void sendRequest() {
		if (type != null && !type.equals("")) {
			getTopicComment();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		String md5Comment = CampusEncoder.encoder(
				(CampusApp.getUserAccount() != null) ? CampusApp.getUserAccount()
						.getAccount_id() : id, topic.getTopic_id());
		map.put("md5Comment", md5Comment);
		VolleyUtils.sendPostRequest(this,
				"https://m.campus.example/campus/TopicEvent/getTopicComment", map, watcher);
	}

	/**
	 * On success the flat list replaces data and the main adapter's rows together, so row indexes
	 * stay matched. A failed result, or any exception while parsing or reading it, shows a toast.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {

			try {
				Result<TopicInfo> result = JsonUtils.getObject(response,
						new TypeToken<Result<TopicInfo>>() {
						}.getType());
				if (result.isSuccess()) {
					data = result.getData().getTopiclist();
					adapter.setData(data);
				} else {
					this.onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(TopicDetailActivity.this, errorMsg);
		}
	};
	
	
	/**
	 * Builds the Topic-extra entry intent. It sets no "type", so onCreate takes the initData path.
	 */
	public static Intent getExtraIntent(Context context, Topic topic) {
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("topic", topic);
		return intent;
	}

	/**
	 * Sorts comments by type string. Types "1","3","1","x" give topic1 two items, topic2 none and
	 * topic3 one; "x" is dropped. A null type throws, and the caller's catch turns that into a
	 * toast.
	 */
	private void setTopicComment(List<TopicComment> data) {
		topic1 = new ArrayList<TopicComment>();
		topic2 = new ArrayList<TopicComment>();
		topic3 = new ArrayList<TopicComment>();
		for (TopicComment comment : data) {
			if (comment.getType().equals("1")) {
				topic1.add(comment);
			} else if (comment.getType().equals("2")) {
				topic2.add(comment);
			} else if (comment.getType().equals("3")) {
				topic3.add(comment);
			}
		}
		// The main list receives an empty list here, so on this path comments appear only in the
		// groups.
		adapter.addData(new ArrayList<TopicComment>());
		// A non-empty group shows its head view, list and title. An empty group hides only its
		// list.
		if (topic1.size() > 0) {
			findViewById(R.id.listView1_head).setVisibility(View.VISIBLE);
			listView1.setVisibility(View.VISIBLE);
			tv_group1.setVisibility(View.VISIBLE);
		} else {
			listView1.setVisibility(View.GONE);
		}
		if (topic2.size() > 0) {
			findViewById(R.id.listView2_head).setVisibility(View.VISIBLE);
			listView2.setVisibility(View.VISIBLE);
			tv_group2.setVisibility(View.VISIBLE);
		} else {
			listView2.setVisibility(View.GONE);
		}
		if (topic3.size() > 0) {
			findViewById(R.id.listView3_head).setVisibility(View.VISIBLE);
			listView3.setVisibility(View.VISIBLE);
			tv_group3.setVisibility(View.VISIBLE);
		} else {
			listView3.setVisibility(View.GONE);
		}
		// Clearing first keeps a refresh after posting from appending duplicates.
		adapter1.clear();
		adapter2.clear();
		adapter3.clear();
		adapter1.addData(topic1);
		adapter2.addData(topic2);
		adapter3.addData(topic3);
	}

	/**
	 * Cancels pending Volley requests tagged with this activity before it is destroyed.
	 */
	@Override
	public void onDestroy() {
		VolleyUtils.cancelByTag(this);
		super.onDestroy();
	}

	/**
	 * Send posts only non-empty text. The face button toggles the emoji pager and hides the
	 * keyboard when the pager opens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			String content = et_comment.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showMessage(this, "请输入内容");
				return;
			}
			sendRequest(content);
			break;
		case R.id.tv_face:
			if (expressionViewpager.isShown()) {
				expressionViewpager.setVisibility(View.GONE);
			} else {
				expressionViewpager.setVisibility(View.VISIBLE);
				hideKeyboard();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The keyboard is hidden only when the window's soft input mode is not already STATE_HIDDEN
	 * and some view has focus to supply a window token.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Posts the comment as a form-encoded request through xUtils. md5CommentTopic encodes the
	 * account id and the topic id, falling back the same way as sendRequest(). The reply target
	 * goes in at_account_id.
	 */
	private void sendRequest(String content) {
		RequestParams params = new RequestParams();
		String md5CommentTopic = CampusEncoder.encoder(
				(CampusApp.getUserAccount() != null) ? CampusApp.getUserAccount()
						.getAccount_id() : id, topic_id.equals("")?topic.getTopic_id():topic_id);
		params.addBodyParameter("md5CommentTopic", md5CommentTopic);
		params.addBodyParameter("content", content);
		params.addBodyParameter("at_account_id", at_account_id);
		params.setContentType("application/x-www-form-urlencoded; charset=utf-8");

		HttpUtils http = new HttpUtils();
		// The progress dialog is dismissed on both success and failure, including after a parse
		// exception.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				"加载中，请稍候...", false);

		http.send(HttpRequest.HttpMethod.POST, "https://m.campus.example/campus/TopicEvent/saveComment", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							Result<List<TopicComment>> result = JsonUtils.getObject(responseInfo.result,
									new TypeToken<Result<List<TopicComment>>>() {
									}.getType());
							if (result.isSuccess()) {
								ToastUtils.showMessage(TopicDetailActivity.this, "提交成功");
								et_comment.setText("");
								// Calls the no-argument overload, which reloads comments by
								// whichever entry path is active.
								sendRequest();// 重新获取列表
							} else {
								ToastUtils.showMessage(TopicDetailActivity.this,result.getMessage());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						ToastUtils.showMessage(instance, msg);
						progressDialog.dismiss();
					}
				});
	}
	
	/**
	 * Encodes the stored id when no account is logged in, or else the account's id, together with
	 * topic_id, then posts it. getComment_watcher handles the reply.
	 */
	private void getTopicComment() {

		String topicId = getIntent().getStringExtra("topicId");

		Map<String, String> map = new HashMap<String, String>();
		if (CampusApp.getUserAccount() == null) {
			String md5Comment = CampusEncoder.encoder(id, topic_id);
			map.put("md5Comment", md5Comment);
		} else {
			String md5Comment = CampusEncoder.encoder(CampusApp.getUserAccount()
					.getAccount_id(), topic_id);
			map.put("md5Comment", md5Comment);
		}

		VolleyUtils.sendPostRequest(this,
				"https://m.campus.example/campus/TopicEvent/getTopicComment", map, getComment_watcher);
	}
	
	/**
	 * Replaces topic with the server copy and refills every header view. It attaches the
	 * comment-counter click and then splits topiclist into groups. Any exception, such as a null
	 * date or list, becomes a toast.
	 */
	VolleyUtils.ResultWatcher getComment_watcher = new VolleyUtils.ResultWatcher() {

		@Override
		public void onResponse(String response) {

			try {
				Result<Topic> result = JsonUtils.getObject(response,
						new TypeToken<Result<Topic>>() {
						}.getType());
				if (result.isSuccess()) {
					topic = result.getData();
					Glide.with(TopicDetailActivity.this)
							.load(topic.getPortrait())
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.centerCrop().crossFade()
							.error(R.drawable.login02_logo)
							.transform(new GlideCircleTransform(TopicDetailActivity.this))
							.into(head);
					name.setText(topic.getName());
					title.setText(topic.getTitle());
					Date createDate = topic.getCreateDate();
					long l_time = createDate.getTime();
					String s_time = Long.toString(l_time);
					Log.i("myTest", "data="+createDate);
					Log.i("myTest", "s_time+"+s_time);
					time.setText(DateFormat.getStandardDate(s_time));
					Spannable span = SmileUtils.getSmiledText(TopicDetailActivity.this,
							topic.getContent());
					content.setText(span, TextView.BufferType.SPANNABLE);

					level.setRating(topic.getLevel());
					gridView.setAdapter(new ImageGridAdapter(TopicDetailActivity.this, topic
							.getImageArray(), topic.getBigimgs()));
					good.setText(topic.getGoodNum() + "");
					bad.setText(topic.getBadNum() + "");
					comment.setText(topic.getCommentNum() + "");

					//评论事件
					comment.setOnClickListener(new OnIntentTopicCommentListener(TopicDetailActivity.this,topic));
					setTopicComment(topic.getTopiclist());

				} else {
					this.onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(TopicDetailActivity.this, errorMsg);
		}
	};

	
	/**
	 * Posts only the encoded topic id, with no account id. A successful non-null result is read,
	 * but no view is updated from it.
	 */
	private void getZanData()
	{
		VolleyUtils.ResultWatcher watcher_zan = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {

				try {
					Result<List<ZanModel>> result = JsonUtils.getObject(
							response, new TypeToken<Result<List<ZanModel>>>() {
							}.getType());
					if (result.isSuccess()) {
						if(result.getData()==null)return;
						List<ZanModel> data = result.getData();
					}
				} catch (Exception e) {
					System.out.println(e.toString());
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(String errorMsg) {
				System.out.println(errorMsg);
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("md5getTopicGoodList", CampusEncoder.encoder(topic_id.equals("")?topic.getTopic_id():topic_id));
		VolleyUtils.sendPostRequest(this, "https://m.campus.example/campus/TopicEvent/getTopicGoodList",
				params, watcher_zan);
	}

	/**
	 * Sends only the encoded deletId. The outcome is just logged, so the page does not depend on
	 * this request succeeding.
	 */
	private void getDelete()
	{
		VolleyUtils.ResultWatcher watcher_delete = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {

				try {
					Result result = JsonUtils.getObject(
							response, new TypeToken<Result>() {
							}.getType());
					if (result.isSuccess()) {
						Log.i("myTest","删除通知栏消息成功");
					} else {
						Log.i("myTest","删除通知栏消息失败");
					}
				} catch (Exception e) {
					System.out.println(e.toString());
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(String errorMsg) {
				System.out.println(errorMsg);
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("md5deleteInformation", CampusEncoder.encoder(deletId));
		VolleyUtils.sendPostRequest(this, "https://m.campus.example/campus/TopicEvent/deleteInformation",
				params, watcher_delete);
	}
	/**
	 * Anchors the delete popup below the rl_bar layout, passing the comment and the topic author's
	 * id.
	 */
	private void showPopDelate(TopicComment item,String authorId){
		PopTopicDelate popupWindow = new PopTopicDelate(this,item,authorId);
		RelativeLayout sv = (RelativeLayout) findViewById(R.id.rl_bar);
		popupWindow.showAsDropDown(sv);
	}

	/**
	 * Registers this activity on the ScreenManager stack.
	 */
	@Override
	public void addActvity() {

		ScreenManager.getScreenManager().pushActivity(this);
	}

}
