/*
 * Lists the users recorded for one topic and action type, fetched by a POST request. The "type"
 * extra chooses the header text: values 0 and 1 each trigger a load, and any other value leaves
 * the screen empty. The request carries a single parameter built by CampusEncoder from the topic
 * id and type. A successful reply is parsed into ZanModel items, which are shown through a new
 * ZanAdapter. Tapping a row opens CenterUserPageActivity2 with that user's account id, name and
 * portrait.
 */
package com.fenlero.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlero.campus.R;
import com.fenlero.campus.adapter.ZanAdapter;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.ZanModel;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点赞点踩详情
 */
public class ZanActivty extends BaseActivity {
	private ListView listView;
	/**
	 * Holds the activity so that anonymous listeners and callbacks can pass it as a Context;
	 * inside them, `this` would refer to the anonymous class.
	 */
	private ZanActivty instance;
	private ZanAdapter adapter;
	private TextView textView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_topic_zan);
		instance = this;
		listView = (ListView) findViewById(R.id.listView_zan);
		textView1 = (TextView) findViewById(R.id.textView1);
		findViewById(R.id.btn_commodity_back).setOnClickListener(
				new OnLeftButtonClickListener(instance));
		Intent intent = getIntent();
		if (intent != null) {
			// A missing "type" extra counts as 1.
			int type = intent.getIntExtra("type", 1);
			String topicid = intent.getStringExtra("topicid");
			switch (type) {
			case 0:
				textView1.setText("点衰列表");
				// The type travels as text, so 0 becomes "0".
				getZanData(topicid, type+"");
				break;
			case 1:
				textView1.setText("点赞列表");
				getZanData(topicid, type+"");
				break;
			default:
				break;
			}

			// Rows exist only after a successful reply has set the adapter, so adapter is non-null
			// whenever this fires.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ZanModel zanModel = adapter.getData().get(position);
					String headUrl = adapter.getData().get(position)
							.getPortrait();
					String name = adapter.getData().get(position).getName();
					Intent intent = new Intent(instance,
							CenterUserPageActivity2.class);
					intent.putExtra("accountId", zanModel.getAccount_id());
					intent.putExtra("name", zanModel.getName());
					intent.putExtra("headUrl", zanModel.getPortrait());
					// Every user opened from this list gets level 0 and account category "0".
					intent.putExtra("level", 0);
					intent.putExtra("accountcategory", "0");
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 获取点赞详情
	 * 
	 * @param topicid
	 * @param type
	 */
	private void getZanData(String topicid, String type) {
		VolleyUtils.ResultWatcher watcher_zan = new VolleyUtils.ResultWatcher() {
			@Override
			public void onResponse(String response) {
				try {
					// The TypeToken keeps the generic Result<List<ZanModel>> type for Gson,
					// because a plain class literal would lose the element type to erasure.
					Result<List<ZanModel>> model = JsonUtils.getObject(
							response,
							new TypeToken<Result<List<ZanModel>>>() {
							}.getType());
					// On failure or null data the list keeps its earlier state. Parse errors,
					// including a null result, are caught and printed below.
					if (model.isSuccess() && model.getData() != null) {
						adapter = new ZanAdapter(model.getData(), instance);
						listView.setAdapter(adapter);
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
		Map<String, String> params = new HashMap<>();
		// The topic id and type are sent only inside this one encoded value.
		params.put("md5getTopicGoodList",
				CampusEncoder.encoder(topicid, type));

		VolleyUtils.sendPostRequest(this,
				"https://m.campus-app.example/campus/TopicEvent/getTopicGoodList", params, watcher_zan);
	}

	@Override
	protected void onDestroy() {
		VolleyUtils.cancelAll();
		System.gc();
		super.onDestroy();
	}

	/**
	 * 添加到管理栈中
	 */
	@Override
	public void addActvity() {
		// Registers this activity with the ScreenManager singleton.
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
