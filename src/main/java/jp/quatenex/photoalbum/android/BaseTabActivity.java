package jp.quatenex.photoalbum.android;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * 사진사용자용  TabActivity Base 클래스로서 ProgressDialog 처리 타이틀 처리 등
 * 필수적인 기능을 제공한다.
 * 또한 이클래스는 이너부분에서 BaseActivityCallback를 소유하고 있는데 공통사용되는 액티비티기능은 전부 
 * BaseActivityCallback위임된다. 따라서 이 클래스 내용으로만 특정 Activity 사용방법을 알고자 한다면
 * 이클래스를 해석하지 말고, BaseActivityCallback 의 소스를 해석해야 한다.
 * @see jp.quatenex.photoalbum.android.BaseActivityCallback
 */
public class BaseTabActivity extends TabActivity implements ITitleBarActivity{
    /**
     * Null until onCreate; every delegating method dereferences it.
     */
    private BaseActivityCallback callback;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The callback exists only from here on, and every other method uses it.
		// isChildOfMainTabActivity() is read once, so changing what it returns later has no
		// effect.
		callback = new BaseActivityCallback(this, isChildOfMainTabActivity());
		callback.onCreate(savedInstanceState);
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		callback.onStart();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		callback.onRestart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		callback.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Teardown calls the callback before super, the reverse of setup, so callback work runs
		// while the activity is still in its earlier state.
		callback.onPause();
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// Same order as onPause: callback first, then super.
		callback.onStop();
		super.onStop();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Callback first, so it can release what it holds before the activity is destroyed.
		callback.onDestroy();
		super.onDestroy();
	}
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Super runs first, so the callback writes into a Bundle that already holds the
		// framework's state.
		callback.onSaveInstanceState(outState);
	}

	/* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        callback.onConfigurationChanged(newConfig);
    }
    
    /** {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The callback gets the first chance; if it returns true, the back press is consumed and
        // the default finish never runs.
        boolean result = callback.onBackPressed();
        if (!result) {
            super.onBackPressed();
        }
    }
    
    protected boolean isActivityForeground() {
        return callback.isActivityForeground();
    }
    
    /**
     * TabActivity안의 Activity 요소인지 그아닌지 판별한다.
     * @return TabActivity안의 Activity 요소이면 true 반환 아니면 false 반환
     */
	protected boolean isChildOfMainTabActivity() {
		// The base class always reports false; an activity hosted inside a tab overrides this to
		// return true.
		return false;
	}
    
    /* (non-Javadoc)
     * @see jp.quatenex.photoalbum.android.ITitleBarActivity#onClickLeftTitleButton(android.view.View)
     */
    public void onClickLeftTitleButton(View v) {
    }

    /* (non-Javadoc)
     * @see jp.quatenex.photoalbum.android.ITitleBarActivity#onClickRightTitleButton(android.view.View)
     */
    public void onClickRightTitleButton(View v) {
    }
    
    /**
     * custom title에 사용할 resource들을 설정한다.
     * @param layoutId title에 사용될 resource id
     * @param leftButtonStringId title왼쪽 버튼으로 사용될 string 설정
     * @param rightButtonStringId title오른쪽 버튼으로 사용될 string 설정
     */
    protected void setTitleBar(int layoutId, int leftButtonStringId,  int rightButtonStringId) {
        callback.setTitleBar(layoutId, leftButtonStringId, rightButtonStringId);
    }

    /**
     * 페이지의 타이틀을 설정한다.
     * @param stringId title string resource id
     */
    protected void setTitleText(int stringId) {
    	callback.setTitleText(stringId);
    }
    
    /**
     * 페이지의 타이틀을 설정한다.
     * @param title title
     */
    protected void setTitleText(CharSequence title) {
        callback.setTitleText(title);
    }
    
    /**
     * custom title bar의 right button에 대한 text를 설정할 때 사용한다.
     */
    protected void setTitleRightButton(int stringId) {
    	callback.setTitleRightButton(stringId);
    }

    /**
     * custom title bar의 left button에 대한 text를 설정할 때 사용한다.
     */
    protected void setTitleLeftButton(int stringId) {
    	callback.setTitleLeftButton(stringId);
    }
	
	/**
	 * show ProgressDialog.
	 * @param message
	 * @return ProgressDialog
	 */
	protected ProgressDialog showProgressDialog(int message) {
		return callback.showProgressDialog(message);
	}
	
    /**
     * show ProgressDialog.
     * @param resId
     * @param cancelable
     * @param cancel
     * @return ProgressDialog
     */
    protected ProgressDialog showProgressDialog(int resId, boolean cancelable, DialogInterface.OnCancelListener cancel) {
        return callback.showProgressDialog(resId, cancelable, cancel);
    }
    
    /**
     * show ProgressDialog.
     * @param message
     * @return ProgressDialog
     */
    protected ProgressDialog showProgressDialog(String message) {
        return callback.showProgressDialog(message);
    }
    
    /**
     * show ProgressDialog.
     * @param message
     * @param cancelable
     * @param cancel
     * @return ProgressDialog
     */
    protected ProgressDialog showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener cancel) {
        return callback.showProgressDialog(message, cancelable, cancel);
    }
    
    /**
     * check to show ProgressDialog or not.
     * @return true if ProgressDialog is showing 
     */
	protected boolean isNowProgressShowing() {
		return callback.isNowProgressShowing();
	}
	
	/**
	 * dismiss ProgressDialog.
	 */
	protected void dismissProgressDialog() {
		callback.dismissProgressDialog();
	}
}
