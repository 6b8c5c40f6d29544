/*
 * Lets the user edit a profile status message of up to 90 counted bytes and send it to the server.
 * onCreate builds the views through initUI, which attaches this activity as the text watcher, so
 * every later setText (from the "description" extra, a restored bundle or a fetched profile) runs
 * onTextChanged and afterTextChanged. Those callbacks trim over-long input, post the "n/90"
 * counter through mHandler and refresh the save button. The save button and the save menu item
 * both call saveData, which sends a "PROFILE_UPDATE" request. onRequestComplete then stores the
 * trimmed message through ConfigUtil and finishes, while onRequestFailed shows the server message
 * and dismisses the progress dialog.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiClient;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.api.parser.common.CommonParserImpl;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.User;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.request.UserProfileUpdateRequest;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

/**
 *
 * 프로파일 설명 페이지
 */

public class SettingsProfileEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener ,AsyncTaskRequestListener {
	/**
	 * Counter label; its text is built as "<count>/90" by mHandler, and it is also saved and
	 * restored across recreation.
	 */
	TextView memoTextCount = null;
	EditText memoTextView = null;
	Button   messageSave =null;
	String userHash = "";
	User userInfo = null;
	/**
	 * Picture path sent with every profile update; it starts from the "imagePath" extra or "", and
	 * setProfile replaces it.
	 */
	String imagePath = "";// 이미지 Path
	/**
	 * Message passed in through the "description" extra; never null, because an extra rejected by
	 * StringUtils.isNotNull becomes "".
	 */
	String description = "";
	private static final int MSG_UPDATE_TEXT_COUNT = 0;

	private PhotoAlbumApiClient settingsTask;
	PhotoAlbumApiClient userProfileTask;

 	/**
 	 * Counter updates arrive here as messages instead of being set directly in onTextChanged, so
 	 * the label changes only after the current text-change callback, including any trimming by
 	 * messageProfileCheck, has returned.
 	 */
 	private Handler mHandler = new Handler() {     	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TEXT_COUNT:
				String count = msg.obj +"/90";
				memoTextCount.setText(count);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_settings_profile_edit_activity);

