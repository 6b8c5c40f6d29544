/*
 * Shared implementation behind the activity base classes: each owner activity creates one instance
 * in onCreate and forwards its lifecycle, back-key, title-bar and progress-dialog calls to it.
 * Creation restores PhotoAlbumUserData, applies the configured theme and sets up display metrics;
 * resume and pause attach this activity to two shared image-downloader listeners and detach it
 * again. Title-bar calls look up the bar in the activity's current views on every call and do
 * nothing when it is absent, and button clicks go to a supplied listener or back to the activity's
 * ITitleBarActivity hooks. Each instance tracks one progress dialog, and a static flag plus a
 * delayed Handler message implement exit-on-second-back for activities flagged as main-tab
 * children.
 */
package jp.quatenex.photoalbum.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.photoalbum.android.common.PhotoAlbumUserData;
import jp.quatenex.photoalbum.android.common.helper.ImageCacheHelper;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.common.util.ActivityUtils;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;
import jp.quatenex.photoalbum.android.settings.theme.NpaTheme;
import jp.quatenex.photoalbum.android.settings.theme.ThemeUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

/**
 * BaseActivity的なクラスに共通的に必要な機能をまとめたコールバッククラス.
 * 隠蔽したいメソッドや、新設するメソッドが増えた場合は、ここに持たせる事で、
 * タイトルバーを持つActivityや、ListActivityでコーディング方法が変る事を
 * 回避し、一律同じ方法で実装を行うことが出来る
 */
public class BaseActivityCallback {
	
	private static final String TAG = "BaseActivity";
	/**
	 * Message code posted to clear isFinishReady 3000 ms after the first back press.
	 */
	private static final int HANDLE_KEY_REFRESH_FINISH_READY = 10;

	/**
	 * Static, so every instance, and thus every activity, shares the flag: a first back press in
	 * one main-tab child arms the exit for the next press in any of them within the window.
	 */
	private static boolean isFinishReady = false; 

	private Activity activity;
	
	private BeanContainer container;
	
	/**
	 * The dialog most recently shown by showProgressDialog, or null after dismissProgressDialog.
	 */
	private ProgressDialog progressDialog;
	
	private boolean isChildOfMainTabActivity = false;

	/**
	 * Created only for main-tab children; processBackPressed uses it only under the same
	 * condition.
	 */
	private Handler handler;

	public BaseActivityCallback(Activity activity, boolean isChildOfMainTabActivity) {
		this.container = BeanContainerImpl.instance(); 
		this.activity = activity;
		this.isChildOfMainTabActivity = isChildOfMainTabActivity;
	}

