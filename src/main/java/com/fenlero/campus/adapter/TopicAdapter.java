/*
 * Binds a list of Topic posts to list rows and keeps that list in step with vote, follow and
 * delete actions. getView fills each row from its Topic and gives the click listeners the row
 * position and this adapter's Handler. Those listeners report back through handleMessage, which
 * edits the Topic in the list and redraws. Deleting goes through a confirm dialog, a POST request
 * and the shared watcher, which removes the Topic stored in item once the server reports success.
 * The list is held by reference, so addData, setData and clear change what getCount and getView
 * read.
 */
package com.fenlero.campus.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.Topic;
import com.fenlero.campus.listener.OnIntentCenterListener;
import com.fenlero.campus.listener.OnIntentTopicDetailListener;
import com.fenlero.campus.listener.OnTopicSaveAttentionListener;
import com.fenlero.campus.listener.OnTopicSaveClickListener2;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.DateFormat;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.fenlero.campus.widget.GlideCircleTransform;
import com.fenlero.campus.widget.NoScrollGridView;
import com.branerio.face.SmileUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Handler.Callback, so messages sent to handler run handleMessage on the thread
 * that created the adapter.
 */
public class TopicAdapter extends BaseAdapter implements Handler.Callback{

	private Context context;
	private LayoutInflater inflater;

	private List<Topic> data;
	/**
	 * Given to each row's vote and follow listeners. Messages on it carry the row position in obj
	 * and an action code in what.
	 */
	public Handler handler = new Handler(this);
	/**
	 * handleMessage overwrites this with the row position of the last message. getView and
	 * showAlert use their own parameter instead.
	 */
	public int position = 0;
	/**
	 * Set when a delete button is clicked. watcher removes this Topic from data when a reply
	 * reports success.
	 */
	private Topic item;
	
