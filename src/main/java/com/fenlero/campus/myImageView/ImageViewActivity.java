/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent's "data"
 * string array, starting at the page given by EXTRA_IMAGE. onCreate stores the URLs in the static
 * mData array, which the nested adapter reads to build each page with Glide. A long press on a
 * page opens a popup menu, and its save button downloads that page's URL again with Volley and
 * writes it as a PNG under DCIM/XiaoYiX. The activity registers its handler with ShareHandler so
 * that a message with what 4657 finishes it.
 */
package com.fenlero.campus.myImageView;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlero.campus.R;
import com.fenlero.campus.ShareHandler;
import com.fenlero.campus.utils.ToastUtils;
import com.fenlero.campus.view.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class ImageViewActivity extends FragmentActivity implements
        View.OnClickListener {

    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Image URLs from the intent; static so the static nested adapter can read them by page index.
     */
    static String[] mData = null;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request from the share screen to close this activity
                case 4657:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private HackyViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this handler to ShareHandler so that code outside the activity can post the close
        // message.
        ShareHandler.setHandler(handler);
        mPager = new HackyViewPager(this);
        setContentView(mPager);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.containsKey("data")) {
            Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
            this.finish();
        }
        try {
            mData = bundle.getStringArray("data");

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenHeight = dm.heightPixels;
            int mScreenWidth = dm.widthPixels;

            mPager.setAdapter(new SamplePagerAdapter(this, mData.length));
            // Keeps one page on each side alive, so instantiateItem also runs for neighbouring
            // pages, not only the visible one.
            mPager.setOffscreenPageLimit(1);

            int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE, 0);
            // A position of -1 leaves the pager on its first page.
            if (pagerPosition != -1) {
                mPager.setCurrentItem(pagerPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only pending callbacks and messages whose token is this activity.
        handler.removeCallbacksAndMessages(this);
        Glide.get(this).clearMemory();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds one page per URL, each with a zoomable PhotoView, a "n-total" counter and a
     * long-press save menu, and releases Glide's memory cache as pages are removed.
     */
    static class SamplePagerAdapter extends PagerAdapter {
        /**
         * Set by the constructor and shared by the click listener, the save request and the
         * toasts.
         */
        static Context mCon = null;
        private static String mImageUrl = "";
        SelectPicPopupWindow menuWindow;
        private LayoutInflater inflater = null;
        /**
         * Set again on a long press, so the save takes the page the menu was opened from.
         */
        int menuPosition = 0;
        ProgressDialog myDialog = null;
        /**
         * Handles the popup's two buttons: save runs only when external storage is mounted, and
         * cancel just closes the menu.
         */
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_pick_photo:
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (menuWindow != null) {
                                menuWindow.dismiss();
                            }
                            // A dialog is created only if none is showing; both save callbacks
                            // dismiss it and set it to null, so the next save opens a fresh one.
                            if (myDialog == null) {
                                myDialog = ProgressDialog.show(mCon, "保存图片",
                                        "保存中，请稍候...", true);
                            }
                            // Saves the URL of the page whose long press opened the menu, not the
                            // last page instantiated.
                            saveImage(mData[menuPosition]);
                        } else {
                            Toast.makeText(mCon, "没有找到SD卡", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.btn_cancel:
                        if (menuWindow != null) {
                            menuWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        /**
         * Loading
         */
        private ProgressBar progressBar;
        private PhotoView photoView;
        private TextView tv_count;
        /**
         * Page count, taken from mData.length in onCreate.
         */
        private final int mSize;
        private ImageRequest request;
        private RequestQueue mQueue;

        public SamplePagerAdapter(Context con, int size) {
            this.mCon = con;
            this.mSize = size;
            inflater = LayoutInflater.from(mCon);
            mQueue = Volley.newRequestQueue(mCon);
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            // Each instantiated page replaces the shared popup, so the field always holds the most
            // recently created window.
            menuWindow = new SelectPicPopupWindow(mCon, itemsOnClick, true);
            menuPosition = position;
            mImageUrl = mData[position];
            final View view = inflater.inflate(R.layout.image_detail_fragment, null);
            progressBar = (ProgressBar) view.findViewById(R.id.image_progressbar);
            progressBar.setVisibility(View.INVISIBLE);
            photoView = (PhotoView) view.findViewById(R.id.imageView);
            tv_count = ((TextView) view.findViewById(R.id.textView_count));
            // For example, position 0 of five URLs shows "1-5".
            tv_count.setText((position + 1) + "-" + mData.length);
            // Glide caches both the source and the resized image on disk; a failed load shows the
            // launcher icon.
            Glide.with(mCon)
                    .load(mImageUrl)
                    .error(R.drawable.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
            progressBar.setVisibility(View.INVISIBLE);
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Resets the save target, because neighbouring pages built by the pager have
                    // overwritten menuPosition since this page was created.
                    menuPosition = position;
                    menuWindow.showAtLocation((View) view.findViewById(R.id.main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            photoView.setOnAClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned, then clears Glide's in-memory cache.
            container.removeView((View) object);
            Glide.get(mCon).clearMemory();
            System.gc();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so plain equality matches
            // them.
            return view.equals(object);
        }

        /**
         * Downloads the image through Volley rather than reusing the displayed bitmap; Volley
         * decodes it to fit within 320 by 480 in RGB_565. Nothing happens when storage is not
         * mounted.
         */
        final void saveImage(final String urlPath) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The folder is created if it is missing.
                File photo_dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/XiaoYiX");
                if (!photo_dir.exists()) {
                    photo_dir.mkdirs();
                }
                // The name comes from the current time to the second, so two saves in the same
                // second use the same file.
                final File file = new File(photo_dir, getPhotoName() + ".png");
                request = new ImageRequest(
                        urlPath,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                // Volley delivers this on the main thread, so the file write and
                                // the toast run there.
                                saveMyBitmap(bitmap, file);
                            }
                        }, 320, 480,
                        Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (myDialog != null) {
                                    myDialog.dismiss();
                                    myDialog = null;
                                }
                                ToastUtils.showMessage(mCon, "图片保存失败,请重试");
                                Log.d("TT", error.toString());
                            }
                        });
                mQueue.add(request);
            }
        }

        /**
         * Encodes the bitmap as PNG into memory, writes it to the file, then closes the dialog and
         * confirms the save; any exception closes the dialog and reports failure instead.
         */
        final void saveMyBitmap(Bitmap bitmap, File file) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
                byte[] bitmapData = baos.toByteArray();
                final FileOutputStream fos = new FileOutputStream(file);
                fos.write(bitmapData);
                fos.flush();
                fos.close();
                myDialog.dismiss();
                myDialog = null;
                ToastUtils.showMessage(mCon, "图片已经保存在/DCIM/XiaoYiX/");
            } catch (Exception e) {
                e.printStackTrace();
                if (myDialog != null) {
                    myDialog.dismiss();
                    myDialog = null;
                }
                ToastUtils.showMessage(mCon, "图片保存失败,请重试");
            }
        }

        /**
         * 使用系统当前日期加以调整作为照片的名称
         */
        @SuppressLint("SimpleDateFormat")
        private String getPhotoName() {
            // The pattern gives a 14-digit name such as yyyyMMddHHmmss with no separators.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            return formatter.format(new java.util.Date(System.currentTimeMillis()));
        }
    }
}