	/**
	 * Theme初期化処理.
	 * <pre>
	 * Activityのthemeの設定を行う.
	 * </pre>
	 * 
	 * @param activity Activity
	 */
	protected void initActivityTheme(Activity activity) {
    	// The stored theme index is mapped to a style resource by NpaTheme.
    	int themeIndex = ConfigUtil.getSettingsTheme(activity);
    	activity.setTheme(NpaTheme.getStyle(themeIndex));
    }
	
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, String.format("onCreate class(%s)", activity.getClass().getName()));
		// Non-null only when the activity is being recreated; the user data written in
		// onSaveInstanceState is read back before anything else is set up.
		if (savedInstanceState != null) {
			Logger.d(TAG, String.format("onCreate(savedInstanceState) class(%s)", activity.getClass().getName()));
			PhotoAlbumUserData.onRestoreInstanceState(savedInstanceState);
		}
		initHandler();
		initActivityTheme(activity);
		GraphicsUtils.initDisplayMetricsIfNeeded(activity);
	}

	public void onStart() {
		Logger.d(TAG, String.format("onStart class(%s)", activity.getClass().getName()));
		// The version label exists only in some layouts; a null lookup skips the whole block.
		TextView debugVersionText = (TextView)activity.findViewById(R.id.npa_version_temp);
		if (debugVersionText != null) {
			Phase phase = AppConfig.getPhase();
			try {
				// Shown only outside the release phase; in release the view keeps the visibility
				// its layout gave it.
				if (phase != Phase.RELEASE) {
					PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					debugVersionText.setText(packageInfo.versionName);
					debugVersionText.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				debugVersionText.setVisibility(View.GONE);
			}
		}
	}

	public void onRestart() {
		Logger.d(TAG, String.format("onRestart class(%s)", activity.getClass().getName()));
	}

	public void onResume() {
		Logger.d(TAG, String.format("onResume class(%s)", activity.getClass().getName()));
	
		// Two listener beans are fetched, one by name and one by type, and both are given this
		// activity as their current context; onPause undoes this.
		ImageDownloaderListenerImpl bigImageDownloaderListener = container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class);
		bigImageDownloaderListener.setCurrentContext(activity);
		ImageDownloaderListenerImpl smallImageDownloaderListener = container.getBean(ImageDownloaderListenerImpl.class);
		smallImageDownloaderListener.setCurrentContext(activity);
	}

	public void onPause() {
		Logger.d(TAG, String.format("onPause class(%s)", activity.getClass().getName()));
		
		ImageDownloaderListenerImpl bigImageDownloaderListener = container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class);
		// Clearing the context on pause stops the shared listeners from referring to this activity
		// while it is not in front; the next activity's onResume sets them again.
		bigImageDownloaderListener.setCurrentContext(null);
		
		ImageDownloaderListenerImpl smallImageDownloaderListener = container.getBean(ImageDownloaderListenerImpl.class);
		smallImageDownloaderListener.setCurrentContext(null);

		// Runs on every pause, whichever activity is pausing.
		ImageCacheHelper.clearBackgroundImageDownload();
	}

	public void onStop() {
		Logger.d(TAG, String.format("onStop class(%s)", activity.getClass().getName()));
	}

	public void onDestroy() {
		Logger.d(TAG, String.format("onDestroy class(%s)", activity.getClass().getName()));
	}

	public void onSaveInstanceState(Bundle outState) {
		Logger.d(TAG, String.format("onSaveInstanceState class(%s)", activity.getClass().getName()));
		// Pairs with the restore in onCreate.
		PhotoAlbumUserData.onSaveInstanceState(outState);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, String.format("onConfigurationChanged class(%s)", activity.getClass().getName()));
	}

	//////////////////////////////////////////
	// タイトルバーサポート
	//////////////////////////////////////////
	
	public void setTitleBar(int titleTextId, int leftButtonId, int rightButtonId) {
		// Checked once here, and again by each setter it calls.
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.npa_titlebar_layout);
		if(layout != null) {
			setTitleText(titleTextId);
			setTitleLeftButton(leftButtonId);
			setTitleRightButton(rightButtonId);
		}
	}
	  
	/**
	 * タイトルバーのタイトル文字列をセットします.
	 * @param titleTextId 表示させるタイトル文字列のresourceId
	 */
	public void setTitleText(int titleTextId) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.npa_titlebar_layout);
		if(layout != null) {
			TextView titleTextView = (TextView) layout.findViewById(R.id.npa_title_text);
			// Ids of 0 or below leave the current title unchanged.
			if (titleTextId > 0 && titleTextView != null) {
				titleTextView.setText(titleTextId);
			}
		}
	}
	
	public void setTitleText(CharSequence titleText) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.npa_titlebar_layout);
		if(layout != null) {
			TextView titleTextView = (TextView) layout.findViewById(R.id.npa_title_text);
			if (titleText != null && titleTextView != null) {
				titleTextView.setText(titleText);
			}
		}
	}

	/**
	 * タイトルバーの右ボタンをセットします. 
	 * 右ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい右ボタンのresourceId
	 */
	public void setTitleRightButton(int resId) {
		// A null listener makes clicks fall back to onClickRightTitleButton.
		setTitleRightButton(resId, null);
	}
	
	/**
	 * タイトルバーの右ボタンをセットします.
	 * 右ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットする右ボタンのresourceId
	 * @param listener セットするリスナー
	 */
	public void setTitleRightButton(int resId, final View.OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.npa_titlebar_layout);
		if(layout == null) {
			return;
		}
		ImageButton rightButton = (ImageButton) layout.findViewById(R.id.npa_title_right_button);
		// Ids above 0 show the button; 0 or below make it INVISIBLE, which, unlike GONE, keeps its
		// space in the bar.
		if (resId > 0) {
			// The id passes through ThemeUtils.resolveAttributeIfNeeded, and the resulting id is
			// both checked for padding and set as the image.
			int imgResId = ThemeUtils.resolveAttributeIfNeeded(activity, resId);
			setSpecialPaddingIfNeeded(rightButton, imgResId);
			rightButton.setImageResource(imgResId);
			rightButton.setVisibility(View.VISIBLE);
			// Each call installs a new click listener in place of the old one; the supplied
			// listener is captured here and checked for null at click time.
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					} else {
						onClickRightTitleButton(v);
					}
				}
			});
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * タイトルバーの左ボタンをセットします. 
	 * 左ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい左ボタンのresourceId
	 */

	public void setTitleLeftButton(int resId) {
		setTitleLeftButton(resId, null);
	}
	
	/**
	 * タイトルバーの左ボタンをセットします. 
	 * 左ボタンを非表示にしたい場合は、resIdに0を設定してください.
	 * @param resId セットしたい左ボタンのresourceId
	 * @param listener セットするリスナー
	 */
	public void setTitleLeftButton(int resId, final View.OnClickListener listener) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.npa_titlebar_layout);
		if(layout == null) {
			return;
		}
		ImageButton leftButton = (ImageButton) layout.findViewById(R.id.npa_title_left_button);
		// Same rules as setTitleRightButton, using the left button view and
		// onClickLeftTitleButton.
		if (resId > 0) {
			int imgResId = ThemeUtils.resolveAttributeIfNeeded(activity, resId);
			setSpecialPaddingIfNeeded(leftButton, imgResId);
			leftButton.setImageResource(imgResId);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					} else {
						onClickLeftTitleButton(v);
					}
				}
			});
		} else {
			leftButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setSpecialPaddingIfNeeded(View button, int imgResId) {
		if (isLongImage(imgResId)) {
			// Only the left and right padding are replaced with the dimension value; top and
			// bottom stay as they were.
			int specialPadding = activity.getResources().getDimensionPixelSize(R.dimen.npa_common_titlebar_padding_special);
			button.setPadding(specialPadding, button.getPaddingTop(), specialPadding, button.getPaddingBottom());
		}
	}
	
	private boolean isLongImage(int imgResId) {
		// Ten drawables count as long: the save and done images in each of five prefixed variants.
		return imgResId == R.drawable.npa_btn_save || imgResId == R.drawable.npa_btn_done ||
				imgResId == R.drawable.npa_w_btn_save || imgResId == R.drawable.npa_w_btn_done ||
				imgResId == R.drawable.npa_lw_btn_save || imgResId == R.drawable.npa_lw_btn_done ||
				imgResId == R.drawable.npa_p_btn_save || imgResId == R.drawable.npa_p_btn_done ||
				imgResId == R.drawable.npa_s_btn_save || imgResId == R.drawable.npa_s_btn_done;
	}

	public void onClickLeftTitleButton(View v) {
		// An activity that does not implement ITitleBarActivity gets no call for a click on a
		// button set without its own listener.
		if (activity instanceof ITitleBarActivity) {
			ITitleBarActivity titleBarActivity = (ITitleBarActivity)activity;
			titleBarActivity.onClickLeftTitleButton(v);
		}
	}

	public void onClickRightTitleButton(View v) {
		if (activity instanceof ITitleBarActivity) {
			ITitleBarActivity titleBarActivity = (ITitleBarActivity)activity;
			titleBarActivity.onClickRightTitleButton(v);
		}
	}

	//////////////////////////////////////////
	// プログレスダイアログサポート
	//////////////////////////////////////////

	public ProgressDialog showProgressDialog(int text) {
		// Resolves the string resource, then follows the String path.
		String msg = activity.getText(text).toString();
		return showProgressDialog(msg);
	}
	  
	public ProgressDialog showProgressDialog(int text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		String msg = activity.getText(text).toString();
		return showProgressDialog(msg, cancelable, cancelListener);
	}
	  
	public ProgressDialog showProgressDialog(String text) {
		// Defaults: not cancelable and no cancel listener.
		return showProgressDialog(text, false, null);
	}
	  
	public ProgressDialog showProgressDialog(String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Only a dialog that is still showing is dismissed; either way the field is replaced
		// below.
		if (this.progressDialog != null && progressDialog.isShowing()) {
			dismissProgressDialog();
		}
		try {
			// Null title and indeterminate progress; cancelable also decides whether the back key
			// can cancel the dialog.
			this.progressDialog = ProgressDialog.show(activity, null, text, true, cancelable, cancelListener);
		} catch(Exception e) {
		}
		// When show throws, the exception is dropped and the field keeps its earlier value, which
		// is what gets returned; that value is null if a showing dialog was just dismissed.
		return progressDialog;
	}
	 public boolean isNowProgressShowing() {
		 if(progressDialog != null && progressDialog.isShowing()) {
			return true;
		}
		return false;
	}

	public void dismissProgressDialog() {
		// Errors thrown by dismiss are ignored.
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
		// The reference is dropped even when the dialog was not showing.
		progressDialog = null;
	}

	public boolean isActivityForeground() {
		String thisActivityClassName = activity.getClass().getName();
		// Compares by class name, so another instance of the same class on top also counts as
		// foreground; an empty name on either side gives false.
		String topActivityClassName = ActivityUtils.getTopActivityClassName(activity);
		if (!TextUtils.isEmpty(thisActivityClassName) && !TextUtils.isEmpty(topActivityClassName)) {
			return thisActivityClassName.equals(topActivityClassName);
		}
		return false;
	}
	
	//////////////////////////////////////////
	// 「もう一度」で終了させる機能サポート
	//////////////////////////////////////////
	private void initHandler() {
		// Activities that are not main-tab children get no handler; each use of it is guarded by
		// the same flag.
		if (isChildOfMainTabActivity) {
			// Created during onCreate, so the handler is bound to the main thread's looper.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch(msg.what) {
						case HANDLE_KEY_REFRESH_FINISH_READY:
							isFinishReady = false;
							break;
					}
					// Returning false lets Handler.handleMessage run as well; the flag has already
					// been reset above.
					return false;
				}
			});
		}
	}
	
	private boolean processBackPressed() {
		boolean processed = false;
		// First press: the flag is false, so the toast shows, the flag is set, a reset is
		// scheduled 3000 ms later and true is returned. A second press within those 3000 ms finds
		// the flag set, so false is returned and onBackPressed goes on to exit.
		if(!isFinishReady && isChildOfMainTabActivity) {
			Toast.makeText(activity, R.string.npa_finish_toast, Toast.LENGTH_SHORT).show();
			isFinishReady = true;
			// Each armed press schedules its own reset message.
			handler.sendEmptyMessageDelayed(HANDLE_KEY_REFRESH_FINISH_READY, 3000);
			processed = true;
		}
		return processed;
	}
	
	public boolean onBackPressed() {
		if (processBackPressed()) {
			return true;
		}
		// Reached on the second press, or on any press outside a main-tab child.
		if (isChildOfMainTabActivity) {
			//background download stop
			BackgroundImageDownloader downloader = container.getBean(BackgroundImageDownloader.class);
			// Background downloads stop before false is returned, which lets the activity run its
			// default back handling.
			downloader.stop();
		}
		return false;
	}
}
