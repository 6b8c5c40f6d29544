/*
 * Runs the sign-up screen: it collects a user name, email and password, and keeps the register
 * button enabled only while the agreement checkbox is ticked. It checks for blank fields and then
 * runs JoinAsyncCommand through a ProgressAsyncTask. On success, a second task runs
 * LoginAsyncCommand with the same email and password. The agreement texts open WebViewActivity,
 * and each user action is first reported to a NewAccountNStatListener.
 */
package jp.quatenex.android.common.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.api.JoinAPI;
import jp.quatenex.android.common.login.api.JoinAPIImpl;
import jp.quatenex.android.common.login.api.ServerType;
import jp.quatenex.android.common.login.model.JoinResult;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.android.common.login.util.FromUrlUtil;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.photoalbum.android.R;

public class NewAccountActivity extends BaseLoginActivity {

	/**
	 * Shared by every instance and changed only through setServerType, so a change affects the
	 * link URL built by any later onClickNaverText call.
	 */
	static ServerType serverType = ServerType.REAL;
	
	static final String WEB_RULES_URL = "http://www.portal.example/rules/";
	
	static final String WEB_PRIVACY_URL = "http://www.portal.example/privacy/policy/";
	
	ClearableEditText userNameEdit;
	
	ClearableEditText emailEdit;

	ClearableEditText passwdEdit;
	
	Button registerAccountBtn;

	NewAccountNStatListener nStatListener;
	
	public NewAccountActivity() {
		// Uses the listener registered in BeanContainerImpl, or the no-op NStatNullListener when
		// none is registered, so the handlers below can call nStatListener without a null check.
		this.nStatListener = BeanContainerImpl.instance().getNullableBean(NewAccountNStatListener.class) == null ? new NStatNullListener() :BeanContainerImpl.instance().getNullableBean(NewAccountNStatListener.class);
	}
	
	public static void setServerType(ServerType serverType) {
		NewAccountActivity.serverType = serverType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_new_account);
		
		HeaderHelper.setTitle(this, LanguageUtil.login_register_account);
		
		// Must follow setContentView, because initUI looks up views that exist only once the
		// layout is set.
		initUI();
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		
		userNameEdit = (ClearableEditText)findViewById(R.id.user_name_edit);
		emailEdit = (ClearableEditText)findViewById(R.id.email_edit);
		passwdEdit = (ClearableEditText)findViewById(R.id.passwd_edit);	
		registerAccountBtn = (Button)findViewById(R.id.register_account_btn);

		// Each field starts empty and gets its label from LanguageUtil, so the screen text follows
		// the app language rather than resource strings.
		userNameEdit.setText("");
		userNameEdit.setLabel(LanguageUtil.login_user_name);
		emailEdit.setText("");
		emailEdit.setLabel(LanguageUtil.login_email_address);
		passwdEdit.setText("");
		passwdEdit.setLabel(LanguageUtil.login_password);
		
		registerAccountBtn.setText(LanguageUtil.login_register_account);
		
