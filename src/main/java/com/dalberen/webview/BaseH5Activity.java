/*
 * Hosts a WebView that loads a page from the configured server host and shows a loading or error
 * overlay around it. It also lets the page pick an image for upload. The path to load comes from
 * the launching intent and is appended to DeerConfig.SERVER_HOST. Loading starts only when the
 * network is connected, and the error view's retry click repeats that check. A file input on the
 * page reaches openFileChooser, which stores the pending ValueCallback in mUploadMessage and
 * offers camera or gallery. onActivityResult, or cancelling the chooser dialog, answers that
 * callback and clears it, so a later request can proceed.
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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalberen.R;
import com.dalberen.config.DeerConfig;
import com.dalberen.util.FileUtil;
import com.dalberen.util.LogUtil;
import com.dalberen.util.NetUtil;
import com.dalberen.util.TipsUtil;

import java.io.File;

public class BaseH5Activity extends Activity implements View.OnClickListener {
    private static final String TAG = "BaseH5Activity";
    /**
     * Intent extra holding a path rather than a full URL; initIntent prefixes it with
     * DeerConfig.SERVER_HOST.
     */
    public static final String REQUEST_LOADING_URL_KEY = "loading_url_key";
    /**
     * Used as the path when the intent has no REQUEST_LOADING_URL_KEY extra.
     */
    private final String defaultUrl = "/xiaolu/?/m/";
    /**
     * initIntent overwrites this before any load, so this initial value lasts only until onCreate
     * runs.
     */
    private String url = DeerConfig.SERVER_HOST + defaultUrl;
    /**
     * Intent extra; when true, the title back button finishes the activity even if the WebView
     * could go back. The hardware back key does not read it.
     */
    public static final String RQUEST_BACK_FINISH_KEY = "back_finish_key";
    private boolean isBackFinish = false;
    private TextView titleTxt = null;
    private DeerWebviewInterface _webviewInter;
    private DeerWebViewSetting _setting;
    private DeerWebviewIncludeView _includeView;
    /**
     * Request codes for onActivityResult: 1 for the gallery picker and 2 for the camera capture.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSE_CAMERA_RQUESTCODE = 2;
    /**
     * Output file path and its Uri for a camera capture, set in startCameraActivity and read back
     * in onActivityResult.
     */
    private String _cameraImagePaths = null;
    private Uri _cameraUri = null;
    private WebView _webView;
    /**
     * Pending upload callback from the page. While it is non-null, a selection is in progress and
     * later openFileChooser calls are dropped until it is answered and reset.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onReceivedError and checked when progress reaches 100, so the error overlay replaces
     * the page once the load ends. Each initData call resets it.
     */
    private boolean isError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        // initView runs before initData so that _webView and _includeView exist, and initIntent
        // runs before initData because initWebviewData hands url to DeerWebViewSetting.
        initIntent();
        initView();
        initData();

    }

    private void initIntent() {
        Intent intent = getIntent();
        // The default applies when the key is missing or maps to null. The value is treated as a
        // path, so "/a/b" becomes SERVER_HOST + "/a/b".
        url = intent.getExtras().getString(REQUEST_LOADING_URL_KEY, defaultUrl);
        url = DeerConfig.SERVER_HOST + url;
        isBackFinish = intent.getExtras().getBoolean(RQUEST_BACK_FINISH_KEY, false);
        LogUtil.d(TAG, "url=" + url + ",isHideTitle=" + isBackFinish);
    }

    private void initData() {
        isError = false;
        // When offline the WebView is never set up; a tip and the error overlay appear, and the
        // retry click calls initData again.
        if (NetUtil.isConnected(this)) {
            // -1 is passed through unchanged as the model argument of
            // DeerWebViewSetting.initWebView.
            initWebviewData(-1);
        } else {
            TipsUtil.showTips(this, R.string.deer_net_err);
            showError();
        }

    }

    private void initView() {
        initTitleView();
        _webView = (WebView) findViewById(R.id.deer_webview);
        _webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });// 防止轻易长按弹出菜单
        initError();
    }

    private void initTitleView() {
        findViewById(R.id.deer_title_back).setOnClickListener(this);
        titleTxt = (TextView) findViewById(R.id.deer_title_text);
        titleTxt.setText(R.string.app_name);
    }

    private void initError() {
        View view = findViewById(R.id.deer_main_error_layout);
        _includeView = new DeerWebviewIncludeView(view, "");
        _includeView.setClick(new DeerWebviewIncludeView.ErrorClick() {

            @Override
            public void onClick() {
                // Retry resets isError and repeats the connectivity check before loading again.
                initData();
            }
        });
    }

    private void showLoading() {
        // The null check covers calls made before initError has assigned _includeView.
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
        // The overlay stays up until onProgressChanged reports 100.
        showLoading();
        // Each call creates a new bridge object and settings holder and attaches both clients
        // again, so a retry replaces the previous ones on the same WebView.
        _webviewInter = new DeerWebviewInterface(this);
        _setting = new DeerWebViewSetting(this,_webView,url);
        // Scripts in the page reach DeerWebviewInterface through the global name DeerAndroid.
        _webView.addJavascriptInterface(_webviewInter, "DeerAndroid");
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final progress value changes the views, so whether to show the error is
                // decided once per load and not on each partial update.
                if (newProgress == 100) {
                    hideLoading();
                    if (isError) {
                        _webView.setVisibility(View.GONE);
                        showError();
                    } else {
                        _webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // These overloads are not overrides of the public API. Older WebView versions call
            // them by name for a file input, choosing one by how many arguments they pass.
            // acceptType is logged but does not filter anything; selection always offers images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogUtil.d(TAG, "openFileChooser acceptType=" + acceptType + ",mUploadMessage="
                        + mUploadMessage);
                // A second request that arrives while one is pending is dropped without its
                // callback being answered.
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    selectImg();
                }

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Delegates with an empty accept type.
                openFileChooser(uploadMsg, "");
                LogUtil.d(TAG, "openFileChooser.....");
            }

            // capture is only logged; the chooser list is offered either way.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtil.d(TAG, "openFileChooser acceptType=" + acceptType + ",capture=" + capture);
                openFileChooser(uploadMsg, acceptType);
            }

        });
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.d(TAG, "onLoadResource url = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, the page title replaces the app name in the header.
                titleTxt.setText(view.getTitle());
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
                // The WebView is hidden at once, but the error overlay is only shown from
                // onProgressChanged at 100.
                isError = true;
                _webView.setVisibility(View.GONE);
                // The two named codes only produce log messages; every error code sets isError in
                // the same way.
                switch (errorCode) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        LogUtil.d(TAG,"域名无法解析，请确保网络正常~");
                        break;
                    case WebViewClient.ERROR_CONNECT:
                        LogUtil.d(TAG,"连接服务器错误，请确保网络正常~");
                        break;
                    default:
                        break;
                }
            }
        });
        // model is the value received from initData, currently -1.
        _setting.initWebView(model);
    }

    private void startPhotoActivity() {
        Intent i = new Intent();
        // From KitKat on, ACTION_OPEN_DOCUMENT returns document URIs, which getRealPath resolves
        // through DocumentsContract. Older versions use ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            i.setAction(Intent.ACTION_GET_CONTENT);
        }
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The result comes back in onActivityResult under FILECHOOSER_RESULTCODE.
        startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
    }

    private void startCameraActivity() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String packageName = getPackageName();
        LogUtil.d(TAG, "getExternalStoragePublicDirectory=" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath());
        LogUtil.d(TAG, "getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().getPath());
        // Each capture gets a new name from the current time in milliseconds, giving <external
        // storage>/data/<package>/picture/<millis>.jpg.
        _cameraImagePaths = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + packageName + "/picture/" + System.currentTimeMillis() + ".jpg";
        File file = new File(_cameraImagePaths);
        // Missing parent directories are created so the camera app has a place to write. An
        // existing file with the same name is deleted first.
        if (file.exists() == false) {
            File dirFile = file.getParentFile();
            if (dirFile.exists() == false) {
                dirFile.mkdirs();
            }
        } else {
            file.delete();
        }
        // EXTRA_OUTPUT asks the camera app to write the full image to this file rather than return
        // a thumbnail in the result intent.
        _cameraUri = Uri.fromFile(file);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraUri);
        // With a null title the request still goes through a chooser; the result comes back under
        // FILECHOOSE_CAMERA_RQUESTCODE.
        startActivityForResult(Intent.createChooser(intent, null), FILECHOOSE_CAMERA_RQUESTCODE);
    }

    private void afterCamera() {
        // Registers the captured file in MediaStore by path and JPEG type, so getImageContentUri
        // can find it by path. Failures are only logged.
        try {
            File file = new File(_cameraImagePaths);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    private void selectImg() {
        // Without external storage the pending callback is answered with null at once and cleared,
        // so the page's file input is not left waiting.
        if (!FileUtil.isSDCardReady()) {
            TipsUtil.showTips(this, "请插入手机存储卡再使用此功能");
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
            return;
        }
        // Index order matters: item 0 opens the camera and item 1 the gallery, matching the switch
        // below.
        String[] selectPicType = new String[] {
                "相机", "图库"
        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Dismissing the list with back or an outside touch answers null through
        // DialogOnCancelListener. Choosing an item dismisses without cancelling, so
        // onActivityResult answers instead.
        dialog.setOnCancelListener(new DialogOnCancelListener());
        dialog.setItems(selectPicType, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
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

    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // The null check prevents a second answer when the callback was already answered and
            // cleared.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no callback is pending the result is dropped, and super is not called in that case.
        if (mUploadMessage == null)
            return;
        Uri result = null;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled picker leaves result null, which reaches the page as no file chosen.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            if (result != null) {
                LogUtil.d(TAG, "选择图片 path=" + result.getPath());
                String path = getRealPath(result);
                LogUtil.d(TAG, "BaseH5Activity=path=" + path);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                    }
                    LogUtil.d(TAG, "BaseH5Activity result=" + result);
                }
            } else {
                LogUtil.e(TAG, "选择图片的====null");
            }
            mUploadMessage.onReceiveValue(result);
        } else if (requestCode == FILECHOOSE_CAMERA_RQUESTCODE) {
            if (_cameraUri != null) {
                // A cancelled capture still answers the page, with null.
                if (resultCode == RESULT_OK && _cameraImagePaths != null) {
                    // afterCamera inserts the MediaStore row first, so the lookup below can find
                    // it by path.
                    afterCamera();
                    result = getImageContentUri(this, new File(_cameraImagePaths));
                    File file = new File(_cameraImagePaths);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                    }
                }
            }
            mUploadMessage.onReceiveValue(result);
        } else {
            // Unknown request codes answer null, so the page is not left waiting.
            mUploadMessage.onReceiveValue(null);
        }
        // Cleared on every path, so the next file input can open the chooser again.
        mUploadMessage = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_webView != null) {
            // Loading is stopped before the WebView is destroyed, and hideLoading then clears the
            // overlay.
            _webView.stopLoading();
            _webView.destroy();
        }
        hideLoading();
    }

    /**
     * 转换 content:// uri
     *
     * @param context
     * @param imageFile
     * @return
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri uri = null;
        try {
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                        MediaStore.Images.Media._ID
                    },
                    MediaStore.Images.Media.DATA + "=?",
                    new String[] {
                        filePath
                    }, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    uri = context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return uri;
    }

    /**
     * 根据不同方式选择图片的path
     *
     * @param uri
     * @return
     */
    @SuppressLint("NewApi")
    private String getRealPath(Uri uri) {
        // Up to 4.4 Version
        boolean isKitkat = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isKitkat = true;
        }
        LogUtil.d(TAG, "**********isKitkat =" + isKitkat);
        String filePath = null;
        // Only document URIs on KitKat or later go through the MediaStore _ID lookup; any other
        // URI is resolved by querying its own DATA column.
        if (isKitkat && DocumentsContract.isDocumentUri(this, uri)) {
            LogUtil.d(TAG, "isDocumentUri");
            Cursor cursor = null;
            try {
                String docId = "";
                // A document id such as "image:42" gives "42" as the _ID. An id without a colon
                // leaves docId empty, and the query then matches no row.
                String[] ids = DocumentsContract.getDocumentId(uri).split(":");
                if (ids.length > 1) {
                    docId = ids[1];
                }
                String[] proj = {
                        MediaStore.Images.Media.DATA
                };
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor = getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                proj, sel, new String[] {
                                    docId
                                }, null);
                // When no row matches, filePath stays null, which onActivityResult treats as
                // having no path.
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    filePath = cursor.getString(column_index);
                    LogUtil.d(TAG, "getRealPath==filePath==>" + filePath);
                }

            } catch (Exception ex) {
                // Errors are logged, and the method then returns whatever filePath holds, usually
                // null.
                LogUtil.e(TAG, ex.getMessage() + "");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            filePath = getRealPathFromUri(uri);
        }
        return filePath;
    }

    private String getRealPathFromUri(Uri contentUri) {
        // Defaults to an empty string, not null, when the cursor is null or the query throws.
        String result = "";
        Cursor cursor = null;
        try {
            String[] proObj = {
                MediaStore.Images.Media.DATA
            };
            CursorLoader cursorLoader = new CursorLoader(this, contentUri, proObj, null, null, null);
            // Called directly, loadInBackground runs the query on the current thread.
            cursor = cursorLoader.loadInBackground();
            if (cursor != null) {

                int coloumIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Reads the DATA column of the first row.
                cursor.moveToFirst();
                result = cursor.getString(coloumIndex);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, " getRealPathFromUri result=" + result);
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. With none left it finishes and still passes the
        // event on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(_webView != null && _webView.canGoBack()){
                _webView.goBack();
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Title back button: with history, isBackFinish decides between finishing and going back; with
     * no history it always finishes.
     */
    private void back() {
        if (_webView != null && _webView.canGoBack()) {
            if (isBackFinish) {
                finish();
            } else {
                _webView.goBack();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.deer_title_back:
                back();
                break;

            default:
                break;
        }
    }

}
