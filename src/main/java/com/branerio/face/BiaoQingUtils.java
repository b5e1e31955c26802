/*
 * Builds the emoji panel. The SmileUtils icons are split into pages of up to 20, and each page is
 * a GridView shown as one ViewPager page. Each grid has one extra cell after its icons that
 * deletes backwards. Tapping an icon inserts its "[ee_N]" code, rendered as an image span, at the
 * EditText cursor. initBiaoQing must be called after construction to fill the pager.
 */
package com.branerio.face;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlero.campus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji panel: pages of emoji in the ViewPager; a tap types the emoji's code into the EditText, the last cell deletes.
 */
public class BiaoQingUtils {

	/**
	 * With the 104 icons this gives 6 pages, and the last page holds 4 icons (indexes 100..103).
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Anchored at the end, so it matches only a code that ends exactly where the searched text
	 * ends.
	 */
	private static final Pattern LAST_CODE = Pattern.compile("\\[ee_\\d{1,3}\\]$");

	private Context context;
	private ViewPager viewPager;
	private EditText editText;

	public BiaoQingUtils(Context context, ViewPager viewPager, EditText editText) {
		this.context = context;
		this.viewPager = viewPager;
		this.editText = editText;
	}

	public void initBiaoQing() {
		final List<View> pages = new ArrayList<View>();
		// start runs 0, 20, …, 100, and end is clipped to ICONS.length, so only the last page can
		// be short.
		for (int start = 0; start < SmileUtils.ICONS.length; start += PAGE_SIZE) {
			pages.add(createPage(start, Math.min(start + PAGE_SIZE, SmileUtils.ICONS.length)));
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are built once and kept in the list, and each page View doubles as its own
				// key object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * start is inclusive and end exclusive, both as indexes into SmileUtils.ICONS.
	 */
	private View createPage(final int start, final int end) {
		GridView gridView = (GridView) View.inflate(context, R.layout.v3_expression_gridview, null)
				.findViewById(R.id.gridview);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One cell per icon plus the delete cell: a full page has 21 cells, and the last
				// page has 5.
				return end - start + 1;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused, but its image is always reset below, so it never
				// keeps an old icon.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.v3_row_expression, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.iv_expression)).setImageResource(
						position < end - start ? SmileUtils.ICONS[start + position] : R.drawable.delete_expression);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0..end-start-1 are icons on this page, and position end-start is the
				// delete cell.
				if (position < end - start) {
					insert(start + position);
				} else {
					deleteLast();
				}
			}
		});
		return gridView;
	}

	private void insert(int index) {
		// getSelectionStart gives -1 when there is no selection, so it is clamped to insert at the
		// start.
		int cursor = Math.max(editText.getSelectionStart(), 0);
		// The code goes in as a Spannable with an ImageSpan, so it shows as the picture while the
		// text still holds the code.
		editText.getText().insert(cursor, SmileUtils.getSmiledText(context, SmileUtils.getCode(index)));
	}

	private void deleteLast() {
		Editable text = editText.getText();
		int cursor = editText.getSelectionStart();
		// Nothing lies before the cursor, or there is no selection (-1), so there is nothing to
		// delete.
		if (cursor <= 0) {
			return;
		}
		// Only text before the cursor is searched, so a code just before it is removed whole. For
		// "hi[ee_5]" with the cursor at 8, m.start() is 2 and chars 2..8 go. Otherwise one char is
		// removed.
		Matcher m = LAST_CODE.matcher(text.subSequence(0, cursor));
		text.delete(m.find() ? m.start() : cursor - 1, cursor);
	}
}