		initCheckBoxUI();
	}
	
	/**
	 * Picks the checkbox layout for the current language and falls back to the English one for any
	 * language not listed. It inflates that layout into agree_check_layout and then fills in the
	 * sentence fragments. If the container is missing from the layout, nothing is inflated or
	 * filled.
	 */
	public void initCheckBoxUI() {
		
		LinearLayout linear = (LinearLayout)findViewById(R.id.agree_check_layout);
		if (linear != null) {
			int layoutId = 0;
			switch (LanguageUtil.getLanguage()) {
			case ja:
				layoutId = R.layout.login_new_account_chk_ja;
				break;
				
			case en:
				layoutId = R.layout.login_new_account_chk_en;
				break;
				
			case ko:
				layoutId = R.layout.login_new_account_chk_ko;
				break;
				
			case zh:
				layoutId = R.layout.login_new_account_chk_zh;
				break;

			default:
				layoutId = R.layout.login_new_account_chk_en;
				break;
			}
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// Passing linear as the parent attaches the inflated views to it, which is what lets
			// the setTextView calls below find them through linear.
			vi.inflate(layoutId, linear);

			setTextView(linear, R.id.login_chk_text_naver_is, LanguageUtil.login_chk_naver);
			setTextView(linear, R.id.login_chk_text_of, LanguageUtil.login_chk_of);
			setTextView(linear, R.id.login_chk_text_rules, LanguageUtil.login_chk_rules);
			setTextView(linear, R.id.login_chk_text_and, LanguageUtil.login_chk_and);
			setTextView(linear, R.id.login_chk_text_privacy, LanguageUtil.login_chk_privacy);
			setTextView(linear, R.id.login_chk_text_at, LanguageUtil.login_chk_at);
			setTextView(linear, R.id.login_chk_text_agree, LanguageUtil.login_chk_agree);
		}
	}
	
	/**
	 * Looks the id up under v and skips it silently when absent, so a language layout may leave
	 * out some of the fragments.
	 */
	public void setTextView(View v, int resId, String text) {
		TextView tv = (TextView)v.findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}

	public void onClickCheckBox(View v)  {
		if (v instanceof CheckBox) {
			CheckBox checkBox = (CheckBox)v;
			// The button state mirrors the tick. doJoin also checks isEnabled, so unticking blocks
			// the Enter-key path as well as the button.
			registerAccountBtn.setEnabled(checkBox.isChecked());
		}
	}
	
	public void onBackPressed() {
		// Reported before super.onBackPressed, which may finish the activity.
		nStatListener.onBackPressed();
		super.onBackPressed();
	}

	public void onClickRegisterAccountBtn(View v)  {
		nStatListener.onClickRegisterAccountBtn();
		doJoin();
	}

	public void onClickNaverText(View v) {
		nStatListener.onClickNaverText();
		// The path is appended with no separator, so getServer must return a base ending in a
		// slash for the URL to be well formed.
		String webNaverUrl = serverType.getServer()+"m/naverIs";
		WebViewActivity.startActivity(this, webNaverUrl, LanguageUtil.login_chk_naver);
	}

	public void onClickRulesText(View v) {
		nStatListener.onClickRulesText();
		WebViewActivity.startActivity(this, WEB_RULES_URL, LanguageUtil.login_chk_rules);
	}

	public void onClickPrivacyText(View v) {
		nStatListener.onClickPrivacyText();
		WebViewActivity.startActivity(this, WEB_PRIVACY_URL, LanguageUtil.login_chk_privacy);
	}
	
	/**
	 * Gathers one message per blank field via appendErrorWhenEditTextBlank, checking user name,
	 * email and password in that order. An empty result means no check appended anything.
	 */
	private String buildInputErrorMessage() {
		StringBuilder sb = new StringBuilder();
		
		appendErrorWhenEditTextBlank(sb, userNameEdit.getText(), LanguageUtil.login_user_name_needed);
		appendErrorWhenEditTextBlank(sb, emailEdit.getText(), LanguageUtil.login_email_needed);
		appendErrorWhenEditTextBlank(sb, passwdEdit.getText(), LanguageUtil.login_password_needed);

		return sb.toString();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {

		// Enter is handled on key release from any field, and the event is still passed to super
		// afterwards.
		case KeyEvent.KEYCODE_ENTER:
			doJoin();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Stops silently while the agreement is unticked, and stops with a shown message when any
	 * field is blank. Otherwise it hides the keyboard and starts the join task.
	 */
	public void doJoin() {
		if (registerAccountBtn.isEnabled() == false) {
			return;
		}
		
		String errMessage = buildInputErrorMessage();
		if (errMessage.length() > 0)
		{
			setErrorMessage(errMessage.toString());
			return;
		}
		
		hideKeyboard();

		// The values are trimmed before sending, and the constructor order is email, password,
		// user name, not the on-screen order.
		ProgressAsyncTask task = new ProgressAsyncTask(this, new JoinAsyncCommand(this, 
				emailEdit.getText().toString().trim(),
				passwdEdit.getText().toString().trim(),
				userNameEdit.getText().toString().trim()));
		task.setProgressMessage(LanguageUtil.login_progress_register_account);
		task.execute();
	}

	
	/**
	 * Holds the inputs for one join attempt. executeExceptionSafely stores joinResult, and
	 * onFailed reads it, so onFailed depends on the request having completed.
	 */
	class JoinAsyncCommand implements AsyncCommand {
		
		Context context;
		
		JoinResult joinResult;
		
		String email;
		
		String password;
		
		String userName;

		public JoinAsyncCommand(Context context, String email, String password, String userName) {
			this.context = context;
			this.email = email;
			this.password = password;
			this.userName = userName;
		}

		public boolean executeExceptionSafely() {
			JoinAPI joinAPI = new JoinAPIImpl(FromUrlUtil.getFromUrl(context));
			joinResult = joinAPI.doJoin(email, password, userName, false);
			// The result flag from the join response is returned as this command's outcome.
			return joinResult.result;
		}
		
		public void onSucceeded() {

			NewAccountActivity.this.clearErrorMessage();

			// Logs the new account in straight away with the same credentials, under a second
			// progress dialog.
			ProgressAsyncTask task = new ProgressAsyncTask(NewAccountActivity.this, new LoginAsyncCommand(NewAccountActivity.this, email, password));
			task.setProgressMessage(LanguageUtil.login_progress_request_login);
			task.execute();
		}
		
		public void onFailed() {
			StringBuilder sb = new StringBuilder();
			// Server errors are joined in a fixed order: login, nickname, email, password.
			BaseLoginActivity.appendErrorWhenErrorNotBlank(sb, joinResult.loginError);
			BaseLoginActivity.appendErrorWhenErrorNotBlank(sb, joinResult.nicknameError);
			BaseLoginActivity.appendErrorWhenErrorNotBlank(sb, joinResult.emailError);
			BaseLoginActivity.appendErrorWhenErrorNotBlank(sb, joinResult.passwordError);
			
			NewAccountActivity.this.setErrorMessage(sb.toString());		
			// Only the password field is wiped, and only when the server rejected the password.
			// The other fields keep their text so they can be corrected.
			if(StringUtils.isNotBlank(joinResult.passwordError)){
				passwdEdit.setText("");
			}
		}
		
		public void onException(Exception e, String errorMessage) {
			setErrorMessage(errorMessage);
		}
	}
	
	/**
	 * Fallback used when no listener bean is registered; every callback does nothing.
	 */
	public class NStatNullListener implements NewAccountNStatListener {

		@Override
		public void onClickNaverText() {
		}

		@Override
		public void onClickRulesText() {
		}

		@Override
		public void onClickPrivacyText() {
		}

		@Override
		public void onClickRegisterAccountBtn() {
		}

		@Override
		public void onBackPressed() {
		}
		
	}
	
	/**
	 * Each callback is invoked just before the matching action (navigation, join, back) is carried
	 * out.
	 */
	public static interface NewAccountNStatListener {
		
		public void onClickNaverText();
		
		public void onClickRulesText();
		
		public void onClickPrivacyText();

		public void onClickRegisterAccountBtn();

		public void onBackPressed();
	}
}
