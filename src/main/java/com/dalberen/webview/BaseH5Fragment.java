/*
 * Hosts the app's web pages in a WebView and lets those pages pick an image from the camera or the
 * gallery. On first view creation it checks connectivity, then builds a JavaScript bridge and
 * settings and sets up two client callbacks that swap between a loading overlay, an error panel
 * and the page. A file-chooser request from the page is kept in mUploadMessage and opens a
 * camera/gallery dialog. The started activity's result comes back through onActivityResult, which
 * turns it into a file or content URI, answers the page and clears the pending request. Camera
 * captures are also registered in the media store.
 */
package com.dalberen.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalberen.R;
import com.dalberen.config.DeerConfig;
import com.dalberen.util.FileUtil;
import com.dalberen.util.LogUtil;
import com.dalberen.util.NetUtil;
import com.dalberen.util.TipsUtil;

import java.io.File;

public class BaseH5Fragment extends Fragment {

	private static final String LOG_TAG = "BaseH5Fragment";

	private WebView _webView;

	private DeerWebviewInterface _webviewInter;

	private DeerWebViewSetting _setting;

	/**
	 * Read each time initWebviewData runs, so a subclass that sets it before onCreateView gets its
	 * own page loaded.
	 */
	protected String loadUrl = DeerConfig.SERVER_HOST + "/xiaolu/?/m/";

	private View view = null;

	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int FILECHOOSE_CAMERA_RQUESTCODE = 2;
	/**
	 * Non-null means the page is waiting for an image; it is cleared after every answer so the
	 * next chooser request can be accepted.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Set by startCameraActivity and read back in onActivityResult, because the camera result is
	 * matched to the file only through these two fields.
	 */
	private String _cameraImagePaths = null;
	private Uri _cameraUri = null;

	private DeerWebviewIncludeView _includeView;

	/**
	 * Set by onReceivedError, cleared by initData before each load, and read once progress reaches
	 * 100 to choose between the page and the error panel.
	 */
	private boolean isError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public WebView getWebView() {
		return _webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated only once; later calls return the cached view, so the setup and the page load
		// do not repeat when the fragment's view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_deer_webview, container,
					false);

			initView();

