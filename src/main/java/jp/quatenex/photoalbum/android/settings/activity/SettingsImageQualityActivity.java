/*
 * Shows an image quality setting as radio buttons, reading the stored number from ConfigUtil each
 * time the screen starts and writing it back when a button is clicked. onCreate inflates the
 * layout and wires click listeners; onStart checks the button matching the stored number; onClick
 * stores 1 for middle or 3 for original. Only the middle and original buttons are looked up and
 * given listeners.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

public class SettingsImageQualityActivity extends BaseActivity implements View.OnClickListener {

	RadioButton low = null;

	RadioButton mid = null;

	RadioButton high = null;

	RadioButton orginal = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_setting_image_qality_activity);

		initUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reading here rather than in onCreate makes the checked button match the stored value
		// again whenever the screen comes back to the foreground.
		int quality = ConfigUtil.getSettingsImageQuality(this);

		// 0: low, 1: middle, 2: high, 3: original
		switch (quality) {
			case 0 :
				low.setChecked(true);
				break;
			case 1 :
				mid.setChecked(true);
				// An event is also recorded each time the screen starts with the middle value
				// stored.
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "qualitymid"));
				break;
			case 2 :
				high.setChecked(true);
				break;
			case 3 :
				orginal.setChecked(true);
				EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "qualityoriginal"));
				break;
			default :
				break;
		}

	}

	private void initUI() {
		setTitleText(R.string.npa_settings_image_quality);
		mid = (RadioButton) findViewById(R.id.npa_settings_mid_check);
		orginal = (RadioButton) findViewById(R.id.npa_settings_orignal_check);
		mid.setOnClickListener(this);
		orginal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.npa_settings_mid_check : {
				// A RadioButton checks itself on click before this runs, so the guard passes for a
				// click; the other button is cleared here in code so the pair shows one choice,
				// and 1 is stored as middle.
				if (mid.isChecked()) {

					mid.setChecked(true);
					orginal.setChecked(false);
					ConfigUtil.setSettingsImageQuality(this, 1);
				}
				break;
			}
			case R.id.npa_settings_orignal_check : {
				if (orginal.isChecked()) {

					mid.setChecked(false);
					orginal.setChecked(true);
					ConfigUtil.setSettingsImageQuality(this, 3);
				}
				break;
			}
		}
	}

}
