/*
 * Text field that reports the Back key to a listener, seen before the input method handles it.
 * onKeyPreIme receives keys ahead of the soft keyboard and, when Back is released, calls the
 * listener set through setOnEditTextImeBackListener.
 */
package jp.quatenex.photoalbum.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import jp.quatenex.photoalbum.android.common.log.Logger;

public class EditTextImeBack extends EditText {

    private static final String TAG = "EditTextImeBack";
    
	private EditTextImeBackListener mOnImeBack;

	public EditTextImeBack(Context context) {
		super(context);
	}

	public EditTextImeBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextImeBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyPreIme()");
        // The default handling runs first and its result is returned unchanged, so the keyboard
        // still closes as usual and the listener only observes.
        boolean result = super.onKeyPreIme(keyCode, event);
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	            && event.getAction() == KeyEvent.ACTION_UP) {
            Logger.d(TAG, "onKeyPreIme() KEYCODE_BACK");
	    	// Only the key-up of Back triggers this, so one press gives one call. With no listener
	    	// set, nothing happens.
	    	if(mOnImeBack != null)
	        	mOnImeBack.onImeBack(this);
	    }
		return result;
	}
	
	@Override
    public boolean onCheckIsTextEditor() {
        return super.onCheckIsTextEditor();
    }
	
	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

	public interface EditTextImeBackListener {
		public abstract void onImeBack(EditTextImeBack ctrl);
	}
}
