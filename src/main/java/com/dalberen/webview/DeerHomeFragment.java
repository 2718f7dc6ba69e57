/*
 * Home tab: a banner image scaled to the screen width plus five tappable areas. Each area opens
 * BaseH5Activity with a full server path and a flag. The view is inflated and wired only once.
 */
package com.dalberen.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberen.R;
import com.dalberen.util.DeviceInfo;
import com.dalberen.util.LogUtil;

public class DeerHomeFragment extends BaseFragment implements View.OnClickListener {

	private final String LOG_TAG = "DeerHomeFragment";
	
	private View view = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cached view means the click listeners and the banner sizing are set up only on the
		// first call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main_tab_home, container,
					false);

			initView();
		}

		return view;
	}

	private void initView() {
		view.findViewById(R.id.main_info_left_img).setOnClickListener(this);
		view.findViewById(R.id.main_info_right_img).setOnClickListener(this);
		view.findViewById(R.id.main_reserve_service_layout).setOnClickListener(
				this);
		view.findViewById(R.id.main_doctor_list_layout).setOnClickListener(
				this);
		view.findViewById(R.id.main_record_list_layout).setOnClickListener(
				this);

		view.findViewById(R.id.deer_title_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.deer_title_text))
				.setText(R.string.app_name);
		
		setTopImg();
	}

	private void setTopImg() {
		ImageView topImg = (ImageView) view.findViewById(R.id.main_tab_top_img);
		int width = DeviceInfo.getScreenWidth(getActivity());
		// Height keeps a 1.55:1 ratio, truncated; for example a width of 1080 gives 1080 / 1.55 =
		// 696.77, which becomes 696.
		int height = (int) (width / 1.55);
		
		LogUtil.d(LOG_TAG, "width="+width+",height="+height);
		
		ViewGroup.LayoutParams params = topImg.getLayoutParams();
		params.width = width;
		params.height = height;
		
		topImg.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.main_record_list_layout:
			// Unlike the find tab, these paths already include the /xiaolu/?/m prefix and are
			// passed on unchanged.
			startRecordListActivity("/xiaolu/?/m/home/", false);

			break;
		case R.id.main_reserve_service_layout:
			startRecordListActivity("/xiaolu/?/m/main_reserve_service/", false);
			break;
		case R.id.main_doctor_list_layout:
			startRecordListActivity("/xiaolu/?/m/main_reserve_doctor_list/", false);
			break;
		case R.id.main_info_left_img:
			startRecordListActivity("/xiaolu/?/m/news/parent_category_id-2", true);
			break;
		case R.id.main_info_right_img:
			startRecordListActivity("/xiaolu/?/m/news/parent_category_id-9", true);
			break;
		}
	}

	private void startRecordListActivity(String url, boolean isHideTitle) {

		Intent intent = new Intent(getActivity(), BaseH5Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString(BaseH5Activity.REQUEST_LOADING_URL_KEY, url);
		// The flag stored under RQUEST_BACK_FINISH_KEY is true only for the two news images and
		// false for the three layout entries.
		bundle.putBoolean(BaseH5Activity.RQUEST_BACK_FINISH_KEY, isHideTitle);

		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
}
