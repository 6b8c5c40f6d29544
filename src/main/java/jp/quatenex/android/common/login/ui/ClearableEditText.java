/*
 * A login form field built from a label, an edit box and a clear button inside a container, with
 * its label, initial text and input type taken from XML attributes. Focus drives the look: while
 * the edit box has focus, the button container is shown, the box is narrower and the background
 * changes, and losing focus reverses all three. Tapping the label moves focus into the box and
 * asks for the soft keyboard.
 */
package jp.quatenex.android.common.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.R;

public class ClearableEditText extends LinearLayout implements View.OnClickListener {
	/**
	 * Widths in dp, converted by pixelFromDP. The focused width is 26 dp narrower, which leaves
	 * room for the button container while it is visible.
	 */
	static final int EDITTING_EDIT_WIDTH = 148;
	static final int NORMAL_EDIT_WIDTH = 174;

	private TextView labelView;
	private EditText editView;
	private LinearLayout btnContainer;
	private Button clearBtn;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.login_clearable_edittext, this);
		labelView = (TextView) findViewById(R.id.label);
		editView = (EditText) findViewById(R.id.edit);
		btnContainer = (LinearLayout) findViewById(R.id.btn_container);
		clearBtn = (Button) findViewById(R.id.clear_btn);

		// This must run after the lookups above, because init attaches listeners to editView and
		// clearBtn.
		init();
		labelView.setOnClickListener(this);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
		// attribute 0: label text
		CharSequence str = arr.getString(0);
		if (str != null)
			labelView.setText(str.toString());

		// attribute 1: initial edit text
		str = arr.getString(1);
		if (str != null)
			editView.setText(str.toString());

		// attribute 2: input type name
		str = arr.getString(2);
		// Only these four names change the input type. Any other value keeps whatever the inflated
		// layout set.
		if (str != null) {
			if (str.equals("number"))
				editView.setInputType(InputType.TYPE_CLASS_NUMBER);
			else if (str.equals("textEmailAddress"))
				editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else if (str.equals("textPassword")) {
				editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// This transformation method makes the entered text display as masked characters.
				PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
				editView.setTransformationMethod(passwdtm);
			} else if (str.equals("textPersonName"))
				editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		}
		// Hands the TypedArray back to the system, so it must not be read after this point.
		arr.recycle();
	}

	/**
	 * Handles label taps. Requesting focus also runs the focus listener, so the clear button
	 * appears before the keyboard is asked for.
	 */
	public void onClick(View v) {
		editView.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
	}

	private void init() {
		// Starts in the unfocused state, the same state that onFocus applies when focus is lost.
		editView.setWidth(pixelFromDP(NORMAL_EDIT_WIDTH));

		setBackgroundResource(R.drawable.login_form_single);
		setGravity(Gravity.CENTER);

		editView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				onFocus(hasFocus);
			}
		});

		clearBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int motionEvent = event.getAction();
				if (motionEvent == MotionEvent.ACTION_DOWN) {
					setText("");
				}
				// Returning false leaves the touch unconsumed, so the button still gets its normal
				// press handling. The text is already emptied on touch-down, not on release.
				return false;
			}
		});
	}

	private void onFocus(boolean hasFocus) {
		int visible = View.VISIBLE;
		int width = EDITTING_EDIT_WIDTH;
		int resId = R.drawable.login_form_single_input;
		if (hasFocus == false) {
			visible = View.GONE;
			width = NORMAL_EDIT_WIDTH;
			resId = R.drawable.login_form_single;
		}
		btnContainer.setVisibility(visible);
		editView.setWidth(pixelFromDP(width));
		setBackgroundResource(resId);
	}

	/**
	 * Converts dp to pixels using the screen density and truncates the result. At density 2.0, 174
	 * dp gives 348 px and 148 dp gives 296 px.
	 */
	private int pixelFromDP(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
				.getDisplayMetrics());
	}

	public void setLabel(String labelText) {
		labelView.setText(labelText);
	}

	public void setText(String editText) {
		editView.setText(editText);
	}

	public String getText() {
		return editView.getText().toString();
	}

	/**
	 * Returns the live inner EditText, so changes made through it affect this widget directly.
	 */
	public final EditText getEditControl() {
		return editView;
	}
}
