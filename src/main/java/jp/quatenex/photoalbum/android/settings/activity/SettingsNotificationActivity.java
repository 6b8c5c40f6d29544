/*
 * Shows and edits push notification settings, backed by the shared PersistentNotificationInfo
 * singleton. Creation binds the views and fills them from stored values, and every resume asks the
 * server for the user's settings. onRequestComplete routes each response by task type. The
 * vibrate, light and sound boxes are saved locally only. The mute dialog computes timeGap and
 * requestedPushPauseType, sends an update, and on success turns those same fields into an absolute
 * pause end time that drives the label.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.log.Logger;
import jp.quatenex.photoalbum.android.network.api.client.async.AsyncTaskRequestListener;
import jp.quatenex.photoalbum.android.network.api.client.async.PhotoAlbumApiPayload;
import jp.quatenex.photoalbum.android.network.model.Setting;
import jp.quatenex.photoalbum.android.network.util.NetworkInfoUtils;
import jp.quatenex.photoalbum.android.network.util.StringUtils;
import jp.quatenex.photoalbum.android.settings.preference.PersistentNotificationInfo;
import jp.quatenex.photoalbum.android.settings.util.SettingsConstFields;
import jp.quatenex.photoalbum.android.settings.util.SettingsRequestUtils;
import jp.quatenex.photoalbum.android.settings.util.SettingsUtil;

public class SettingsNotificationActivity extends BaseActivity implements View.OnClickListener, AsyncTaskRequestListener {

	/**
	 * Static singleton, so every instance of this screen reads and writes the same notification
	 * state.
	 */
	private static PersistentNotificationInfo persistentNotiInfo = PersistentNotificationInfo.getInstance();

	private Context currentContext = this;
	/**
	 * Holds the last requested pause type and gap (ms) between sending an update and its
	 * completion, where they are reused because the update response itself is not read.
	 */
	private int requestedPushPauseType = 0;
	private long timeGap;

	private TextView notificationTitleTextView = null;
	private TextView notificationOnOffTextView = null;

	private CheckBox vibrateCheck = null;
	private CheckBox lightCheck = null;
	private CheckBox soundCheck = null;

	private TextView muteTimeTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a network the screen still builds; the toast is only a warning.
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
		}

		setContentView(R.layout.npa_settings_notification_activity);
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes from the server on every resume, not just on creation; the reply is handled in
		// onRequestComplete under task type "userSetting".
		SettingsRequestUtils.getUserSetting(this);
	}

	private void initData() {
		// Push on/off and the mute label are only filled once the stored info reports it is
		// initialized. The three device checkboxes are always filled.
		if(persistentNotiInfo.isInitilized()){
			initNotificationData();
		}

		initDeviceSpecificData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initUI() {
		setTitleText(R.string.npa_settings_notification);
		notificationTitleTextView = (TextView) findViewById(R.id.npa_settings_notification_title_text);
		notificationOnOffTextView = (TextView) findViewById(R.id.npa_settings_notification_onoff_text);

		vibrateCheck = (CheckBox) findViewById(R.id.npa_settings_vibrate_check);
		lightCheck = (CheckBox) findViewById(R.id.npa_settings_light_check);
		soundCheck = (CheckBox) findViewById(R.id.npa_settings_sound_check);

		muteTimeTextView = (TextView) findViewById(R.id.npa_settings_mute_time_text);

		notificationOnOffTextView.setOnClickListener(this);
		notificationTitleTextView.setOnClickListener(this);
	}

	private void initNotificationData() {
		String onOffText;

		// Only the value 1 counts as on; any other value shows the off text.
		if (persistentNotiInfo.getPushEnabled() == 1) {
			onOffText = getResources().getString(R.string.npa_settings_push_on);
		} else {
			onOffText = getResources().getString(R.string.npa_settings_push_off);
		}
		notificationOnOffTextView.setText(onOffText);

		long savedTime = persistentNotiInfo.getPushPauseTimeLong();

		// A pause end that is zero or already passed clears the label instead of showing a stale
		// time.
		if (isOldTime(savedTime)) {
			muteTimeTextView.setText("");
		} else {
			muteTimeTextView.setText(getDisplayPushDttm(savedTime));
		}
	}


	private boolean isOldTime(long time) {
		long current = new Date().getTime();
		// A time equal to now also counts as old, as does any zero or negative value.
		return (time <= current || time <= 0L) ? true : false;
	}

	private void initDeviceSpecificData() {
		vibrateCheck.setChecked(persistentNotiInfo.isPushVibrateEnabled());
		lightCheck.setChecked(persistentNotiInfo.isPushLightEnabled());
		soundCheck.setChecked(persistentNotiInfo.isPushSoundEnabled());
	}

	@Override
	public void onClick(View v) {
		String group = "set";
		String click = null;
		// Both the title and the on/off text open the detail screen. Other ids leave click null,
		// so no event is logged.
		switch (v.getId()) {
		case R.id.npa_settings_notification_title_text:
		case R.id.npa_settings_notification_onoff_text:
			click = "pushselect";
			startActivity(new Intent(this, SettingsNotificationDetailActivity.class));
			break;
		default:
			break;
		}

		if(!TextUtils.isEmpty(click)){
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent(group, click));
		}
	}

	public void onVibrateCheck(View view) {
		// isChecked here gives the box's current state, which is both saved and logged as
		// vibrateon or vibrateoff.
		String s = vibrateCheck.isChecked()?"vibrateon":"vibrateoff";
		persistentNotiInfo.setPushVibrateEnabled(vibrateCheck.isChecked());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", s));
	}

	public void onLightCheck(View view) {
		String s = lightCheck.isChecked()?"lighton":"lightoff";
		persistentNotiInfo.setPushLightEnabled(lightCheck.isChecked());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", s));
	}

	public void onSoundCheck(View view) {
		String s = soundCheck.isChecked()?"soundon":"soundoff";
		persistentNotiInfo.setPushSoundEnabled(soundCheck.isChecked());
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", s));
	}

	public void onMuteClick(View view) {
		// Without a network neither the dialog nor the pushstop event happens.
		if (!NetworkInfoUtils.isNetworkAvaliable()) {
			Toast.makeText(this, R.string.npa_network_error, Toast.LENGTH_SHORT).show();
		} else {
			showContextMenu();
			EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", "pushstop"));
		}

	}

	@Override
	public void onRequestComplete(PhotoAlbumApiPayload payload) {
		String taskType = payload.getTaskType();
		// Any other task type is ignored.
		if (taskType.equals("userSetting")) {
			setUserSetting(payload);
		} else if(taskType.equals("userSettingUpdate")){
			setUserSettingUpdate(timeGap, requestedPushPauseType);
		}
	}

	private void setUserSetting(PhotoAlbumApiPayload payload) {
		Setting setting = (Setting) payload.getParsedResultData();

		// The server gives the remaining pause as a duration string. A null string leaves
		// remainedTime at 0, which clears the stored pause.
		String pushPauseTimeGap = setting.getPushPauseDuration();
		long remainedTime = 0;
		if (StringUtils.isNotNull(pushPauseTimeGap)){
			remainedTime = SettingsUtil.getTimeLong(pushPauseTimeGap);
		}
		persistentNotiInfo.setPushEnabled(setting.getPushEnable());
		setUserSettingUpdate(remainedTime, setting.getPushPauseType());
	}

	private void setUserSettingUpdate(long remainedTime , int pushPauseType) {
		savePushPauseDttm(remainedTime, pushPauseType);
		initNotificationData();
	}

	/**
	 * Turns a remaining duration into an absolute end time. For the "until" type it rounds to the
	 * hour: an end of 7:45:12 becomes 8:00:00, and 8:10:40 becomes 8:00:00. Milliseconds are left
	 * as they were.
	 */
	private void savePushPauseDttm(long remainedTime, int pushPauseType) {
		if (remainedTime <= 0) {
			persistentNotiInfo.setPushPauseTimeLong(0);
		} else {
			long currentTime = System.currentTimeMillis();
			currentTime += remainedTime;

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(currentTime);

			if(pushPauseType == SettingsConstFields.PushPauseDttmType.setDttmUntil.ordinal()){
				// MINUTE/30 is 1 for minutes 30 to 59, so only the second half of an hour rounds
				// up.
				if(cal.get(Calendar.MINUTE)/30 > 0){
					cal.add(Calendar.HOUR_OF_DAY, 1);
				}
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}

			persistentNotiInfo.setPushPauseTimeLong(cal.getTimeInMillis());
		}
	}

	@Override
	public void onRequestFailed(PhotoAlbumApiPayload payload) {
		String errorMsg = payload.getErrorMessage().getMessage();
		if (!TextUtils.isEmpty(errorMsg)) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}

		// Unlike initNotificationData, this shows any positive stored time, even one already past.
		long pushDttm = persistentNotiInfo.getPushPauseTimeLong();
		if (pushDttm > 0) {
			muteTimeTextView.setText(getDisplayPushDttm(pushDttm));
		} else {
			muteTimeTextView.setText("");
		}
	}

	public void showContextMenu() {
		final long savedDttm = persistentNotiInfo.getPushPauseTimeLong();
		final CharSequence[] items = getContextMenuValue(savedDttm);

		// When hosted inside a parent activity, the dialog is built on the parent.
		Activity activity = getParent() == null ? this : getParent();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The menu is told apart by size. Two items means no pause is stored (mute for,
				// mute until); three means a pause exists and unmute comes first. An expired but
				// nonzero time still gives three items.
				if (items.length == 2) {
					onPushPauseContextMenuClick(which);
				} else {
					onPushPauseResumeContextMenuClick(which);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void onPushPauseContextMenuClick(int which) {
		String click;
		// Item 0 pauses for one hour as a "during" type. The other item pauses until the next 8:00
		// as an "until" type.
		if (which == 0) {
			setTimeGapAfterGivinHours(1);
			requestedPushPauseType = SettingsConstFields.PushPauseDttmType.setDttmDuring.ordinal();
			click = "pushstophour";
		} else {
			setTimeGapWithGivinHour(8, 0, 0);
			requestedPushPauseType = SettingsConstFields.PushPauseDttmType.setDttmUntil.ordinal();
			click = "pushstopeight";
		}
		Logger.d("Test", "request timeGap : " + timeGap);
		// Sends the pause setting index, the type and the gap formatted for the server. On success
		// onRequestComplete replays timeGap and requestedPushPauseType into savePushPauseDttm.
		SettingsRequestUtils.updateUserSetting(currentContext,
				SettingsConstFields.SettingType.pushPauseDttm.idx, requestedPushPauseType,
				SettingsUtil.getServerTimeString(timeGap));
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", click));
	}

	private void onPushPauseResumeContextMenuClick(int which) {
		String click;
		if (which == 0) {
			requestedPushPauseType = SettingsConstFields.PushPauseDttmType.resume.ordinal();
			// A gap of 0 makes savePushPauseDttm store 0 on success, which clears the mute label.
			timeGap = 0;
			click = "pushresume";
		} else if (which == 1) {
			setTimeGapAfterGivinHours(1);
			requestedPushPauseType = SettingsConstFields.PushPauseDttmType.setDttmDuring.ordinal();
			click = "pushstophour";
		} else {
			setTimeGapWithGivinHour(8, 0, 0);
			requestedPushPauseType = SettingsConstFields.PushPauseDttmType.setDttmUntil.ordinal();
			click = "pushstopeight";
		}
		Logger.d("Test", "request timeGap : " + SettingsUtil.getServerTimeString(timeGap));
		SettingsRequestUtils.updateUserSetting(currentContext,
				SettingsConstFields.SettingType.pushPauseDttm.idx, requestedPushPauseType,
				SettingsUtil.getServerTimeString(timeGap));
		EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("set", click));
	}

	private CharSequence[] getContextMenuValue(long pushDttm) {
		CharSequence[] items;
		// Item order must match the index checks in both click handlers.
		if (pushDttm > 0) {
			items = new CharSequence[] {
					getResources().getString(R.string.npa_settings_unmute),
					getResources().getString(R.string.npa_settings_mute_for),
					getResources().getString(R.string.npa_settings_mute_until) };
		} else {
			items = new CharSequence[] {
					getResources().getString(R.string.npa_settings_mute_for),
					getResources().getString(R.string.npa_settings_mute_until) };
		}
		return items;
	}

	private void setTimeGapAfterGivinHours(int hours) {
		// For example, 1 hour gives 3,600,000 ms.
		timeGap = (hours * 60 * 60 * 1000);
	}

	/**
	 * Computes milliseconds from now to the next occurrence of the given clock time, using the
	 * Date setters in local time.
	 */
	private void setTimeGapWithGivinHour(int hour, int minute, int second) {
		Date currentDate = new Date();
		Date requestDate = new Date();
		requestDate.setHours(hour);
		requestDate.setMinutes(minute);
		requestDate.setSeconds(second);

		// Target hour already reached today, so aim for tomorrow.
		if (currentDate.getHours() >= hour) {
			requestDate.setDate(currentDate.getDate() + 1);
		}
		// At 09:15 with hour 8 the target moves to tomorrow 08:00, a gap of 22h45m. At 07:30 the
		// gap is 30 minutes.
		timeGap = requestDate.getTime() - currentDate.getTime();
	}

	private String getDisplayPushDttm(long time) {
		// The formatted time is inserted into the "muted until" string resource for the label.
		String timeString = SettingsUtil.getDisplayTimeString(time);
		String formattedDttm = getResources().getString(R.string.npa_settings_muted_until,
				timeString);

		return formattedDttm;
	}
}
