package com.dalberen.webview;

import android.support.v4.app.Fragment;

/**
 * Common base of the native tabs (home, find).
 */
public class BaseFragment extends Fragment {
}
