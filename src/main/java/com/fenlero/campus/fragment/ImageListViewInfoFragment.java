/*
 * Lists the teachers of one unit and opens a tapped teacher's description in WebActivity.
 * onCreateView builds the list, reads unit_id from the arguments and fires one request for the
 * current page. The watcher appends the returned TeachInfo rows to the data list and moves pageNum
 * on by one. The fragment and MyAdapter hold the same list object, so the click handler indexes
 * the same rows the adapter shows.
 */
package com.fenlero.campus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.WebActivity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.TeachInfo;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ImageListViewInfoFragment extends BaseFragment {
	
	public ImageListViewInfoFragment() {
	}
	public ImageListViewInfoFragment(Context ctx) {
		this.ctx=ctx;
	}
	private PullToRefreshListView listview;
	private MyAdapter adapter;
	private Context ctx;
	/**
	 * Stays 0 when the arguments carry no "unit_id".
	 */
	private int unit_id=0;
	private List<TeachInfo> data=new ArrayList<TeachInfo>();
	/**
	 * Next page to request; it moves forward only after a successful reply.
	 */
	private int pageNum=1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_listview_info,
				null);
		// Order matters: the adapter must exist before the watcher can fill it, and unit_id must
		// be read before sendQuest encodes it.
		initView(view);
		getBundle();
		sendQuest();
		return view;
	}
	
	private void getBundle() {
		Bundle bundle = getArguments();
			if (bundle != null && bundle.containsKey("unit_id") ) {
				unit_id=bundle.getInt("unit_id");
			}
	}
	private void initView(View view) {
		
		listview = (PullToRefreshListView) view.findViewById(R.id.lv);
		adapter=new MyAdapter(getActivity(), data);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifted down by one to skip the list's header row; the description is the only
				// value passed to WebActivity.
				TeachInfo teachInfo=data.get(position-1);
				Bundle bundle=new Bundle();
				
				bundle.putString("des", teachInfo.getDescriptions());
				Intent intent=new Intent(getActivity(),WebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class Holder {
		ImageView iv_logo;
		TextView tv_title;
		TextView tv_des;
		TextView tv_top;
	}
	
	class MyAdapter extends BaseAdapter {

		private List<TeachInfo> data;
		private LayoutInflater inflater;
		private Context ctx;

		public MyAdapter(Context ctx, List<TeachInfo> data) {
			this.ctx=ctx;
			this.data = data;
			inflater = LayoutInflater.from(ctx);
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
		/**
		 * Swaps in the given list reference and redraws; the watcher passes the fragment's own
		 * list, so the two stay the same object.
		 */
		public void setData(List<TeachInfo> data){
			this.data=data;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeachInfo item = data.get(position);
			Holder holder;
			if (convertView == null) {
				holder=new Holder();
				convertView = inflater.inflate(R.layout.item_image_listview_teach,
						null);
				holder.iv_logo = (ImageView)convertView.findViewById(R.id.iv_logo);
				holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.tv_des = (TextView)convertView.findViewById(R.id.tv_des);
				holder.tv_top = (TextView)convertView.findViewById(R.id.tv_top);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			String url=item.getHeader();
			// With no header URL, any pending Glide load is cleared before the placeholder is set,
			// so a recycled row cannot later receive the previous teacher's image.
			if (! TextUtils.isEmpty(url)) {
				Glide.with(ctx).load(url)
				.centerCrop()
				.placeholder(R.drawable.school08_content_img_bg).into(holder.iv_logo);
			} else {
				Glide.clear(holder.iv_logo);
				holder.iv_logo.setImageResource(R.drawable.school08_content_img_bg);
			}
			holder.tv_title.setText(item.getName());
			holder.tv_des.setText(item.getTitle());
			// An empty favour count is shown as "0".
			holder.tv_top.setText(item.getFavourNum().equals("") ? "0" : item.getFavourNum());
			return convertView;
		}

		
	} 
	
	
	
	@Override
	public void loadData() {
		
		
	}

	/**
	 * Called only from onCreateView, so each view creation loads one page.
	 */
	private void sendQuest() {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("md5GetTeachers", CampusEncoder.encoder(unit_id+"",pageNum+""));
		map.put("teaName", "");// 教师姓名
		VolleyUtils.sendPostRequest(getActivity(), "https://m.campus.example/campus/SchoolEvent/getTeachers", map, watcher);
	}
	
	/**
	 * 监听
	 */
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		public void onResponse(String response) {
			Log.i("myTest", "md5GetTeachers="+response);
			try {
				Result<List<TeachInfo>> result = JsonUtils
						.getObject(response,
								new TypeToken<Result<List<TeachInfo>>>() {
								}.getType());
				// On success the rows are appended and the page advances; the first reply moves
				// pageNum from 1 to 2.
				if (result.isSuccess()) {
					data.addAll(result.getData());
					adapter.setData(data);
					adapter.notifyDataSetChanged();
					pageNum+=1;
				} else {
					onErrorResponse(result.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				onErrorResponse("数据格式异常");
			}
		}

		@Override
		public void onErrorResponse(String errorMsg) {
			// Shows both server error messages and the parse-failure message as a toast.
			ToastUtils.showMessage(getActivity(), errorMsg);
		}
	};


}
