/*
 * Lets the user pick one of four image-quality modes, marks the choice by selecting one of four
 * ImageViews, and saves it under the bbs_image_quality preference. Each ImageView's index in the
 * array is the stored code, 0 to 3 in the order the rows are wired in onCreate.
 * SettingBrowsingActivity turns the same code back into a label.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;

public class SettingImageQualityActivity extends BaseStatFragmentActivity {
	private ImageView[] imageViews = new ImageView[4];

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingImageQualityActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_iamge_quality);

		findViewById(R.id.iv_back).setOnClickListener(onClickListener);
		findViewById(R.id.rl_quality_suto).setOnClickListener(onClickListener);
		findViewById(R.id.rl_quality_height).setOnClickListener(onClickListener);
		findViewById(R.id.rl_quality_low).setOnClickListener(onClickListener);
		findViewById(R.id.rl_quality_close).setOnClickListener(onClickListener);

		imageViews[0] = (ImageView) findViewById(R.id.iv_quality_auto);
		imageViews[1] = (ImageView) findViewById(R.id.iv_quality_height);
		imageViews[2] = (ImageView) findViewById(R.id.iv_quality_low);
		imageViews[3] = (ImageView) findViewById(R.id.iv_quality_close);

		// Defaults to 0 (auto) when unset; the loaded value is saved again by setImageQuality.
		int quality = AppPreferencesHelper.loadIntegerPreferenceByKey("bbs_image_quality", 0);
		setImageQuality(quality);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.rl_quality_suto) {
				setImageQuality(0);
			} else if (id == R.id.rl_quality_height) {
				setImageQuality(1);
			} else if (id == R.id.rl_quality_low) {
				setImageQuality(2);
			} else if (id == R.id.rl_quality_close) {
				setImageQuality(3);
			}
		}
	};

	/**
	 * Every click saves immediately, with no confirm step; for example, code 3 selects only
	 * iv_quality_close, and a code outside 0 to 3 leaves all four unselected but is still saved.
	 */
	private void setImageQuality(int quality) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setSelected(quality == i);
		}
		AppPreferencesHelper.saveIntegerPreferenceByKey("bbs_image_quality", quality);
	}
}
