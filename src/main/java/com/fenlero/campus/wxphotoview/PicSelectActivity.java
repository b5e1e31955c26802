/*
 * Lets the user pick up to "max" pictures (9 by default) and returns their paths as the "images"
 * ArrayList of ImageBean with RESULT_OK. A background thread reads the MediaStore newest first and
 * groups the paths by folder under the ALL key. The UI thread then swaps in that map and shows
 * ALL. Grid taps toggle paths in selecteds, which outlives album switches. Picking a row in the
 * album list hides the list and rebuilds the grid for that album.
 */
package com.fenlero.campus.wxphotoview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlero.campus.R;
import com.fenlero.campus.activity.BaseActivity;
import com.fenlero.campus.adapter.CommonAdapter;
import com.fenlero.campus.listener.OnLeftButtonClickListener;
import com.fenlero.campus.utils.ScreenManager;
import com.fenlero.campus.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从相册中选择图片，返回 "images"（List<ImageBean>）
 */
public class PicSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key of the combined album; put into the map first, so it heads the album list.
	 */
	private static final String ALL = "所有图片";
	private GridView gridView;
	private ListView albumList;
	private TextView textFileName, textFileCount, complete;
	private BaseAdapter adapter;
	/**
	 * Album name to paths, in first-seen order; replaced whole once loading ends.
	 */
	private LinkedHashMap<String, List<String>> albums = new LinkedHashMap<String, List<String>>();
	/**
	 * The shown album's paths; a grid position indexes this list.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Selected paths in tap order, kept by path so picks survive an album switch.
	 */
	private ArrayList<String> selecteds = new ArrayList<String>();
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_choose);
		max = getIntent().getIntExtra("max", 9);
		findViewById(R.id.btn_left).setOnClickListener(new OnLeftButtonClickListener(this));
		gridView = (GridView) findViewById(R.id.child_grid);
		albumList = (ListView) findViewById(R.id.album);
		textFileName = (TextView) findViewById(R.id.text_file_name);
		textFileCount = (TextView) findViewById(R.id.text_file_count);
		complete = (TextView) findViewById(R.id.complete);
		complete.setOnClickListener(this);
		findViewById(R.id.layout_selected).setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// A selected path is always removed, even at the limit.
				if (selecteds.contains(path)) {
					selecteds.remove(path);
				} else if (selecteds.size() >= max) {
					ToastUtils.showMessage(PicSelectActivity.this, "最多只能选择" + max + "张图片");
					return;
				} else {
					selecteds.add(path);
				}
				// Redraws the checkboxes and the "done (n/max)" label.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				albumList.setVisibility(View.GONE);
				// The item is the album name that showAlbums gave the adapter.
				showAlbum((String) parent.getItemAtPosition(position));
			}
		});
		// Shows 0/max before any album has loaded.
		showCount();
		loadImages();
	}

	/** 在后台读取相册图片，按文件夹分组 */
	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built off the UI thread and handed over whole, so the UI never sees a
				// half-filled map.
				final LinkedHashMap<String, List<String>> map = new LinkedHashMap<String, List<String>>();
				List<String> all = new ArrayList<String>();
				map.put(ALL, all);
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
						null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						String bucket = cursor.getString(1);
						// Rows with no path, or whose file is gone, are skipped.
						if (path == null || !new File(path).exists()) {
							continue;
						}
						all.add(path);
						// A folder gets its list when first seen, which fixes album order by
						// newest picture.
						if (!map.containsKey(bucket)) {
							map.put(bucket, new ArrayList<String>());
						}
						map.get(bucket).add(path);
					}
					cursor.close();
				}
				// Views may only be touched on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						albums = map;
						showAlbums();
						showAlbum(ALL);
					}
				});
			}
		}).start();
	}

	private void showAlbums() {
		// The names are copied in map order, ALL first.
		String[] names = albums.keySet().toArray(new String[0]);
		albumList.setAdapter(new CommonAdapter<String>(this, names, R.layout.item_picture_dir) {
			@Override
			public void convert(CommonAdapter.ViewHolder helper, String item, int position) {
				List<String> paths = albums.get(item);
				((TextView) helper.getView(R.id.album_name)).setText(item);
				((TextView) helper.getView(R.id.album_count)).setText(paths.size() + "张");
				ImageView image = (ImageView) helper.getView(R.id.album_image);
				// Only ALL can be empty, when there are no pictures at all; it then shows the
				// launcher icon.
				if (paths.isEmpty()) {
					image.setImageResource(R.drawable.ic_launcher);
				} else {
					Glide.with(PicSelectActivity.this).load(new File(paths.get(0))).centerCrop()
							.placeholder(R.drawable.ic_launcher).into(image);
				}
			}
		});
	}

	private void showAlbum(String name) {
		images = albums.get(name);
		textFileName.setText(name);
		textFileCount.setText(images.size() + "张");
		// Each album switch builds a new adapter over an array copy of the paths.
		adapter = new CommonAdapter<String>(this, images.toArray(new String[0]), R.layout.item_picture) {
			@Override
			public void convert(CommonAdapter.ViewHolder helper, String item, int position) {
				Glide.with(PicSelectActivity.this).load(new File(item)).centerCrop()
						.placeholder(R.drawable.ic_launcher).into((ImageView) helper.getView(R.id.child_image));
				((CheckBox) helper.getView(R.id.child_checkbox)).setChecked(selecteds.contains(item));
			}
		};
		gridView.setAdapter(adapter);
	}

	private void showCount() {
		complete.setText("完成(" + selecteds.size() + "/" + max + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_selected:
			// Toggles the album list on every tap.
			albumList.setVisibility(albumList.isShown() ? View.GONE : View.VISIBLE);
			break;
		case R.id.complete:
			ArrayList<ImageBean> list = new ArrayList<ImageBean>();
			for (String path : selecteds) {
				list.add(new ImageBean(path));
			}
			// Paths are wrapped as Serializable ImageBean objects in selection order, so the
			// ArrayList goes in as a Serializable extra.
			setResult(RESULT_OK, new Intent().putExtra("images", list));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void addActvity() {
		ScreenManager.getScreenManager().pushActivity(this);
	}
}
