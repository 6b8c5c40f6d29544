/*
 * Test screen for the login library. On creation it sets the language, initializes LoginHelperImpl
 * and registers a PersistentLoginInfo as the LoginInfo bean if none exists. Its buttons open
 * LoginActivity, run auto login, log in with fixed test credentials, log out, clear cookies or the
 * stored account, and push the auth cookie's expiry one day ahead. Most actions read the LoginInfo
 * bean from the shared container, so that registration must happen first. A radio group switches
 * the LanguageUtil locale.
 */
package jp.quatenex.android.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.api.JoinAPIImpl;
import jp.quatenex.android.common.login.api.LoginAPIImpl;
import jp.quatenex.android.common.login.api.ServerType;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.manager.LoginManager;
import jp.quatenex.android.common.login.manager.LoginManagerImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.util.LanguageUtil;
import jp.quatenex.photoalbum.android.R;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 로그인 Test Activity 
 */
public class LoginTestActivity extends BaseLoginActivity implements RadioGroup.OnCheckedChangeListener {
	
	static final int LOGIN_REQUEST = 1;
	
	TextView loginResultText;
	
	private RadioGroup	radioGroup;
	
    /**
     * Used only for the account settings URL; setServerType below does not change this field.
     */
    static ServerType serverType = ServerType.REAL;

