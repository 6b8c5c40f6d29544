/*
 * Lets the user write a message that is posted with a link to a photo and album on Twitter or
 * Facebook. The service type, photo id and album id come from the launching intent, or from saved
 * state after recreation. initUI chooses the title, the counter format and the text watcher from
 * that service type. The save click sends the matching SocialRequestUtils request with this
 * activity as listener and shows a progress dialog; success finishes the screen, and failure
 * leaves it open with a toast.
 */
package jp.quatenex.photoalbum.android.social.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.UIUtils;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumUtils;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.social.util.SocialConstFields;
import jp.quatenex.photoalbum.android.social.util.SocialRequestUtils;

public class SendLinkPostActivity extends BaseActivity implements AsyncTaskRequestListener {
    
    /**
     * Applies to Twitter only; above it the counter turns red and saving is disabled.
     */
    private static final int MAX_TWITTER_MESSAGE_LENGTH = 119;
    private EditText messageText;
    private TextView countText;
    private TextView saveButton;
    
    /**
     * Compared with the Twitter index of SocialConstFields.ServiceType; every other value is
     * handled as Facebook.
     */
    private int serviceType = 0;
    private long photoId = 0;
    private long albumId = 0;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npa_social_posting_activity);
        // Must run before initUI, since initUI branches on serviceType.
        setIntentData(savedInstanceState);
        initUI();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in setIntentData.
        outState.putLong("photoId", photoId);
        outState.putLong("albumId", albumId);
        outState.putInt("serviceType", serviceType);
    }
    

    private void initUI() {
        saveButton = (TextView)findViewById(R.id.npa_find_friends_twitterdm_save_button);
        countText = (TextView)findViewById(R.id.npa_find_friends_twitterdm_count_text);
        messageText = (EditText)findViewById(R.id.npa_find_friends_twitterdm_message_text);
        if(serviceType == SocialConstFields.ServiceType.twitter.idx) {
            setTitleBar(R.string.npa_friends_find_twitter, -1, -1);
            addTwitterMessageTextChangeListener();
            countText.setText(getTwitterCountText());
        }
        else {
            setTitleBar(R.string.npa_friends_find_facebook,-1,-1);
            addFacebookMessageTextChangeListener();
            countText.setText(getFacebookCountText());
        }
    }
    
    private String getTwitterCountText() {
        // For example, 30 typed characters show as 30/119.
        return new StringBuffer().append(messageText.length()).append("/")
        .append(MAX_TWITTER_MESSAGE_LENGTH).toString();
    }
    private String getFacebookCountText() {
        // No limit is applied for Facebook, so only the plain length is shown.
        return messageText.length() + "";
    }
    
    private void addFacebookMessageTextChangeListener() {
        messageText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                //emoji
                if (MyAlbumUtils.isContainEmojiChar(s.toString(), true, messageText)) {
                    UIUtils.showDismissableAlertDialog(SendLinkPostActivity.this, R.string.alert_included_emoji);
                }
                else {
                    countText.setTextColor(0xff314e83);
                    countText.setText(getFacebookCountText());
                }
            }
        });
    }

    private void addTwitterMessageTextChangeListener(){
        messageText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {
                    //emoji
                    if (MyAlbumUtils.isContainEmojiChar(s.toString(), true, messageText)) {
                        UIUtils.showDismissableAlertDialog(SendLinkPostActivity.this, R.string.alert_included_emoji);
                    }
                    else {
                    // At 119 characters the counter stays blue and saving is enabled; at 120 it
                    // turns red and the button is disabled with its disabled background and
                    // shadow.
                    if (s.length() > MAX_TWITTER_MESSAGE_LENGTH) {

                        countText.setTextColor(0xffb04848);
                        countText.setText( getTwitterCountText());
                    } else {

                        countText.setTextColor(0xff314e83);
                        countText.setText( getTwitterCountText());
                    }

                    if (s.length() <= MAX_TWITTER_MESSAGE_LENGTH) {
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
        this.photoId = getIntent().getLongExtra("photoId", 0);
        this.albumId = getIntent().getLongExtra("albumId", 0);
        this.serviceType = getIntent().getIntExtra("serviceType", 0);
        // Saved state, when present, overrides the intent extras so a recreated screen keeps the
        // photo, album and service it was opened for.
        if(savedInstanceState != null) {
            photoId = savedInstanceState.getLong("photoId");
            albumId = savedInstanceState.getLong("albumId");
            serviceType = savedInstanceState.getInt("serviceType");
        }
    }
    
    @Override
    public void onRequestComplete(PhotoAlbumApiPayload payload) {
        // Any completed request closes the screen, since posting is the only request this activity
        // sends.
        dismissProgressDialog();
        finish();
    }
    @Override
    public void onRequestFailed(PhotoAlbumApiPayload payload) {
        // The error text is shown only when non-empty; the screen stays open so the user can edit
        // and send again.
        String errorMsg = payload.getErrorMessage().getMessage();
        dismissProgressDialog();
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
    
    public void onSaveClick(View view) {
        // The request is started before the progress dialog is shown; either listener callback
        // dismisses it.
        if(serviceType  == SocialConstFields.ServiceType.twitter.idx){
            SocialRequestUtils.postTwitterStatus(this, photoId, albumId, messageText.getText().toString());
        }
        else {
            SocialRequestUtils.postFaceBookLink(this, photoId, albumId, messageText.getText().toString());
        }
        showProgressDialog(getResources().getString(R.string.npa_social_multi_posting_progress));
    }
}
