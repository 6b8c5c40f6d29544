/*
 * Lets the user send a Twitter direct message to the account whose id arrives in the intent or in
 * saved state. On creation it shows a progress dialog and requests the invite content.
 * onRequestComplete tells the two responses apart by task type: it fills the editor from the
 * template on the first and finishes the screen once the message is sent. The text watcher shows
 * how many characters remain and enables sending only for non-blank text within the limit. A
 * failure shows an alert when the access token is invalid and a toast otherwise.
 */
package jp.quatenex.photoalbum.android.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.friends.util.FriendsRequestUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.exception.ErrorMessage;
import jp.quatenex.photoalbum.android.network.model.UserInviteContent;
import jp.quatenex.photoalbum.android.network.util.ErrorMessageUtil;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;
import jp.quatenex.photoalbum.android.social.util.SocialUtils;

public class SendTwitterDMActivity extends BaseActivity implements AsyncTaskRequestListener {
    
    /**
     * The counter shows the remainder against this limit and can go negative.
     */
    private static final int MAX_MESSAGE_LENGTH = 140;
    private EditText messageText;
    private TextView countText;
    private TextView saveButton;
    private String twitterId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npa_social_posting_activity);
        setTitleBar(R.string.npa_social_direct_message, -1, -1);
        initUI();
        // initUI only wires views, so it can run before the id is read; startLoading comes last
        // because its response writes into messageText.
        setIntentData(savedInstanceState);
        startLoading();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by setIntentData under the same key.
        outState.putString("twitterId", twitterId);
    }
    
    private void initUI() {
        saveButton = (TextView)findViewById(R.id.npa_find_friends_twitterdm_save_button);
        countText = (TextView)findViewById(R.id.npa_find_friends_twitterdm_count_text);
        messageText = (EditText)findViewById(R.id.npa_find_friends_twitterdm_message_text);
        messageText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                //emoji
                if (MyAlbumUtils.isContainEmojiChar(s.toString(), true, messageText)) {
                    UIUtils.showDismissableAlertDialog(SendTwitterDMActivity.this, R.string.alert_included_emoji);
                }
                else {
                    // The counter shows MAX_MESSAGE_LENGTH minus the length: 150 characters show
                    // -10 in red, and 100 show 40 in blue.
                    if (s.length() > MAX_MESSAGE_LENGTH) {
                        countText.setTextColor(0xffb04848);
                        countText.setText("" + (MAX_MESSAGE_LENGTH - messageText.length()));
                    } else {
                        countText.setTextColor(0xff314e83);
                        countText.setText("" + (MAX_MESSAGE_LENGTH - messageText.length()));
                    }
                    // Sending needs at least one character other than spaces, as counted by
                    // SocialUtils, and at most 140 characters, so text made only of spaces keeps
                    // the button disabled.
                    if (SocialUtils.getStringLengthExceptSpace(s.toString())>0 && s.length() <= MAX_MESSAGE_LENGTH) {
                        saveButton.setEnabled(true);
                        saveButton.setBackgroundResource(R.drawable.npa_settings_selector_save_button);
                        
                    } else {
                        saveButton.setEnabled(false);
                        saveButton.setBackgroundResource(R.drawable.npa_btn_msgsave_disable);
                        saveButton.setShadowLayer(1, 0, -1, Color.rgb(175, 175, 175));
                    }
                }
                  
            }
        });
    }
    
    private void setIntentData(Bundle savedInstanceState) {
        this.twitterId = getIntent().getStringExtra("twitterId");
        if(savedInstanceState != null) {
            twitterId = savedInstanceState.getString("twitterId");
        }
    }
    private void startLoading() {
        showProgressDialog(R.string.npa_loading_loading);
        // The response comes back to onRequestComplete with task type getUserInviteContent.
        FriendsRequestUtils.getInviteContent(this);
    }
    @Override
    public void onRequestComplete(PhotoAlbumApiPayload payload) {
        String taskType = payload.getTaskType();
        dismissProgressDialog();
        
        // Only the two task types below are handled; any other response only closes the progress
        // dialog.
        if(taskType.equals("getUserInviteContent")) {
            UserInviteContent userInviteContentObj = (UserInviteContent) payload.getParsedResultData();
            // The Twitter body of the invite content is the template for the message.
            String body = userInviteContentObj.getTwitter().getBody();
            // fill the nickname placeholder of the invite template
            body = body.replace("userNick", StringUtils.isNotNull(ConfigUtil.getNickName(this)) ? ConfigUtil.getNickName(this) : "");
            // setText runs the text watcher, which updates the counter and the save button for the
            // filled-in text; the cursor is then moved to the end.
            messageText.setText(body);
            messageText.setSelection(messageText.length());
            // For example, a 100-character body shows 40.
            countText.setText("" + (MAX_MESSAGE_LENGTH - body.length()));
        }
        else if(taskType.equals("sendSocialTwitterDirectMessage")) {
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    public void onRequestFailed(PhotoAlbumApiPayload payload) {
        
        dismissProgressDialog();
        ErrorMessage error = payload.getErrorMessage();
        // Errors that carry no message show nothing, and the screen stays open.
        if (error != null && StringUtils.isNotNull(error.getMessage())) {
            // An error code equal to the invalid access token code opens an alert whose OK button
            // closes this screen; any other error with a message is shown as a toast.
            if (StringUtils.isNotNull(error.getErrorCode()) && Integer.valueOf(error.getErrorCode()) == ErrorMessageUtil.ERR_MSG_INVALID_ACCESS_TOKEN_ERROR) {
                showErrorAlertDialog(this, R.string.npa_illegular_authentication_failed);
            } else {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        dismissProgressDialog();
    }
    
    private void showErrorAlertDialog(Context context, int messageResourceID) {
        // Any exception while building or showing the dialog is printed rather than thrown, so the
        // screen stays as it is.
        try {
            new AlertDialog.Builder(this).setMessage(getResources().getString(messageResourceID))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    SendTwitterDMActivity.this.finish();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onSaveClick(View view) {
        // The recipient is the twitterId from the intent or saved state; a completion with task
        // type sendSocialTwitterDirectMessage finishes the screen.
        SocialRequestUtils.sendSocialTwitterDirectMessage(this, twitterId, messageText.getText().toString());
        // The progress dialog is closed by either callback; after it is shown, a click event with
        // the values fnd and twitterdm is recorded through the nstat event collector.
        showProgressDialog(getResources().getString(R.string.npa_loading_inviting));
        
        /* nstat */
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("fnd", "twitterdm"));
    }

}
