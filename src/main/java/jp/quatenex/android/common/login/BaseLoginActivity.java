/*
 * Base activity for login screens. It spreads a multi-line error message over four error
 * TextViews, hides the soft keyboard and provides helpers that join error lines with newlines.
 * Subclasses must set their layout and call initUI before using any error method.
 * LoginAsyncCommand runs the API login. On success it clears errors and finishes with RESULT_OK;
 * on failure it shows the returned error and empties the password field for password errors.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.photoalbum.android.R;

public class BaseLoginActivity extends Activity {
    
    /**
     * Entries stay null until initUI fills them from the layout.
     */
    TextView errorTextArray[] = new TextView[MAX_ERROR_LINE];

    static final int MAX_ERROR_LINE = 4;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * The layout must contain error_text1 to error_text4, and view i shows message line i+1.
     */
    protected void initUI() {
        errorTextArray[0] = (TextView)findViewById(R.id.error_text1);
        errorTextArray[1] = (TextView)findViewById(R.id.error_text2);
        errorTextArray[2] = (TextView)findViewById(R.id.error_text3);
        errorTextArray[3] = (TextView)findViewById(R.id.error_text4);
    }
    
    
    protected void clearErrorMessage() {
        // Dereferences every element, so initUI must have run first.
        for(TextView errorText : errorTextArray) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }
    
    protected void setErrorMessage(String message) {
    	
    	// Always clears first, so a new message never mixes with an old one.
    	clearErrorMessage();
        
        // A blank message leaves all four views hidden.
        if (StringUtils.isBlank(message)) {
            return;
        }
        
        // Example: "a\nb\nc\nd\ne\nf" puts a, b and c in the first three views and d in the
        // fourth. e and f are then appended to the fourth with no separator, giving "def".
        String[] tokens = message.split("\n");
        
        for(int i = 0; i < tokens.length; i++) {
            if( i < MAX_ERROR_LINE) {
                TextView errorText = errorTextArray[i];
                errorText.setVisibility(View.VISIBLE); //TODO clear 에서 GONE으로 해두었기 때문에 visibility를 조절해야 함
                errorText.setText(tokens[i]);
            } else {
                TextView lastErrorText = errorTextArray[MAX_ERROR_LINE-1];
                lastErrorText.append(tokens[i]);
            }
            
        }
        
    }
    
    /**
     * Hides only when the input method is accepting text and some view has focus, using that
     * view's window token.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // 소프트 키보드가 나타나있는 경우
        View focusedView = getCurrentFocus();
        if (inputManager.isAcceptingText() && focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Example: with an empty builder and blank text, the result is errorStr; a second blank field
     * then gives "first\nsecond". Non-blank text adds nothing.
     */
    public static void appendErrorWhenEditTextBlank(StringBuilder builder, String text, String errorStr) {
        if (StringUtils.isBlank(text)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(errorStr);
        }
    }

    /**
     * Same newline-joining rule, but appends the given text itself when it is not blank.
     */
    public static void appendErrorWhenErrorNotBlank(StringBuilder builder, String text) {
        if (StringUtils.isNotBlank(text)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(text);
        }
    }

    
    /**
     * Inner class, so its callbacks act on the enclosing activity's views, result and lifecycle.
     */
    public class LoginAsyncCommand implements AsyncCommand { 
        String email;
        String password;
        LoginResultInfo loginResult;
        Context context;

        public LoginAsyncCommand(Context context, String email, String password) {
            this.context = context;
            this.email = email;
            this.password = password;
        }

        public boolean executeExceptionSafely() {
            
            // Kept in a field so onFailed can read its message and result code later.
            loginResult = new LoginHelperImpl().doApiLoginAndSaveLogin(context, email, password);
            return loginResult.succeeded();
        }
        public void onSucceeded() {
            clearErrorMessage();
            // Returning RESULT_OK with the starting intent lets the caller's onActivityResult
            // react to the login.
            setResult(RESULT_OK, getIntent());
            finish();
        }
        public void onFailed() {
            setErrorMessage(loginResult.getErrorMessage());
            
            // 비밀번호 틀린 경우 비밀번호 텍스트 삭제
            if(loginResult.getResultCode().equals(LoginResultInfo.ResultCode.PASSWORD_INVALID) 
                    || loginResult.getResultCode().equals(LoginResultInfo.ResultCode.PASSWORD_MISMATCH)) {
                
                // Looked up by id rather than a field, so any subclass layout with passwd_edit
                // works; the step is skipped if the view is absent.
                ClearableEditText passwdEdit = (ClearableEditText)findViewById(R.id.passwd_edit);
                
                if (passwdEdit != null) {
                    passwdEdit.setText("");
                }
            }
            
        }
        public void onException(Exception ex, String message) {
            // Shows the message supplied with the exception instead of a login result.
            setErrorMessage(message);
            
        }

    }
    
    
}