    BeanContainer container = BeanContainerImpl.instance();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_test);
		LanguageUtil.setLanguage(Locale.getDefault());
		
		// Runs before the LoginInfo registration below.
		LoginHelperImpl.init(this, true);
		
        // persist info 등록
		container.registerBeanIfNotRegistered(LoginInfo.class, new PersistentLoginInfo(this));
		
		loginResultText = (TextView)findViewById(R.id.login_result_text);
		
		initLanguageUI();
		// Called after setContentView so the inherited error views can be found.
		super.initUI();
	}

    /**
     * Applies one server type to the login and join APIs and to both activities' static settings.
     */
    void setServerType(ServerType type) {
        LoginAPIImpl.setServerType(type);
        JoinAPIImpl.setServerType(type);
        LoginActivity.setServerType(type);
        NewAccountActivity.setServerType(type);
    }
	
	public void onClickLoginBtn(View view) {
		startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST);
	}
	
	public void onClickDoAutoLoginBtn(View view) {
		LoginManager loginManager = new LoginManagerImpl(this, 1);
		loginManager.setLoginEventListener(new LoginManager.LoginEventListener() {
			
			@Override
			public void onSucceeded(LoginInfo loginInfo) {
				// Stores the returned info as the LoginInfo bean before displaying it.
				container.registerBean(LoginInfo.class, loginInfo);
				showLoginStatus();
			}
			
			@Override
			public void onException(Exception ex, String message) {
				setLoginResultMessage("auto login exception raised :" + message);
			}
		});
		loginManager.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUEST) {
			if (resultCode == RESULT_OK) {
    			// LoginActivity finished with RESULT_OK, so the bean is reloaded to reflect what
    			// the login saved.
    			LoginInfo loginInfo = container.getBean(LoginInfo.class);
    			loginInfo.load();
				showLoginStatus();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClickLogoutBtn(View view) {
	    doLogout();
	}
	
	private void doLogout() {
	    LoginInfo loginInfo = container.getBean(LoginInfo.class);
	    loginInfo.clear();
        // Logout clears both the login info and the saved password. The clear-cookie button below
        // keeps the password, and the clear-account button clears the whole stored account.
        new PersistentLoginAccount(this).clearPassword();
	    showLoginStatus();
	}
	
	public void onClickClearLoginCookieBtn(View view) {
	    LoginInfo loginInfo = container.getBean(LoginInfo.class);
	    loginInfo.clear();
	    showLoginStatus();
	}
	
	public void onClickClearLoginAccountBtn(View view) {
	    new PersistentLoginAccount(this).clear();
	}
	
    public void onClickShowLoginStatus(View view) {
        showLoginStatus();
    }
	
	void showLoginStatus() {
	    LoginInfo loginInfo = container.getBean(LoginInfo.class);
	    setLoginResultMessage("login status - " + loginInfo);
	}
	
	public void onClickUpdateCookieExpireBtn(View view) {
	    LoginInfo loginInfo = container.getBean(LoginInfo.class);
	    
	    // Only a PersistentLoginInfo whose auth cookie is a BasicClientCookie is changed;
	    // otherwise nothing happens.
	    if (loginInfo instanceof PersistentLoginInfo) {
	        Cookie cookie = ((PersistentLoginInfo)loginInfo).getAuthCookieEntry();
	        
	        if (cookie instanceof BasicClientCookie) {
	            Calendar cal = Calendar.getInstance();
	            // Adding one DATE gives the same time of day tomorrow, and save then persists the
	            // new expiry.
	            cal.add(Calendar.DATE, 1);
	            // 1일 만료로 설정
	            ((BasicClientCookie)cookie).setExpiryDate(cal.getTime());
	            // cookie 정보가 persist 되도록 함
	            ((PersistentLoginInfo)loginInfo).save();
	            showLoginStatus();
	        }
	    }
	}

	/**
	 * Login command that stays on this screen and shows the reloaded LoginInfo instead of
	 * finishing. Failures still use the inherited error handling.
	 */
	class TestLoginAsyncCommand extends LoginAsyncCommand {
		
		public TestLoginAsyncCommand(Context context, String email, String password) {
			super(context, email, password);
		}

		public void onSucceeded() {
			clearErrorMessage();
			LoginInfo loginInfo = container.getBean(LoginInfo.class);
			loginInfo.load();
			showLoginStatus();
		}
	}
	
	/**
	 * 테스트 계정으로 로그인
	 */
	public void onClickDoLoginForTestBtn(View view) {
		// Uses the fixed test account from LoginTestConst.
		ProgressAsyncTask task = new ProgressAsyncTask(this, new TestLoginAsyncCommand(this, LoginTestConst.TEST_USER, LoginTestConst.TEST_PASSWD));
		task.setProgressMessage(LanguageUtil.login_progress_request_login);
		task.execute();
		
		// Called right after execute returns, so it may show the state from before the test login
		// ends; onSucceeded shows it again afterwards.
		showLoginStatus();
        
	}
	
    public void onClickChangeAccountSetting(View view) {
        String webAccountUrl = serverType.getServer() + "m/myInfo";
        WebViewCookieActivity.startActivity(this, webAccountUrl, LanguageUtil.login_account, false);
    }
    
    
    // LoginInfo에서 Persist Cookie를 확인 테스트 위해
    public void onClickLoadCookieInfo(View view) {
        LoginInfo loginInfo = container.getBean(LoginInfo.class);
        
        // Cookie details can only be read from the persistent implementation.
        if(loginInfo instanceof PersistentLoginInfo) { 
            Cookie cookie = ((PersistentLoginInfo)loginInfo).getAuthCookieEntry();
            if(cookie == null){
                loginResultText.setText("No CookieInfo");
            }
            else{
                final String text = "onClickLoadCookieInfo Cookie:" + cookie.toString();
                loginResultText.setText(text);
                
                // the auth cookie value is kept out of the log
                Log.d(Const.TAG, "onClickLoadCookieInfo Cookie loaded");
            }
        } 
        else {
            loginResultText.setText("No LoginInfo");
        }
    }

	
	void setLoginResultMessage(String resultMessage) {
		loginResultText.setText(resultMessage);
	}
	
	
	void initLanguageUI() {
		radioGroup = (RadioGroup)findViewById(R.id.login_radio_group);
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Ids not listed leave the language unchanged.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
		case R.id.login_radio_ja:
			LanguageUtil.setLanguage(new Locale("ja", "JP"));
			break;
		case R.id.login_radio_en:
            LanguageUtil.setLanguage(new Locale("en", "US"));
			break;
		case R.id.login_radio_ko:
            LanguageUtil.setLanguage(new Locale("ko", "KR"));
			break;
		case R.id.login_radio_zh:
            LanguageUtil.setLanguage(new Locale("zh", "CN"));
			break;
		}
	}
}
