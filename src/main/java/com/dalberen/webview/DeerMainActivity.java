/*
 * Hosts three fragment pages in a pager driven by a radio-button tab bar, where each tab index is
 * at once a pager position, a slot in the fragment list and a child position in the radio group.
 * Tab clicks switch pages without animation and keep the radio selection in sync. The back key is
 * handled here: on the Plus page it first walks back through that page's WebView history, and
 * otherwise it shows an exit dialog. Activity results are passed to every fragment, and one second
 * after creation an upgrade check is started through a handler.
 */
package com.dalberen.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalberen.R;
import com.dalberen.dialog.ExitDialog;
import com.dalberen.download.DownloadMainLogic;
import com.dalberen.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DeerMainActivity extends FragmentActivity implements View.OnClickListener {
	private final String	LOG_TAG = "DeerMainActivity";
	/**
	 * Created in the constructor, so it binds to the thread that builds the activity; it is used
	 * only to delay the upgrade check.
	 */
	private Handler			_handler;

	// Fragment
	private RadioGroup				tabGroup 		= null;
    private NonSwipeableViewPager 	viewPager 		= null;
    
    private DeerHomeFragment		homeFragment 	= null;
	private DeerPlusFragment  		plusFragment  	= null;
    private DeerFindFragment  		findFragment  	= null;
    
    /**
     * Position in this list must equal the TAB_INDEX constants, because the adapter, the pager and
     * the radio group are all addressed by the same index.
     */
    private List<Fragment> listFragments 			= null;
    private DeerFragmentPagerAdapter fragmentPagerAdapter = null;
    
	/**
	 * Indices shared by pager pages, list slots and radio group children, so the layout's tab
	 * order must match 0, 1, 2.
	 */
	public static final int TAB_INDEX_HOME = 0;
	public static final int TAB_INDEX_PLUS = 1;
	public static final int TAB_INDEX_FIND = 2;

	public DeerMainActivity(){
		_handler = new Handler();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Views must exist before anything switches pages; the upgrade check is only posted here
		// and runs later.
		initViews();
		
		checkUpgrage();
	}


	/*********************************** init ***********************************/
	private void initViews() {
		initTabs();
		initViewPagerAndFragments();
	}
	
	private void initTabs() {
		//init tab host here
		tabGroup = (RadioGroup)findViewById(R.id.main_layout_tab);
		
		findViewById(R.id.main_tab_home).setOnClickListener(this);
		findViewById(R.id.main_tab_plus).setOnClickListener(this);
		findViewById(R.id.main_tab_find).setOnClickListener(this);
	}
	
	private void initViewPagerAndFragments() {
		listFragments = new ArrayList<Fragment>();
		
		viewPager = (NonSwipeableViewPager)findViewById(R.id.main_viewpager);
		homeFragment = new DeerHomeFragment();
		plusFragment = new DeerPlusFragment();
		findFragment = new DeerFindFragment();
		
		// Insertions go in ascending order 0, 1, 2; adding at an index past the current size would
		// throw IndexOutOfBoundsException.
		listFragments.add(TAB_INDEX_HOME, homeFragment);
		listFragments.add(TAB_INDEX_PLUS, plusFragment);
		listFragments.add(TAB_INDEX_FIND, findFragment);
		
		fragmentPagerAdapter = new DeerFragmentPagerAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(fragmentPagerAdapter);
		
		// With three pages, a limit of 2 keeps both neighbours alive from any page, so no fragment
		// or its WebView is destroyed when switching tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(TAB_INDEX_HOME);
		
		// setOverScrollMode exists only from API 9 (Gingerbread), hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    }
	}
	
	private void setCurrentPage(int position) {
		// false jumps straight to the page without the smooth-scroll animation.
		viewPager.setCurrentItem(position, false);
		if(null == tabGroup){
			LogUtil.d(LOG_TAG, "===NULL===position="+position);
		}else{
			((RadioButton)tabGroup.getChildAt(position)).setChecked(true);
		}
	}
	
	
	/*********************************** 各种操作 ***********************************/
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.main_tab_home:
				setCurrentPage(TAB_INDEX_HOME);
				break;
			case R.id.main_tab_plus:
				setCurrentPage(TAB_INDEX_PLUS);
				// Only ever raises the offscreen limit and never lowers it.
				updateOffscreenIfNeed(2);
				break;
			case R.id.main_tab_find:
				setCurrentPage(TAB_INDEX_FIND);
				updateOffscreenIfNeed(2);
				break;
			default:
				break;
		}
	}
	
	private void updateOffscreenIfNeed(int pageLimit)
	{
		if(viewPager.getOffscreenPageLimit() < pageLimit)
			viewPager.setOffscreenPageLimit(pageLimit);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (null != homeFragment) {
			homeFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (null != plusFragment) {
			plusFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (null != findFragment) {
			findFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the event; only back key-down is handled here, so back key-up
		// and all other keys reach super.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(viewPager.getCurrentItem() == TAB_INDEX_HOME || viewPager.getCurrentItem() == TAB_INDEX_FIND){
				new ExitDialog(this).show();
			}else if(viewPager.getCurrentItem() == TAB_INDEX_PLUS){
				if (null != plusFragment) {
					WebView wv = plusFragment.getWebView();
					// For example, after opening a link inside the Plus page, back returns to the
					// previous page, and the exit dialog appears only once history is empty.
					if (null != wv && wv.canGoBack()) {
						wv.goBack();
					}else{
						new ExitDialog(this).show();
					}
				}else{
					new ExitDialog(this).show();
				}
			}else{
				// Reached only when the current item is outside 0 to 2.
				result = super.dispatchKeyEvent(event);
			}
		}else{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	
	private void checkUpgrage(){
		// The 1000 ms delay runs the check after onCreate has returned; the Runnable holds the
		// activity for that time.
		_handler.postDelayed(new Runnable() {
			public void run() {
				DownloadMainLogic upgrageLogic = new DownloadMainLogic(DeerMainActivity.this);
				upgrageLogic.checkUpgrade();
			}
		}, 1000);
	}

}