		// Must run before the intent text is applied: it registers the text watcher and disables
		// the save button for the still-empty field, and the later setText re-enables the button
		// through afterTextChanged.
		initUI();// 화면 셋팅( 동작 X )

		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
		}

		LoginInfo loginInfo = container.getBean(LoginInfo.class);
		userHash = loginInfo.getUserHash();
		
		final Intent intent = getIntent();

		imagePath = StringUtils.isNotNull( intent.getStringExtra("imagePath")) ? intent.getStringExtra("imagePath") : "";
		description = StringUtils.isNotNull( intent.getStringExtra("description") ) ?  intent.getStringExtra("description") : "" ;

		// The null check cannot fail here; an empty message shows the hint instead of text.
		if( description != null && description.length() == 0 ){
			memoTextView.setHint( getResources().getString( R.string.npa_settings_status_add_message ) );
		}else{
			memoTextView.setText( description );
		}	

		memoTextView.requestFocus();
		showSIP();

		// Consuming the Enter key keeps key presses from putting line breaks into the message;
		// pasted text can still contain them, so newlines are stripped again in onRequestComplete
		// and setProfile.
		memoTextView.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {					
					return true;
				}
				else {
					return false;
				}
			}
		});
		
        // Runs after the intent text was set, so a saved draft and its counter override the
        // "description" extra when the activity is recreated.
        if(savedInstanceState != null)
           {
            loadDataFromBundle( savedInstanceState );
            
           } 

	}
	
    private void loadDataFromBundle(Bundle bundle) {
        memoTextView.setText( bundle.getString("memoText") );
        memoTextCount.setText( bundle.getString("memoCount") );
       
    }
	/**
	 * Saves the draft text and the counter label exactly as shown, for loadDataFromBundle to read
	 * back.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	       super.onSaveInstanceState(outState);
	       outState.putString( "memoText", memoTextView.getText().toString() );
	       outState.putString( "memoCount", memoTextCount.getText().toString() );
	       
	         }
	public void initUI(){
		setTitleText( R.string.npa_settings_status_message );

		memoTextCount = (TextView)findViewById(R.id.npa_settings_messag_count);
		memoTextView  = (EditText)findViewById(R.id.memoEditText);
		 messageSave  = (Button )findViewById(R.id.message_save);
		 		 

		// The field is still empty at this point, so the cursor goes to position 0.
		memoTextView.requestFocus();		
		memoTextView.setSelection(memoTextView.getText().length());	
		memoTextView.addTextChangedListener(this);
		
		messageSave.setOnClickListener(this);

		showSIP();
		saveButtonCheck();
	}

	protected void onStart() {
		super.onStart();		
	}

	@Override
	protected void onPause() {
		super.onPause();		
		hidSIP();
	}

	/**
	 * 파괴자
	 */
	protected void onDestroy() {
		super.onDestroy();
		hidSIP();
		finish();
	}

	/**
	 * 새 앨범 작성화면의 메뉴 작성.     옵션 메뉴가 표시를 누를 때
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.npa_myalbum_new_album_menu, menu);
		return true;
	}

	/**
	 * When StringUtils.isNotNull rejects the current text, returning false keeps the options menu
	 * from being shown, so the save item cannot be reached without a message.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (!StringUtils.isNotNull(memoTextView.getText().toString())) {
			return false;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 메뉴를 선택했을 때의 이벤트 처리  특히 보존 버튼을 누르면 처리합니다.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// The save item follows the same path as the save button (keyboard hidden, progress
		// dialog, saveData) but logs "hmessagesave" instead of "messagesave"; every other item is
		// also reported as handled.
		switch (item.getItemId()) {
		case R.id.save://보존 버튼		
			hidSIP();
			showProgressDialog(R.string.npa_loading_saving);			
			saveData();			
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "hmessagesave"));
			break;
		}
		return true;
	}


	private void showSIP() {

		if (getWindow() != null) {
			// SOFT_INPUT_STATE_ALWAYS_VISIBLE keeps the keyboard up whenever the window gains
			// focus, and toggleSoftInput forces it open right now.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		InputMethodManager inputMethodMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}
	//afterTextChanged
	public void afterTextChanged(Editable s) {

		if (MyAlbumUtils.isContainEmojiChar(s.toString(), true, memoTextView)) {
			UIUtils.showDismissableAlertDialog(this, R.string.alert_included_emoji);
		}	
		
		// Puts the hint back whenever the text becomes empty.
		if (!StringUtils.isNotNull( s.toString() ) ){
			memoTextView.setHint( getResources().getString( R.string.npa_settings_status_add_message ) );
		}

		// Keeps the button in step with the text on every edit, including programmatic setText
		// calls.
		if (messageSave != null ){
			saveButtonCheck();
		}
	}


	// Listener
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	
	}

	/*
	onTextChanged( CharSequence s, int start, int before, int count )
	s : 현재 컨트롤 안에 있는 변경 후 문자열
	start : TextView 안에서 개정에 의해 변경된 text 의 시작 위치
	before : 개정에 의해 변경됐던 text 의 길이
	count : 개정에 의해 변경된 text 의 길이
	1한글 = UTF8 3byte = UTF16 2byte
	*/
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Trims an insertion that pushes the byte count past 90 before the counter is computed;
		// that trimming edits the field again and re-enters these callbacks.
		messageProfileCheck(getApplicationContext(), memoTextView, s, start, before, count, 90);
		// The counter is computed from the field as it stands after the check, trimmed, so leading
		// and trailing spaces are not counted.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_TEXT_COUNT, Integer.valueOf(StringUtils.getByteSize(memoTextView.getText().toString().trim(), 0)));

		mHandler.sendMessage(msg);
	}

	/**
	 * Enables the button only when the text has non-whitespace content: "   " trims to length 0
	 * and leaves it disabled, with the disabled background and shadow.
	 */
	private void saveButtonCheck() {		

		if (  messageSave != null && memoTextView.getText().toString().trim().length() != 0) {

			messageSave.setEnabled(true);
			messageSave.setBackgroundResource(R.drawable.npa_settings_selector_save_button);

		} else if( messageSave != null ){			
			messageSave.setEnabled(false);
			messageSave.setBackgroundResource(R.drawable.npa_btn_msgsave_disable);
			messageSave.setShadowLayer(1, 0, -1, Color.rgb(175, 175, 175));
		}
	}

	/*
	 * 키를 뗀 상태와 이벤트를 처리합니다.  KEYCODE_DEL 이 눌리면 보존 버튼 상태를 갱신합니다.  KEYCODE_BACK 이 눌려 경우에는 임시 저장하지 않고 전 화면으로
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// DEL refreshes the button after a deletion, BACK closes without saving, MENU only hides
		// the keyboard, and ENTER returns false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_DEL) {

			if (messageSave != null){
				saveButtonCheck();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			hidSIP();
		} else if (keyCode == KeyEvent.KEYCODE_ENTER){
			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		showProgressDialog(R.string.npa_loading_saving);
		saveData();	
		
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "messagesave"));
	}

	private void saveData(){
		
		// Disabled first, so repeated taps while the request runs do not start more saves.
		messageSave.setEnabled(false);	

		// With no network, the dialog opened by the caller is dismissed and no request is sent.
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
			return;
		} 
		
	    doAsyncSettingTask(imagePath);	
	    hidSIP();
	}

	
	private void hidSIP() {

		InputMethodManager inputMethodMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodMgr .hideSoftInputFromWindow(memoTextView.getWindowToken(), 0);
	}

	/**
	 * 설정 화면 보존
	 * @param picPath
	 */
	private void doAsyncSettingTask( String picPath ) {
		// Any earlier task is cancelled. A new request is built only if no task exists or the old
		// one reports FINISHED; otherwise this call sends nothing.
		if (settingsTask != null) {
			settingsTask.cancel(true);
		}
		
		if (settingsTask == null || settingsTask.getStatus() == AsyncTask.Status.FINISHED) {
			settingsTask = new PhotoAlbumApiClient(this);
			settingsTask.setJsonParser(new CommonParserImpl());
			// The payload carries the picture path and the trimmed message; the same trimmed text
			// is stored locally on success.
			UserProfileUpdateRequest payloadBody = new UserProfileUpdateRequest( picPath, memoTextView.getText().toString().trim());
			PhotoAlbumApiPayload payload = new PhotoAlbumApiPayload("PROFILE_UPDATE", payloadBody);
			settingsTask.execute( new PhotoAlbumApiPayload[] { payload });
		}
	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {

		// Results are told apart by the task type string set when the payload was built, e.g.
		// "PROFILE_UPDATE" from doAsyncSettingTask.
		String taskType = payload.getTaskType();

		if (taskType.equals("PROFILE_UPDATE")) {
			dismissProgressDialog();
			
			// The stored copy also has its newlines removed and is trimmed again, so "hi\n there "
			// is kept as "hi there".
			ConfigUtil.setProfileMessage(this, memoTextView.getText().toString().trim().replace("\n", "").trim());
			finish();
		}else if (taskType.equals("getUserProfile")){

			// For a fetched profile, the parsed result is taken as a User and copied into
			// imagePath and the text field.
			userInfo = (User)payload.getParsedResultData();
			setProfile();
		}else if (taskType.equals("PHOTO_ADD")) {

			/*
			 * <PhotoUploadApi>
			 */


			if (payload.getErrorMessage() == null) {	

				// A successful photo upload chains into a profile update that uses the returned
				// "url" as the picture path; with no "url", nothing more is sent.
				String thumNailUrl = payload.getParsedResultParams().get("url");

				if (thumNailUrl != null) {
					
					doAsyncSettingTask(thumNailUrl) ;
				}

			} else {

				ErrorMessage error = payload.getErrorMessage();

				if (error != null) {
					Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();					
				}
			}

		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		// Cancels the settings task only if it has not FINISHED. The dialog is dismissed in every
		// case, and a toast appears only when the error carries a message that
		// StringUtils.isNotNull accepts.
		if (settingsTask != null) {

			if (settingsTask.getStatus() != AsyncTask.Status.FINISHED) {
				settingsTask.cancel(true);
			}
		}

		ErrorMessage errorMsg = payload.getErrorMessage();

		if (errorMsg != null) {
			if (StringUtils.isNotNull(errorMsg.getMessage())) {
				Toast.makeText(getApplicationContext(), errorMsg.getMessage(),Toast.LENGTH_SHORT).show();
			}

		}
		dismissProgressDialog();
	}

	
	/**
	 * myprofile 이 완료된 후 처리  myprofile 을 가져오면 화면으로 다시 설정합니다.
	 */
	private void setProfile(){		
		
		// Later saves send the server's image path instead of the one passed in the intent.
		imagePath = userInfo.getImagePath(); //userInfo
		
		// Setting the text goes through the text watcher, so the counter, the length limit and the
		// button follow.
		memoTextView.setText(userInfo.getDescription().replace("\n", ""));
	}

	/*
	 * 아래 조건 프로파일 메시지 백 제한
	 */
	public void messageProfileCheck(Context context,EditText editor, CharSequence s, int start, final int before, int count,final int maxCount){

		// Only insertions (count > 0) that push the text over maxCount bytes are cut back;
		// deletions are never touched. The inserted span is removed and its characters are
		// put back where they were inserted, one at a time, while this running count, one per
		// character, stays within maxCount. With maxCount 90, text at 88 after removal and "abcd"
		// pasted, "ab" is put back and "cd" dropped.
		final String text = s.toString();
		// An empty field, as after deleting everything, skips the check.
		if (TextUtils.isEmpty(s) == false) {

			int lengthOfBytes = 0;

		//현재 문자열의 바이트 수
		lengthOfBytes = StringUtils.getByteSize(s.toString(), 0);

		if (lengthOfBytes > maxCount && count > 0) {

			String insertedText = (String) text.subSequence(start, start + count);
			// Deleting from and re-inserting into the editor's Editable fires the text watcher
			// again for each edit.
			editor.getText().delete(start, start + count);
			lengthOfBytes = StringUtils.getByteSize(editor.getText().toString(), 0);
			final int insertedLength = insertedText.length();
			StringBuffer keptText= new StringBuffer();

			for (int i = 0; i < insertedLength; i++) {
				lengthOfBytes = (insertedText.charAt(i) > 127) ? lengthOfBytes+1 : lengthOfBytes+1;

				if (lengthOfBytes <= maxCount) {
					keptText.append( insertedText.charAt(i) );
				}
			}
			editor.getText().insert(start, keptText);
			}
	  } 
	}
}