	public TopicAdapter(Context context, List<Topic> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up once per row view. The holder is kept in the tag, so
		// recycled views skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.item_topic, parent,
					false);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.atten = (TextView) convertView.findViewById(R.id.atten);
			holder.black = (TextView) convertView.findViewById(R.id.black);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			holder.bad = (TextView) convertView.findViewById(R.id.bad);
			holder.good = (TextView) convertView.findViewById(R.id.good);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.tv_titleName = (TextView) convertView.findViewById(R.id.tv_titleName);
			holder.tv_flag = (ImageView) convertView.findViewById(R.id.tv_flag);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.good_anim = (TextView) convertView.findViewById(R.id.good_anim);
			holder.bad_anim = (TextView) convertView.findViewById(R.id.bad_anim);
			convertView.setTag(holder);
		} else {
			// A recycled view keeps whatever the previous row set, so fields that the category
			// switch sets in only some branches go back to hidden, empty or black here. For
			// example, a category-1 row turns the name red; without this reset, a category-2 row
			// that reuses the view would keep the red name.
			holder = (ViewHolder) convertView.getTag();
			holder.tv_titleName.setVisibility(View.GONE);
			holder.tv_titleName.setText("");
			holder.tv_flag.setVisibility(View.GONE);
			// Both image and background are cleared because categories 1 and 2 set the image while
			// 3 and 4 set the background.
			holder.tv_flag.setImageResource(0);
			holder.tv_flag.setBackgroundResource(0);
			ColorStateList color = context.getResources()
					.getColorStateList(R.color.black);
			holder.name.setTextColor(color);
			holder.tv_delete.setVisibility(View.GONE);
			holder.atten.setText("");
			holder.atten.setVisibility(View.GONE);
			holder.black.setVisibility(View.GONE);
		}
		Topic topic = this.data.get(position);
		// Loads the portrait as a circle. thumbnail(0.3f) shows a 30%-size version first, and
		// DiskCacheStrategy.ALL caches both the source and the transformed image.
		Glide.with(context)
		.load(topic.getPortrait())
		.thumbnail(0.3f)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.centerCrop()
		.crossFade()
		.transform(new GlideCircleTransform(context))
		.into(holder.head);

		// A null or empty name clears the text, so a recycled row does not show the previous
		// author's name.
		if(topic.getName()!=null&&!topic.getName().equals(""))
			holder.name.setText(topic.getName());
		else
			holder.name.setText("");
		Date createDate=topic.getCreateDate();
		// The date is passed as its millisecond value in string form; a Date one second after the
		// epoch becomes "1000", which getStandardDate turns into the shown time.
		String s_time=Long.toString(createDate.getTime());
		Log.i("myTest","data="+createDate);
		Log.i("myTest","s_time+"+s_time);
		

		holder.time.setText(DateFormat.getStandardDate(s_time));
		Spannable span = SmileUtils.getSmiledText(context, topic.getContent());
		holder.content.setText(span, TextView.BufferType.SPANNABLE);
		// A new ImageGridAdapter is made on each bind because the grid view is reused across
		// topics.
		holder.gridView.setAdapter(new ImageGridAdapter(context, topic.getImageArray(),topic.getBigimgs()));
		holder.good.setText(topic.getGoodNum() + "");
		holder.bad.setText(topic.getBadNum() + "");
		holder.comment.setText(topic.getCommentNum() + "");
		holder.tv_titleName.setText(topic.getTitlename());
		// Only the author of the topic may delete it
		if (topic.getAccount_id().equals(CampusApp.getUserAccount() != null ? CampusApp.getUserAccount().getAccount_id() : "")) {
			holder.tv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.tv_delete.setVisibility(View.GONE);
		}
		// The account category picks the badge and which views show. Category 1 shows badge 04 and
		// a red name and hides atten and black. Category 2 sets an image badge, 3 and 4 set the
		// badge as a background, and any other value hides the badge. Every branch except 1 shows
		// the title, atten and black views.
		switch(topic.getAccountcategory()){
		case 2:
			holder.tv_flag.setImageResource(R.drawable.friend01_content_class_icon01);
			holder.tv_flag.setVisibility(View.VISIBLE);
			holder.tv_titleName.setVisibility(View.VISIBLE);
			holder.atten.setVisibility(View.VISIBLE);
			holder.black.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.tv_flag.setImageResource(R.drawable.friend01_content_class_icon04);
			holder.tv_flag.setVisibility(View.VISIBLE);
			ColorStateList color = context.getResources()
					.getColorStateList(R.color.red);
			holder.name.setTextColor(color);
			holder.atten.setVisibility(View.GONE);
			holder.black.setVisibility(View.GONE);
			break;
		
		case 3:
			holder.tv_flag.setBackgroundResource(R.drawable.friend01_content_class_icon03);
			holder.tv_flag.setVisibility(View.VISIBLE);
			holder.tv_titleName.setVisibility(View.VISIBLE);
			holder.atten.setVisibility(View.VISIBLE);
			holder.black.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.tv_flag.setBackgroundResource(R.drawable.friend01_content_class_icon02);
			holder.tv_flag.setVisibility(View.VISIBLE);
			holder.tv_titleName.setVisibility(View.VISIBLE);
			holder.atten.setVisibility(View.VISIBLE);
			holder.black.setVisibility(View.VISIBLE);
			break;
		default:
			holder.tv_flag.setVisibility(View.GONE);
			holder.tv_titleName.setVisibility(View.VISIBLE);
			holder.atten.setVisibility(View.VISIBLE);
			holder.black.setVisibility(View.VISIBLE);
		}
		// isok "0" gives isAttr 1 and one label. "1" and any other value give isAttr 0 and the
		// other label. The same isAttr goes to both the atten listener (type 1) and the black
		// listener (type 0).
		int isAttr = 0;
		if(topic.getIsok().equals("1")){
			isAttr = 0;
			holder.atten.setText("取消关注");
		}else if(topic.getIsok().equals("0")){
			isAttr = 1;
			holder.atten.setText("关注");
		}else{
			isAttr = 0;
			holder.atten.setText("取消关注");
		}
		holder.atten.setOnClickListener(new OnTopicSaveAttentionListener(context, topic, 1,handler,isAttr,position));
		holder.black.setOnClickListener(new OnTopicSaveAttentionListener(context, topic, 0,handler,isAttr,position));
		// Each listener gets the row position and handler, which handleMessage needs to find the
		// Topic again. The good and bad listeners also get their matching anim view.
		holder.good.setOnClickListener(new OnTopicSaveClickListener2(context,topic,
				1,position,handler,holder.good_anim));
		holder.bad.setOnClickListener(new OnTopicSaveClickListener2(context,topic,
				0,position,handler,holder.bad_anim));
		// The category is passed as a string, so 2 becomes "2".
		holder.head
				.setOnClickListener(new OnIntentCenterListener(context, topic
						.getAccount_id(), topic.getName(), topic.getPortrait(), topic
						.getLevel(), topic.getAccountcategory() + ""));
		holder.comment.setOnClickListener(new OnIntentTopicDetailListener(
				context, topic));
		holder.tv_delete.setTag(topic);
		
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// item has to be set before the dialog opens, because watcher reads it after the
				// server replies.
				item = (Topic) v.getTag();
				showAlert(position,item);
			}
		});

		return convertView;

	}

	/**
	 * A null list is ignored. Otherwise the topics are appended and the list redraws.
	 */
	public void addData(List<Topic> addDatas) {
		if (addDatas != null) {
			this.data.addAll(addDatas);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list reference without copying. Later changes the caller makes to that list
	 * show after the next notifyDataSetChanged.
	 */
	public void setData(List<Topic> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, so a list given to the constructor or to setData is emptied
	 * for its owner too.
	 */
	public void clear() {
		this.data.clear();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView atten;
		public TextView black;
		public NoScrollGridView gridView;
		public TextView bad;
		public TextView good;
		public TextView comment;
		public TextView tv_titleName;
		public ImageView tv_flag;
		public TextView tv_delete;
		public TextView good_anim;
		public TextView bad_anim;
	}
	
	/**
	 * msg.obj must be an Integer row position within data. what 0 adds one to that Topic's bad
	 * count and 1 adds one to its good count. 2 sets isok to "1" and 3 sets it to "0" on every
	 * Topic by the same account, so all of that author's rows change their label together.
	 * Returning false lets the Handler also run its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		position = (Integer)msg.obj;
		Topic topic = data.get(position);
		switch (msg.what) {
		case 0:
			topic.setBadNum(topic.getBadNum()+1);
			// Removing and re-inserting at the same index leaves the list order and size
			// unchanged.
			data.remove(position);
			data.add(position, topic);
			notifyDataSetChanged();
			break;
		case 1:
			topic.setGoodNum(topic.getGoodNum()+1);
			data.remove(position);
			data.add(position, topic);
			notifyDataSetChanged();
			break;
		case 2:
			// Each removal at i is followed by an insert at i, so the size stays fixed and the
			// index loop stays valid.
			for(int i=0;i<data.size();i++){
				Topic ite = data.get(i);
				if(ite.getAccount_id().equals(topic.getAccount_id())){
					ite.setIsok("1");
					data.remove(i);
					data.add(i, ite);
				}
			}
			notifyDataSetChanged();
			break;
		case 3:
			for(int i=0;i<data.size();i++){
				Topic ite = data.get(i);
				if(ite.getAccount_id().equals(topic.getAccount_id())){
					ite.setIsok("0");
					data.remove(i);
					data.add(i, ite);
				}
			}
			notifyDataSetChanged();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Shared by every delete request. It reads item only when a reply arrives.
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		
		@Override
		public void onResponse(String s) {
			
			try {
				
				// A parse failure, or any exception in the success path, is caught and reported
				// with the generic format message.
				Result result = JsonUtils.getObject(s, new TypeToken<Result>() {
                }.getType());
				
				if(result.isSuccess()) {
					
					ToastUtils.showMessage(context, "删除成功!");
					// remove(Object) drops the first element equal to item under Topic.equals.
					data.remove(item);
					notifyDataSetChanged();
				} else onErrorResponse(result.getMessage());
				
			} catch(Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			ToastUtils.showMessage(context, errorMsg);
		}
	};

	/**
	 * Only the positive button calls delete. The negative listener is empty, so that button just
	 * closes the dialog.
	 */
	private void showAlert(final int position ,final Topic item) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("删除帖子");
		alert.setMessage("确定删除?");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				delete(position,item);
			}
		});
		alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alert.show();
	}

	/**
	 * Sends the topic id, passed through CampusEncoder.encoder, as the POST field md5Topic. The
	 * list changes only in watcher, after the server answers.
	 */
	private void delete(int position,Topic item) {
		
		Map<String,String> map = new HashMap<String, String>();
		
		map.put("md5Topic", CampusEncoder.encoder(item.getTopic_id()));
		
		VolleyUtils.sendPostRequest(context, "https://m.campus.example/campus/TopicEvent/deleteTopic", map, watcher);
	}
}
