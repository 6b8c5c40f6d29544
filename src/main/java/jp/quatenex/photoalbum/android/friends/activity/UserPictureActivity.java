/*
 * Shows one user's picture. It reads the nickname and the saved image path from the launching
 * intent and sets the nickname as the title. The shared RemoteImageDownloader then loads that path
 * into the image view, given the progress bar and a drawable resource.
 */
package jp.quatenex.photoalbum.android.friends.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.network.api.client.RemoteImageDownloader;

public class UserPictureActivity extends BaseActivity {

  private ImageView picture;
  
  private ProgressBar progress;

  public RemoteImageDownloader imageDownloader = RemoteImageDownloader.getInstance();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.npa_user_picture_activity);

    progress = (ProgressBar) findViewById(R.id.npa_user_picture_progress);

    String userNick = getIntent().getStringExtra("userNick");
    String imagePathSaved = getIntent().getStringExtra("imagePathSaved");
    this.setTitleText(userNick);

    picture = (ImageView) findViewById(R.id.npa_user_picture_view);

    // Both intent extras are passed on as read, with no check for a missing value.
    imageDownloader.download(imagePathSaved, picture, progress, this.getResources()
        .getDrawable(R.drawable.npa_bg_finderlist_nor));
  }
}
