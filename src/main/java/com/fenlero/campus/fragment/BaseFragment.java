/*
 * Base fragment for lazy loading: it tracks whether the view exists and whether the fragment is
 * visible, and calls the subclass's loadData whenever either changes. needLoad reports whether
 * both flags hold, and on destroy Glide's memory cache is cleared.
 */
package com.fenlero.campus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment {

	public final String TAG = getClass().getSimpleName();
	public boolean isPrepared = false;
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    public boolean isVisibleToUser = false;

    public abstract void loadData();

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }
    @Override
    public void onResume() {
    	Log.i("AA", TAG+"["+getClass().getPackage().getName()+"]");
    	super.onResume();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // loadData runs on every visibility change, including a change to hidden and calls before
        // the view exists; the implementation decides whether to act.
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The flag is set before loadData, so needLoad can already be true during this call.
        isPrepared = true;
        loadData();
    }

    /**
     * 判定是否需要加载
     */
    public boolean needLoad() {
        return isPrepared && isVisibleToUser;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Glide.get(getActivity()).clearMemory();
    }
  
}
