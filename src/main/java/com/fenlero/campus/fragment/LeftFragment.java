/*
 * Drives a side menu of nine rows: each click marks that row as selected, and eight of the rows
 * open a screen. Rows 3, 4, 5 and 8 open ImageListViewActivity with type 1, 2, 3 and 4, passed as
 * a nested Bundle. Row 9 is hidden and only changes the selection. On view creation, the fragment
 * also requests school information and keeps the first entry in CampusApp.schoolInfo and its
 * description in data.
 */
package com.fenlero.campus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.ImageListViewActivity;
import com.fenlero.campus.activity.IntroductionActivity;
import com.fenlero.campus.activity.SyllabusActivity;
import com.fenlero.campus.activity.TeachActivity;
import com.fenlero.campus.activity.WebActivity;
import com.fenlero.campus.entity.Result;
import com.fenlero.campus.entity.SchoolInfo;
import com.fenlero.campus.secret.CampusEncoder;
import com.fenlero.campus.utils.JsonUtils;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.utils.VolleyUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftFragment extends BaseFragment implements View.OnClickListener{

	private LinearLayout sliding_left_ly1;
	private LinearLayout sliding_left_ly2,sliding_left_ly3,sliding_left_ly4,sliding_left_ly5,sliding_left_ly6,sliding_left_ly7,sliding_left_ly8,sliding_left_ly9;
	/**
	 * One Intent is reused for every click that goes through it, so an extra put by one click
	 * stays on it for later ones; a new put under "type" replaces the earlier value.
	 */
	private Intent intent=new Intent();
	private String data="";
	LinearLayout ly_temp=null;
	private List<LinearLayout> data_ly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.left, null);
		initView(view);
		sendQuest();
		return view;
	}
	private void initView(View view) {
		sliding_left_ly1=(LinearLayout)view.findViewById(R.id.sliding_left_ly1);
		sliding_left_ly2=(LinearLayout)view.findViewById(R.id.sliding_left_ly2);
		sliding_left_ly3=(LinearLayout)view.findViewById(R.id.sliding_left_ly3);
		sliding_left_ly4=(LinearLayout)view.findViewById(R.id.sliding_left_ly4);
		sliding_left_ly5=(LinearLayout)view.findViewById(R.id.sliding_left_ly5);
		sliding_left_ly6=(LinearLayout)view.findViewById(R.id.sliding_left_ly6);
		sliding_left_ly7=(LinearLayout)view.findViewById(R.id.sliding_left_ly7);
		sliding_left_ly8=(LinearLayout)view.findViewById(R.id.sliding_left_ly8);
		sliding_left_ly9=(LinearLayout)view.findViewById(R.id.sliding_left_ly9);
		// Row 9 is hidden but still kept in data_ly and still given the click listener.
		sliding_left_ly9.setVisibility(View.GONE);
		data_ly=new ArrayList<LinearLayout>();
		data_ly.add(sliding_left_ly1);
		data_ly.add(sliding_left_ly2);
		data_ly.add(sliding_left_ly3);
		data_ly.add(sliding_left_ly4);
		data_ly.add(sliding_left_ly5);
		data_ly.add(sliding_left_ly6);
		data_ly.add(sliding_left_ly7);
		data_ly.add(sliding_left_ly8);
		data_ly.add(sliding_left_ly9);
		setListener();
	}
	
	private void setListener() {
		sliding_left_ly1.setOnClickListener(this);
		sliding_left_ly2.setOnClickListener(this);
		sliding_left_ly3.setOnClickListener(this);
		sliding_left_ly4.setOnClickListener(this);
		sliding_left_ly5.setOnClickListener(this);
		sliding_left_ly6.setOnClickListener(this);
		sliding_left_ly7.setOnClickListener(this);
		sliding_left_ly8.setOnClickListener(this);
		sliding_left_ly9.setOnClickListener(this);
	}
	
	@Override
	public void loadData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sliding_left_ly1:
			select(sliding_left_ly1);
			// Row 1 sets "type" to the int -1 directly on the shared intent.
			intent.putExtra("type",-1);
			intent.setClass(getActivity(), WebActivity.class);
			startActivity(intent);
			break;
		case R.id.sliding_left_ly2:
			select(sliding_left_ly2);
			startActivity(getActivity(), SyllabusActivity.class);
			break;
		case R.id.sliding_left_ly3:
			select(sliding_left_ly3);
			Bundle bundle=new Bundle();
			bundle.putInt("type", 1);
			startActivity(getActivity(), ImageListViewActivity.class,bundle);
			break;
		case R.id.sliding_left_ly4:
			select(sliding_left_ly4);
			Bundle bundle2=new Bundle();
			bundle2.putInt("type", 2);
			startActivity(getActivity(), ImageListViewActivity.class,bundle2);
			break;
		case R.id.sliding_left_ly5:
			Bundle bundle3=new Bundle();
			bundle3.putInt("type", 3);
			startActivity(getActivity(), ImageListViewActivity.class,bundle3);
			select(sliding_left_ly5);
			break;
		case R.id.sliding_left_ly6:
			select(sliding_left_ly6);
			intent.setClass(getActivity(), TeachActivity.class);
			startActivity(intent);
			break;
		case R.id.sliding_left_ly7:
			select(sliding_left_ly7);
			// Row 7 builds a fresh Intent, so it carries none of the shared intent's extras.
			startActivity(new Intent(getActivity(),IntroductionActivity.class));
			break;
		case R.id.sliding_left_ly8:
			select(sliding_left_ly8);
			Bundle bundle1=new Bundle();
			bundle1.putInt("type", 4);
			startActivity(getActivity(), ImageListViewActivity.class,bundle1);
			break;
		case R.id.sliding_left_ly9:
			select(sliding_left_ly9);
			break;
		}
		
	}
	/**
	 * These overloads take the name of Fragment.startActivity but first set the target class on
	 * the shared intent.
	 */
	private void startActivity(Context ctx,Class clazz) {
		intent.setClass(ctx, clazz);
		startActivity(intent);
	}
	private void startActivity(Context ctx,Class clazz,Bundle bundle) {
		intent.setClass(ctx, clazz);
		// The bundle is stored as one Bundle extra under "type" rather than merged into the
		// top-level extras, so the receiver must read it as a Bundle.
		intent.putExtra("type", bundle);
		startActivity(intent);
	}
	/**
	 * Rows are matched by view id, so the clicked row is selected and every other row is
	 * deselected.
	 */
	private void select(LinearLayout ly) {
		for (LinearLayout linearLayout : data_ly) {
			if (linearLayout.getId()==ly.getId()) {
				linearLayout.setSelected(true);
			}else
			linearLayout.setSelected(false);
		}
	}
	
	private void sendQuest() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("md5GetAllSchoolInfo", CampusEncoder.encoder(1+""));//获取所有学校信息
			VolleyUtils.sendPostRequest(getActivity(), "https://m.campus.example/campus/SchoolEvent/getAllSchool", map, watcher);
		}

	
	VolleyUtils.ResultWatcher watcher = new VolleyUtils.ResultWatcher() {
		public void onResponse(String response) {
			Log.i("myTest", "schoolInfo="+response);
			try {
				Result<List<SchoolInfo>> result = JsonUtils
						.getObject(response,
								new TypeToken<Result<List<SchoolInfo>>>() {
								}.getType());
				if (result.isSuccess()) {
					// Only the first school is kept; an empty list throws inside the try block and
					// ends in the format-error toast.
					data = result.getData().get(0).getDescriptions();
					CampusApp.schoolInfo = result.getData().get(0);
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
			ToastUtils.showMessage(getActivity(), errorMsg);
		}
	};
	
}
