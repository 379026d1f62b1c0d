/*
 * Lets the user pick one of three font sizes, shows the choice by marking one ImageView as
 * selected, and saves its code under the bbs_font_size preference. The array index of each
 * ImageView is the saved code: 0 large, 1 middle, 2 small. SettingBrowsingActivity reads the same
 * code to label its row.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;

public class SettingFontSizeActivity extends BaseStatFragmentActivity {
	private ImageView[] imageViews = new ImageView[3];

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingFontSizeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_font_size);

		findViewById(R.id.iv_back).setOnClickListener(onClickListener);
		findViewById(R.id.rl_font_size_large).setOnClickListener(onClickListener);
		findViewById(R.id.rl_font_size_middle).setOnClickListener(onClickListener);
		findViewById(R.id.rl_font_size_small).setOnClickListener(onClickListener);

		imageViews[0] = (ImageView) findViewById(R.id.iv_font_size_large);
		imageViews[1] = (ImageView) findViewById(R.id.iv_font_size_middle);
		imageViews[2] = (ImageView) findViewById(R.id.iv_font_size_small);
		// Defaults to 1 (middle) when nothing is saved; passing it through setFontSize also writes
		// that value back.
		int fontSize = AppPreferencesHelper.loadIntegerPreferenceByKey("bbs_font_size", 1);
		setFontSize(fontSize);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.rl_font_size_large) {
				setFontSize(0);
			} else if (id == R.id.rl_font_size_middle) {
				setFontSize(1);
			} else if (id == R.id.rl_font_size_small) {
				setFontSize(2);
			}
		}
	};

	/**
	 * Selects only the image whose index equals the code and saves the code at once; for example,
	 * 2 selects iv_font_size_small and clears the other two, while a code outside 0 to 2 selects
	 * none but is still saved.
	 */
	private void setFontSize(int fontSize) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setSelected(fontSize == i);
		}
		AppPreferencesHelper.saveIntegerPreferenceByKey("bbs_font_size", fontSize);
	}
}
