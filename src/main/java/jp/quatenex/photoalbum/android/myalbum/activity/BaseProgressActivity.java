package jp.quatenex.photoalbum.android.myalbum.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.R;

/**
 * 추상 액티비티.
 * 
 */
public abstract class BaseProgressActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView statusTextView;

	private TextView titleTextView;

	private boolean isInProgress = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npa_progress_activity_layout);

		initUI();
	}

	@Override
	public void onBackPressed() {
		// Back triggers onCancelled only while a task is marked running.
		if (isTaskRunning()) {
			onCancelled();
		} else {
			super.onBackPressed();
		}
	}

	private void initUI() {
		titleTextView = (TextView) findViewById(R.id.npa_progact_title);
		progressBar = (ProgressBar) findViewById(R.id.npa_progact_progress_bar);
		statusTextView = (TextView) findViewById(R.id.npa_progact_status);
		Button cancelBtn = (Button) findViewById(R.id.npa_progact_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The cancel button calls onCancelled whether or not a task is marked running.
				onCancelled();
			}
		});
	}

	/**
	 * 작업 타이틀을 설정한다.
	 * 
	 * @param id
	 *            타이틀 리소스 id.
	 */
	protected void setTaskTitle(final int id) {
		titleTextView.setText(id);
	}

	/**
	 * 작업을 시작한 상태로 설정한다.
	 */
	protected void setTaskStarted() {
		isInProgress = true;
	}

	/**
	 * 작업이 종료된 상태로 설정한다.
	 */
	protected void setTaskFinished() {
		isInProgress = false;
	}

	/**
	 * 현재 작업 중인지 검사한다.
	 * 
	 * @return 작업 중이면 {@code true}, 그렇지 않으면 {@code false}.
	 */
	protected boolean isTaskRunning() {
		return isInProgress;
	}

	/** 다운로드 진행 UI 갱신. */
	protected void updateUI(final String albumName, final int current, final int max) {
		// Max is set first so progress is measured against the new range. current 5 with max 10
		// shows half full.
		progressBar.setMax(max);
		progressBar.setProgress(current);

		String strPrgs = getText(R.string.npa_albumview_downloading_status).toString();
		// The format arguments are album name, current, then max, so the string resource must take
		// them in that order.
		strPrgs = String.format(strPrgs, albumName, current, max);
		statusTextView.setText(strPrgs);
	}

	/**
	 * 사용자가 Back 버튼이나 Cancel 버튼으로 작업을 취소하려는 경우에 호출된다.
	 */
	protected abstract void onCancelled();
}
