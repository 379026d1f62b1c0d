/*
 * Runs the features settings screen, whose main job is measuring and clearing the app's caches.
 * The shown size is recomputed on every onStart and again after a clear finishes, each time on a
 * background AsyncTask that posts the formatted text to the UI thread. Clearing shows a progress
 * dialog and wipes the Fresco image caches, the app's parent directory and the API client cache
 * off the main thread. When that is done it refreshes the size, reinitialises the directory and
 * dismisses the dialog.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;

public class SettingFeaturesActivity extends BaseStatFragmentActivity {
	private ProgressDialogFragment dialogFragment;

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingFeaturesActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_features);

		findViewById(R.id.iv_back).setOnClickListener(onClickListener);
		findViewById(R.id.rl_clear_cache).setOnClickListener(onClickListener);
		findViewById(R.id.rl_clear_chat_record).setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			String eventId = null;
			if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.rl_clear_cache) {
				clearCache();
				eventId = "辅助功能页_清除緩存";
			} else if (id == R.id.rl_clear_chat_record) {
				clearChatRecord();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing on every start keeps the figure current when the user returns from other
		// screens.
		refreshCacheSize();
	}

	private void clearChatRecord() {

	}

	private void clearCache() {
		// The dialog is kept in a field so onPostExecute can dismiss it once the background clear
		// ends.
		dialogFragment = ProgressDialogFragment.newInstance();
		dialogFragment.showDialog(this);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ImagePipeline imagePipeline = Fresco.getImagePipeline();
				imagePipeline.clearCaches();
				FileUtils.deleteFile(AppContext.getInstance().getParentPath());
				ApiClient2.clearCaches(); // api volley 缓存

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				refreshCacheSize();
				AppContext.getInstance().initPath(); // 重新初始化目录
				if (dialogFragment != null) {
					dialogFragment.dismissDialog();
				}
			}
		}.execute();
	}

	private void refreshCacheSize() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				long cacheSize = 0;
				try {
					// The three sources are added in order inside one try, so if any of them
					// throws, the sizes summed so far are still shown; for example, a failure
					// reading the Fresco cache leaves only the parent directory's size.
					cacheSize += FileUtils.getFileSize(new File(AppContext.getInstance().getParentPath()));
					cacheSize += Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize(); // fresco 缓存
					cacheSize += FileUtils.getFileSize(new File(AppContext.getInstance().getCacheDir(), "volley"));
				} catch (Exception e) {
				}
				// 转换单位为 --> KB/MB/GB
				return FileUtils.formatFileSize(cacheSize);
			}

			@Override
			protected void onPostExecute(String cacheSize) {
				super.onPostExecute(cacheSize);
				final TextView tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
				tvCacheSize.setText(cacheSize);
			}
		}.execute();
	}
}
