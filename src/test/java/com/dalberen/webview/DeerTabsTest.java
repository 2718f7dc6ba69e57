/*
 * Checks where the home and find tab entries lead. Every entry opens BaseH5Activity with a
 * relative page path and a back-finish flag. The find tab's health group opens and closes on its
 * parent row and closes again after an entry opens. The personal info entry reads the saved
 * account's uid when clicked, not when the screen was built.
 */
package com.dalberen.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalberen.R;
import com.dalberen.account.AccountEntity;
import com.dalberen.account.AccountKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeerTabsTest {

	private DeerMainActivity main;

	/**
	 * Builds a new main screen on each call and keeps it in main, which assertOpens reads started
	 * activities from.
	 */
	private View tab(int index) {
		main = Robolectric.buildActivity(DeerMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		NonSwipeableViewPager pager = (NonSwipeableViewPager) main.findViewById(R.id.main_viewpager);
		return ((DeerFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/**
	 * The back-finish flag reads as false when the extra is absent, so false rows also pass when
	 * it is not set.
	 */
	private void assertOpens(View tab, int id, String path, boolean backFinish) {
		tab.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BaseH5Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra(BaseH5Activity.REQUEST_LOADING_URL_KEY));
		assertEquals(backFinish, next.getBooleanExtra(BaseH5Activity.RQUEST_BACK_FINISH_KEY, false));
	}

	@Test
	public void homeTilesOpenTheirPages() {
		View home = tab(0);
		// Each row is view id, page path, back-finish flag; only the two news images set the flag.
		Object[][] tiles = { { R.id.main_record_list_layout, "/xiaolu/?/m/home/", false },
				{ R.id.main_reserve_service_layout, "/xiaolu/?/m/main_reserve_service/", false },
				{ R.id.main_doctor_list_layout, "/xiaolu/?/m/main_reserve_doctor_list/", false },
				{ R.id.main_info_left_img, "/xiaolu/?/m/news/parent_category_id-2", true },
				{ R.id.main_info_right_img, "/xiaolu/?/m/news/parent_category_id-9", true } };
		for (Object[] t : tiles) {
			assertOpens(home, (Integer) t[0], (String) t[1], (Boolean) t[2]);
		}
	}

	@Test
	public void findEntriesAndHealthGroup() {
		// The account is saved before the screen is built, so the info entry first opens
		// /people/8123.
		AccountKeeper.saveAccount(RuntimeEnvironment.getApplication(), new AccountEntity("8123", "u-8123", "", "", ""));
		View find = tab(2);
		View group = find.findViewById(R.id.main_find_health_center_layout);
		View parent = find.findViewById(R.id.main_find_pregnant_health_center_parent);
		// The group starts hidden, and each tap on the parent toggles it.
		assertEquals(View.GONE, group.getVisibility());
		parent.performClick();
		assertEquals(View.VISIBLE, group.getVisibility());
		parent.performClick();
		assertEquals(View.GONE, group.getVisibility());
		Object[][] entries = { { R.id.main_find_health_plan, "/health_plan/" },
				{ R.id.main_find_mydoctor, "/mydoctor/" }, { R.id.main_find_my_plus, "/my_plus/status-1" },
				{ R.id.main_find_my_news, "/inbox/" },
				{ R.id.main_find_pregnant_health_center, "/pregnant_health_center/" },
				{ R.id.main_find_baby_health_center, "/baby_health_center/" },
				{ R.id.main_find_diet_medicine_center, "/diet_medicine_center/" },
				{ R.id.main_find_second_diagnosis, "/second_diagnosis/" },
				{ R.id.main_find_my_info_zone, "/people/8123" } };
		for (Object[] e : entries) {
			// Opens the group before every entry, because opening any entry collapses it again.
			parent.performClick();
			assertOpens(find, (Integer) e[0], "/xiaolu/?/m" + e[1], false);
			assertEquals(View.GONE, group.getVisibility());
		}
		// The account changes after the screen exists, and the next click uses uid 9001.
		AccountKeeper.saveAccount(main, new AccountEntity("9001", "u-9001", "", "", ""));
		assertOpens(find, R.id.main_find_my_info_zone, "/xiaolu/?/m/people/9001", false);
	}
}
