/*
 * Manages message-alert settings: a master switch, voice and vibration switches, and four per-type
 * switches for replies, mentions, new fans and chat, each stored as a boolean preference. The
 * master switch, stored under bbs_message_alert, drives PushUtils.setNoDisturbMode. Changing voice
 * or vibration recomputes the master: it goes on when both are off and off otherwise. Turning the
 * master on shows voice and vibration as off without overwriting their saved keys, so turning it
 * off again shows the saved values. The four per-type switches are only saved here.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.util.PushUtils;

public class SettingMessageAlertActivity extends BaseStatFragmentActivity {
	private ToggleButton alertToggleButton;
	private ToggleButton voiceToggleButton;
	private ToggleButton vibrationToggleButton;
	private ToggleButton replyToggleButton;
	private ToggleButton atToggleButton;
	private ToggleButton newFanToggleButton;
	private ToggleButton chatToggleButton;

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingMessageAlertActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message_alert);

		findViewById(R.id.iv_back).setOnClickListener(onClickListener);

		alertToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert);
		alertToggleButton.setOnClickListener(onClickListener);

		voiceToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_voice);
		voiceToggleButton.setOnClickListener(onClickListener);

		vibrationToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_vibration);
		vibrationToggleButton.setOnClickListener(onClickListener);

		replyToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_reply);
		replyToggleButton.setOnClickListener(onClickListener);

		atToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_at);
		atToggleButton.setOnClickListener(onClickListener);

		newFanToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_new_fan);
		newFanToggleButton.setOnClickListener(onClickListener);

		chatToggleButton = (ToggleButton) findViewById(R.id.btn_message_alert_chat);
		chatToggleButton.setOnClickListener(onClickListener);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.btn_message_alert) {
				// Saving and reloading through toggleMessageAlert first means voice and vibration
				// are already updated, and the master's checked state passed to PushUtils equals
				// the value just saved.
				toggleMessageAlert(alertToggleButton.isChecked());
				PushUtils.setNoDisturbMode(SettingMessageAlertActivity.this,alertToggleButton.isChecked());
				if (alertToggleButton.isChecked()) {
				}
			} else if (id == R.id.btn_message_alert_voice) {
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_voice", voiceToggleButton.isChecked());
				setMessageAlert();
				if (voiceToggleButton.isChecked()) {

				}
			} else if (id == R.id.btn_message_alert_vibration) {
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_vibration",
						vibrationToggleButton.isChecked());
				setMessageAlert();
				if (vibrationToggleButton.isChecked()) {
				}
			} else if (id == R.id.btn_message_alert_reply) {
				// The per-type switches only persist their own key; they change neither the master
				// switch nor the push setting.
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_reply", replyToggleButton.isChecked());
			} else if (id == R.id.btn_message_alert_at) {
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_at", atToggleButton.isChecked());
			} else if (id == R.id.btn_message_alert_new_fan) {
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_new_fan", newFanToggleButton.isChecked());
			} else if (id == R.id.btn_message_alert_chat) {
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert_chat", chatToggleButton.isChecked());
			}
		}
	};

	private void initPreferences() {
		boolean messageAlert = AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert", false);
		alertToggleButton.setChecked(messageAlert);

		// By default the master is off, so voice and vibration show their saved values, each
		// defaulting to true.
		if (messageAlert) {
			voiceToggleButton.setChecked(false);
			vibrationToggleButton.setChecked(false);
		} else {
			voiceToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_voice", true));
			vibrationToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_vibration", true));
		}

		replyToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_reply", true));
		atToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_at", true));
		newFanToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_new_fan", true));
		chatToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_message_alert_chat", true));
	}

	/**
	 * Reloading all switches after the save makes voice and vibration reflect the new master state
	 * at once.
	 */
	private void toggleMessageAlert(boolean alert) {
		AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert", alert);
		initPreferences();
	}

	private void setMessageAlert() {
		// For example, voice off and vibration on gives false, so the master is unchecked, false
		// is saved and push no-disturb is turned off; with both off, all three become true.
		boolean noDisturbMode = !voiceToggleButton.isChecked() && !vibrationToggleButton.isChecked();
		if (!noDisturbMode) {
			alertToggleButton.setChecked(false);
			AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert", false);
		} else {
			alertToggleButton.setChecked(true);
			AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_message_alert", true);
		}
		PushUtils.setNoDisturbMode(this,noDisturbMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Switch states are set only from preferences, here and in toggleMessageAlert, never in
		// onCreate, so they are filled each time the screen resumes.
		initPreferences();
	}
}