			initData();
		}

		return view;
	}

	private void initView() {
		_webView = (WebView) view.findViewById(R.id.deer_webview);

		_webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// never starts.
				return true;
			}

		});

		initError();

	}

	private void initError() {
		View errorView = view.findViewById(R.id.deer_main_error_layout);
		_includeView = new DeerWebviewIncludeView(errorView, "");

		// Retry runs the full initData again, which rechecks connectivity and rebuilds the bridge
		// and both clients.
		_includeView.setClick(new DeerWebviewIncludeView.ErrorClick() {

			@Override
			public void onClick() {
				initData();
			}
		});
	}

	private void initData() {
		// Cleared first so a failure from an earlier attempt does not hide a successful retry.
		isError = false;

		if (NetUtil.isConnected(getActivity())) {
			initWebviewData(-1);

		} else {
			TipsUtil.showTips(getActivity(), R.string.deer_net_err);

			showError();
		}

	}

	private void showLoading() {
		if (_includeView != null) {
			_includeView.showLoading();
		}
	}

	private void hideLoading() {
		if (_includeView != null) {
			_includeView.hide();
		}
	}

	private void showError() {
		if (_includeView != null) {
			_includeView.showError();
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebviewData(int model) {

		LogUtil.d(LOG_TAG, "BaseH5Fragment loadurl=" + loadUrl);
		showLoading();

		// Each call builds a fresh bridge object and settings object; the bridge is exposed to
		// page scripts under the name DeerAndroid.
		_webviewInter = new DeerWebviewInterface(getActivity());
		_setting = new DeerWebViewSetting(getActivity(), _webView, loadUrl);

		_webView.addJavascriptInterface(_webviewInter, "DeerAndroid");

		_webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// The overlay stays up until progress reaches 100, and only then does isError
				// decide what is shown.
				if (newProgress == 100) {
					hideLoading();

					if (isError) {
						_webView.setVisibility(View.GONE);
						showError();
					} else
						_webView.setVisibility(View.VISIBLE);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				LogUtil.d(LOG_TAG, "openFileChooser acceptType=" + acceptType
						+ ",mUploadMessage=" + mUploadMessage);
				// Only the first request is kept until it has been answered and cleared.
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					selectImg();
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
				LogUtil.d(LOG_TAG, "openFileChooser.....");
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				LogUtil.d(LOG_TAG, "openFileChooser acceptType=" + acceptType
						+ ",capture=" + capture);
				openFileChooser(uploadMsg, acceptType);
			}

		});

		_webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				isError = true;
				_webView.setVisibility(View.GONE);

				// Only host lookup and connect errors get a log line; every error code sets isError.
				switch (errorCode) {
				case WebViewClient.ERROR_HOST_LOOKUP: // 域名无法解析
					LogUtil.d(LOG_TAG, "域名无法解析，请确保网络正常~");
					break;
				case WebViewClient.ERROR_CONNECT: // 连接服务器错误
					LogUtil.d(LOG_TAG, "连接服务器错误，请确保网络正常~");
					break;
				}

			}

		});

		_setting.initWebView(model);
	}

	private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			// Answering null releases the waiting page and frees mUploadMessage for the next
			// request.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}

		}

	}

	private void selectImg() {

		// Without storage the page gets null, as on a cancel, so a later request is accepted.
		if (!FileUtil.isSDCardReady()) {
			TipsUtil.showTips(getActivity(), "请插入手机存储卡再使用此功能");
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			return;
		}

		String[] selectPicType = new String[] { "相机", "图库" };

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setOnCancelListener(new DialogOnCancelListener());

		dialog.setItems(selectPicType, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the item index in selectPicType: 0 is the camera and 1 is the gallery.
				switch (which) {
				case 0:
					startCameraActivity();
					break;
				case 1:
					startPhotoActivity();
					break;
				}
			}
		});

		dialog.show();

	}

	private void startPhotoActivity() {
		Intent i = new Intent();
		// KITKAT is the level getRealPath also checks before it reads a document ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 使用新方法
			i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else { // 使用旧方法
			i.setAction(Intent.ACTION_GET_CONTENT);
		}

		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// The chosen image comes back to onActivityResult under FILECHOOSER_RESULTCODE.
		startActivityForResult(Intent.createChooser(i, "选择图片"),
				FILECHOOSER_RESULTCODE);

	}

	private void startCameraActivity() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String packageName = getActivity().getPackageName();

		LogUtil.d(LOG_TAG,
				"getExternalStoragePublicDirectory="
						+ Environment
								.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM).getPath());

		LogUtil.d(
				LOG_TAG,
				"getExternalStorageDirectory="
						+ Environment.getExternalStorageDirectory().getPath());

		// The path is the external storage root plus /data/<package>/picture/<current
		// milliseconds>.jpg, so each capture gets a new name.
		_cameraImagePaths = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/data/"
				+ packageName
				+ "/picture/"
				+ System.currentTimeMillis() + ".jpg";

		File file = new File(_cameraImagePaths);

		// Missing parent folders are created so the camera can write the file; a file that already
		// exists at the path is deleted first.
		if (!file.exists()) {
			File dirFile = file.getParentFile();

			if (!dirFile.exists()) {

				dirFile.mkdirs();

			}
		} else {
			file.delete();
		}

		// The camera writes to this URI through EXTRA_OUTPUT. The result intent is never read for
		// captures.
		_cameraUri = Uri.fromFile(file);

		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraUri);

		startActivityForResult(Intent.createChooser(intent, null),
				FILECHOOSE_CAMERA_RQUESTCODE);

	}

	private void afterCamera() {
		// Registers the captured file in the media store with its path and JPEG type; any failure
		// is only logged.
		try {

			File file = new File(_cameraImagePaths);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no pending request there is nothing to answer, and super is not called on this
		// path.
		if (null == mUploadMessage)
			return;

		if (requestCode == FILECHOOSER_RESULTCODE) {
			// A cancelled pick or a result without data gives null, and the page receives that
			// null.
			Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
					: data.getData();
			if (result != null) {
				LogUtil.d(LOG_TAG, "选择图片 path=" + result.getPath());
				String path = getRealPath(result);
				LogUtil.d(LOG_TAG, "BaseH5Fragment=path=" + path);

				// getRealPathFromUri may return "", and new File("") does not exist, so the
				// original content URI is kept in that case.
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						result = Uri.fromFile(file);
					}

					LogUtil.d(LOG_TAG, "BaseH5Fragment result=" + result);
				}
			} else {
				LogUtil.e(LOG_TAG, "选择图片的====null");
			}

			mUploadMessage.onReceiveValue(result);
		} else if (requestCode == FILECHOOSE_CAMERA_RQUESTCODE) {

			// A cancelled capture delivers null.
			if (_cameraUri != null && resultCode == Activity.RESULT_OK
					&& null != _cameraImagePaths) {
				afterCamera();

				Uri tempResult = getImageContentUri(getActivity(), new File(
						_cameraImagePaths));

				File file = new File(_cameraImagePaths);
				if (file.exists()) {
					tempResult = Uri.fromFile(file);
				}

				mUploadMessage.onReceiveValue(tempResult);
			} else {
				mUploadMessage.onReceiveValue(null);
			}

		} else
			mUploadMessage.onReceiveValue(null);
		// Reached after every branch above, each of which has answered the page once.
		mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Uri getImageContentUri(Context context, File imageFile) {
		Uri result = null;
		try {
			String filePath = imageFile.getAbsolutePath();
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=?",
					new String[] { filePath }, null);

			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				Uri baseUri = Uri.parse("content://media/external/images/media");
				result = Uri.withAppendedPath(baseUri, "" + id);
			} else if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				result = context
						.getContentResolver()
						.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}

		return result;
	}

	/**
	 * 根据Uri获取绝对路径
	 * */
	@SuppressLint("NewApi")
	private String getRealPath(Uri uri) {

		final boolean isKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		LogUtil.d(LOG_TAG, "**********isKitkat =" + isKitkat);

		String result = null;

		if (!isKitkat) {
			result = getRealPathFromUri(uri);
		} else {

			if (isKitkat && DocumentsContract.isDocumentUri(getActivity(), uri)) {
				LogUtil.d(LOG_TAG, "isDocumentUri");

				Cursor cursor = null;
				try {
					String wholeID = DocumentsContract.getDocumentId(uri);
					// For example, a document ID of "image:42" splits to { "image", "42" }, and 42
					// is then looked up as an _ID in the external images table.
					String[] ids = wholeID.split(":");

					String id = "";

					// An ID without a colon leaves id as "", the query matches no row, and null is
					// returned.
					if (ids.length > 1)
						id = ids[1];

					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";
					cursor = getActivity().getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						String filePath = cursor.getString(columnIndex);
						result = filePath;
						LogUtil.d(LOG_TAG, "getRealPath==filePath==>"
								+ filePath);
					}

				} catch (Exception e) {
					LogUtil.e(LOG_TAG, "" + e.getMessage());

				} finally {
					if (cursor != null)
						cursor.close();
				}
			} else {
				result = getRealPathFromUri(uri);
			}
		}

		return result;
	}

	private String getRealPathFromUri(Uri contentUri) {
		// Starts as "", so a null cursor or a failed query returns "" rather than null.
		String result = "";

		Cursor cursor = null;
		try {
			String[] proObj = { MediaStore.Images.Media.DATA };

			CursorLoader cursorLoader = new CursorLoader(getActivity(),
					contentUri, proObj, null, null, null);
			// Called directly, loadInBackground runs the query on the calling thread.
			cursor = cursorLoader.loadInBackground();

			if (cursor != null) {
				int coloumIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				// The result of moveToFirst is ignored; on an empty cursor getString throws, the
				// exception is logged, and result stays "".
				cursor.moveToFirst();
				result = cursor.getString(coloumIndex);
			}
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, e.getMessage());

		} finally {
			if (cursor != null)
				cursor.close();
		}

		LogUtil.d(LOG_TAG, " getRealPathFromUri result=" + result);

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops any page still loading and removes the overlay when the fragment goes away.
		if (_webView != null) {
			_webView.stopLoading();
		}
		hideLoading();

	}

}
