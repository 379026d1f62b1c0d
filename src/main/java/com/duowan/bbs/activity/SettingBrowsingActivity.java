/*
 * Shows the browsing settings screen: a night-mode switch that saves straight to preferences, and
 * rows that open the font-size and image-quality pickers. Each time the screen resumes it rereads
 * all three preferences, so a choice made on a picker screen is labelled on return. The int codes
 * read here must match the ones those pickers save: font 0, 1, 2 for large, middle, small, and
 * quality 0 to 3 in the order of setImageQuality's branches.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;

public class SettingBrowsingActivity extends BaseStatFragmentActivity {
	private ToggleButton nightToggleButton;
	private TextView qualityTextView;
	private TextView fontSizeTextView;

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingBrowsingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_browsing);

		findViewById(R.id.iv_back).setOnClickListener(onClickListener);

		nightToggleButton = (ToggleButton) findViewById(R.id.btn_night_mode);
		qualityTextView = (TextView) findViewById(R.id.tv_image_quality);
		fontSizeTextView = (TextView) findViewById(R.id.tv_font_size);

		nightToggleButton.setOnClickListener(onClickListener);
		findViewById(R.id.rl_image_quality_setting).setOnClickListener(onClickListener);
		findViewById(R.id.rl_font_size_setting).setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means values saved by SettingImageQualityActivity
		// or SettingFontSizeActivity are shown when the user comes back from them.
		initPreferences();

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.rl_image_quality_setting) {
				SettingImageQualityActivity.start(SettingBrowsingActivity.this);
			} else if (id == R.id.rl_font_size_setting) {
				SettingFontSizeActivity.start(SettingBrowsingActivity.this);
			} else if (id == R.id.btn_night_mode) {
				// ToggleButton flips its checked state before the click listener runs, so
				// isChecked() is already the new value being saved.
				AppPreferencesHelper.saveBooleanPreferenceByKey("bbs_night_mode", nightToggleButton.isChecked());
			}
		}
	};

	private void initPreferences() {
		// With nothing saved, night mode shows off, the font code defaults to 1 (middle) and the
		// quality code to 0 (auto).
		nightToggleButton.setChecked(AppPreferencesHelper.loadBooleanPreferenceByKey("bbs_night_mode", false));
		int fontSize = AppPreferencesHelper.loadIntegerPreferenceByKey("bbs_font_size", 1);
		setFontSize(fontSize);
		int quality = AppPreferencesHelper.loadIntegerPreferenceByKey("bbs_image_quality", 0);
		setImageQuality(quality);
	}

	/**
	 * Maps a font code to its label; a code outside 0 to 2 leaves the previous text in place, and
	 * setImageQuality treats codes outside 0 to 3 the same way.
	 */
	private void setFontSize(int fontSize) {
		if (fontSize == 0) {
			fontSizeTextView.setText(getString(R.string.font_size_large));
		} else if (fontSize == 1) {
			fontSizeTextView.setText(getString(R.string.font_size_middle));
		} else if (fontSize == 2) {
			fontSizeTextView.setText(getString(R.string.font_size_small));
		}
	}

	private void setImageQuality(int quality) {
		if (quality == 0) {
			qualityTextView.setText(getString(R.string.quality_auto));
		} else if (quality == 1) {
			qualityTextView.setText(getString(R.string.quality_height));
		} else if (quality == 2) {
			qualityTextView.setText(getString(R.string.quality_low));
		} else if (quality == 3) {
			qualityTextView.setText(getString(R.string.quality_close));
		}

	}
}
