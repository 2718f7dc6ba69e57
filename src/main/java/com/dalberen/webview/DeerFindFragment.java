/*
 * Find tab: a list of entries that each open BaseH5Activity on a path under /xiaolu/?/m. One entry
 * expands or collapses a health-centre sub-list and flips its arrow icon. Another entry opens the
 * logged-in user's info page, and a share button calls ShareSdk. The view is inflated once, and
 * the uid is read at that time.
 */
package com.dalberen.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberen.R;
import com.dalberen.account.login.LoginSystem;
import com.dalberen.sdk.ShareSdk;
import com.dalberen.util.LogUtil;

public class DeerFindFragment extends BaseFragment implements View.OnClickListener {

	private final String LOG_TAG = "DeerFindFragment";

	private View view = null;

	/**
	 * The logged-in user's uid, read again when the info zone is tapped; "" when logged out, and
	 * the info-zone link becomes "/people/".
	 */
	String uid = "";

	private LinearLayout healthLayout = null;
	private TextView healthCenterTextView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is cached, so initView and the login lookup run only on the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main_tab_find, container,
					false);

			initView();

			LoginSystem loginSystem = new LoginSystem(getActivity());
			boolean isLogon = loginSystem.isLogon();
			if (isLogon) {
				uid = loginSystem.getAccount().getUid();
				LogUtil.d(LOG_TAG, "已经登录 uid=" + uid);
			}
		}

		return view;
	}

	private void initView() {
		view.findViewById(R.id.deer_title_back).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.deer_title_text))
				.setText(R.string.app_name);

		healthCenterTextView = (TextView) view
				.findViewById(R.id.main_find_pregnant_health_center_parent);

		view.findViewById(R.id.main_find_health_plan).setOnClickListener(this);
		view.findViewById(R.id.main_find_mydoctor).setOnClickListener(this);
		view.findViewById(R.id.main_find_my_plus).setOnClickListener(this);
		view.findViewById(R.id.main_find_my_news).setOnClickListener(this);
		healthCenterTextView.setOnClickListener(this);
		view.findViewById(R.id.main_find_baby_health_center).setOnClickListener(
				this);
		view.findViewById(R.id.main_find_pregnant_health_center)
				.setOnClickListener(this);
		view.findViewById(R.id.main_find_diet_medicine_center)
				.setOnClickListener(this);
		view.findViewById(R.id.main_find_second_diagnosis).setOnClickListener(
				this);
		view.findViewById(R.id.main_find_my_info_zone).setOnClickListener(this);

		healthLayout = (LinearLayout) view
				.findViewById(R.id.main_find_health_center_layout);

		view.findViewById(R.id.main_find_share_btn).setOnClickListener(this);
	}

	/**
	 * Shows the sub-list without checking its state, while hideHealthLayout acts only when the
	 * list is visible. That way the right arrow is set back only when the list really collapses.
	 */
	private void showHealthLayout() {
		healthLayout.setVisibility(View.VISIBLE);
		healthCenterTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_down_arrow, 0);
	}

	private void hideHealthLayout() {
		if (healthLayout.getVisibility() == View.VISIBLE) {
			healthLayout.setVisibility(View.GONE);
			healthCenterTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_right_arrow, 0);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_find_health_plan:
			startRecordListActivity("/health_plan/");
			break;
		case R.id.main_find_mydoctor:
			startRecordListActivity("/mydoctor/");
			break;
		case R.id.main_find_my_plus:
			startRecordListActivity("/my_plus/status-1");
			break;
		case R.id.main_find_my_news:
			startRecordListActivity("/inbox/");
			break;
		case R.id.main_find_pregnant_health_center_parent:
			// Tapping the health-centre title toggles the sub-list and its arrow icon.
			if (healthLayout.getVisibility() == View.VISIBLE)
				hideHealthLayout();
			else {
				showHealthLayout();
			}

			break;
		case R.id.main_find_pregnant_health_center:
			startRecordListActivity("/pregnant_health_center/");
			break;
		case R.id.main_find_baby_health_center:
			startRecordListActivity("/baby_health_center/");
			break;
		case R.id.main_find_diet_medicine_center:
			startRecordListActivity("/diet_medicine_center/");
			break;
		case R.id.main_find_second_diagnosis:
			startRecordListActivity("/second_diagnosis/");
			break;
		case R.id.main_find_my_info_zone:
			LoginSystem loginSystem = new LoginSystem(getActivity());
			uid = loginSystem.isLogon() ? loginSystem.getAccount().getUid() : "";
			startRecordListActivity("/people/" + uid);
			break;
		case R.id.main_find_share_btn:

			// Sharing is skipped when the fragment is detached or its activity is closing.
			if (null != getActivity() && !getActivity().isFinishing()) {
				ShareSdk shareSdk = new ShareSdk(getActivity());

				shareSdk.share();
			}
			break;

		}

	}

	private void startRecordListActivity(String url) {

		// Collapses the sub-list before leaving, so it is shut when the user returns to the tab.
		hideHealthLayout();

		if (null != getActivity() && !getActivity().isFinishing()) {

			Intent intent = new Intent(getActivity(), BaseH5Activity.class);
			Bundle bundle = new Bundle();
			// The path is appended to the /xiaolu/?/m prefix; for example "/inbox/" becomes
			// "/xiaolu/?/m/inbox/".
			bundle.putString(BaseH5Activity.REQUEST_LOADING_URL_KEY, "/xiaolu/?/m" + url);

			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}

	}

}
