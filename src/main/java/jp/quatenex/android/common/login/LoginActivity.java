/*
 * Login screen on top of BaseLoginActivity. It restores the saved email, checks that email and
 * password are filled, and runs LoginAsyncCommand through a ProgressAsyncTask, which finishes the
 * screen with RESULT_OK on success. It also opens account registration, passing a successful
 * registration back to its own caller, and a password reminder web page built from the static
 * server type. Clicks are reported to a LoginNStatListener from the bean container, or to a no-op
 * listener when none is registered.
 */
package jp.quatenex.android.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.api.ServerType;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.android.common.login.util.FromUrlUtil;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.photoalbum.android.R;

/**
 * 로그인 메인 Activity 
 */
public class LoginActivity extends BaseLoginActivity {

	public static final String PARAM_ERROR_MESSAGE = "errorMessage";
	
	public static final int REGISTER_ACCOUNT_REQUEST = 1;

	ClearableEditText emailEdit;
	ClearableEditText passwdEdit;
	PersistentLoginAccount loginAccount;
	
    /**
     * Falls back to the do-nothing NStatNullListener, so the listener calls below never need a
     * null check.
     */
    LoginNStatListener nStatListener = BeanContainerImpl.instance().getNullableBean(LoginNStatListener.class) == null
            ? new NStatNullListener() : BeanContainerImpl.instance().getNullableBean(LoginNStatListener.class);

    TextView errorText;

    /**
     * Static, so setServerType changes the server for every instance and all later reminder URLs.
     */
    static ServerType serverType = ServerType.REAL;
    
    static public void setServerType(ServerType serverType) {
		LoginActivity.serverType = serverType;
	}
    
    static public interface LoginNStatListener {
        public void onClickLoginBtn();
        
        public void onClickNewAccountBtn();
        
        public void onBackPressed();
        
        public void onClickForgotPasswordText();
    }
    
    static public void startActivity(Context context, String errorMessage) {
        Intent intent = new Intent(context,LoginActivity.class);
        // The message is read back in onCreate and shown through setErrorMessage.
        intent.putExtra(PARAM_ERROR_MESSAGE, errorMessage);
        context.startActivity(intent);
    }
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		
		HeaderHelper.setTitle(this, LanguageUtil.login);
		
		// The account is loaded before initUI because initUI reads its saved email.
		loginAccount = new PersistentLoginAccount(this);
		loginAccount.load();
		
		initUI();
		
		String errorMessage = getIntent().getStringExtra(PARAM_ERROR_MESSAGE);
		// Shows an error passed in by whoever started this screen.
		setErrorMessage(errorMessage);
	}

    @Override
    protected void initUI() {
        // super.initUI binds the four error views used by setErrorMessage.
        super.initUI();
        emailEdit = (ClearableEditText)findViewById(R.id.email_edit);
        passwdEdit = (ClearableEditText)findViewById(R.id.passwd_edit);
        
        emailEdit.setText(loginAccount.email);
        emailEdit.setLabel(LanguageUtil.login_email_address);
        
        // The password is never restored; only the email is prefilled.
        passwdEdit.setText("");
        passwdEdit.setLabel(LanguageUtil.login_password);
      
        // With a remembered email, focus goes straight to the password field.
        if (StringUtils.isNotBlank(loginAccount.email)) {
            passwdEdit.requestFocus();
        }
        
        ((TextView)findViewById(R.id.login_forgot_passwd)).setText(LanguageUtil.login_forgot_password);
        ((Button)findViewById(R.id.login_login_btn)).setText(LanguageUtil.login_button);
        ((Button)findViewById(R.id.login_new_account_btn)).setText(LanguageUtil.login_new_account);
        ((TextView)findViewById(R.id.login_naver_account_needed)).setText(LanguageUtil.login_naver_account_needed);
        ((TextView)findViewById(R.id.login_naver_corporation)).setText(LanguageUtil.login_naver_corporation);
    }
    
    public void onBackPressed() {
        nStatListener.onBackPressed();
        super.onBackPressed();
    }
    
	public void onClickLoginBtn(View view) {
	    nStatListener.onClickLoginBtn();
	    doLogin();
	}
	
	// 엔터를 눌렀을때 로그인하도록 함
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Enter logs in without notifying the listener, and the key event is still passed on to
	    // super.
	    if(keyCode == KeyEvent.KEYCODE_ENTER) {
	        doLogin();
	    }
		return super.onKeyUp(keyCode, event);
	}
	
	private String buildInputErrorMessage() {
		
		StringBuilder builder = new StringBuilder();
        
		
        // Both blank gives one combined message. Otherwise at most one field is blank, so, for
        // example, a filled email with a blank password yields only login_password_needed, and two
        // filled fields yield an empty string.
        if (StringUtils.isBlank(emailEdit.getText()) && StringUtils.isBlank(passwdEdit.getText())) {
            builder.append(LanguageUtil.login_email_and_password_blank);
        }
        else {
            appendErrorWhenEditTextBlank(builder, passwdEdit.getText(), LanguageUtil.login_password_needed);
            appendErrorWhenEditTextBlank(builder, emailEdit.getText(), LanguageUtil.login_email_needed);
        }
		
		return builder.toString();
	}
	
	public void doLogin() {
		String errMessage = buildInputErrorMessage();
		
		// An empty string means both fields were filled.
		if (errMessage.length() > 0) {
			setErrorMessage(errMessage.toString());
		}
		else {
			hideKeyboard();
			
			// Both values are trimmed before being passed to the login command.
			ProgressAsyncTask task = new ProgressAsyncTask(this, new LoginAsyncCommand(this, emailEdit.getText().toString().trim(), passwdEdit.getText().toString().trim()));
			task.setProgressMessage(LanguageUtil.login_progress_request_login);
			task.execute();
		}
	}
	
	public void onClickNewAccountBtn(View view) {
        nStatListener.onClickNewAccountBtn();
		startActivityForResult(new Intent(this, NewAccountActivity.class), REGISTER_ACCOUNT_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REGISTER_ACCOUNT_REQUEST) {
			if (resultCode == RESULT_OK) {
				// A successful registration also closes this screen with RESULT_OK for this
				// screen's own caller.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClickForgotPasswordText(View view) {
        nStatListener.onClickForgotPasswordText();
		// The fromUrl value is appended as a query parameter as returned, with no encoding done
		// here.
		String webAccountForgotPasswdUrl = serverType.getServer() + "m/reminder";
		WebViewActivity.startActivity(this, String.format("%s?fromUrl=%s", webAccountForgotPasswdUrl, FromUrlUtil.getFromUrl(this)), LanguageUtil.login_reset_password);
	}
	
	/**
	 * Default listener whose methods all do nothing.
	 */
	public class NStatNullListener implements LoginNStatListener {
        @Override
        public void onClickLoginBtn() {
        }

        @Override
        public void onClickNewAccountBtn() {
        }

        @Override
        public void onClickForgotPasswordText() {
        }

        @Override
        public void onBackPressed() {
        }
	}
	
}
