/*
 * Hosts FollowForumsFragment to show the forums a user follows. start() puts the uid into the
 * intent extras, and onCreate sets a title that says whether the list is the logged-in user's or
 * someone else's. Without a UID extra, the activity finishes at once.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.login.LoginStatus;

public class FollowForumsActivity extends BaseFragmentActivity {

	/**
	 * The same key is read by FollowForumsFragment, because the extras are passed on as its
	 * arguments.
	 */
	public static final String UID = "com.duowan.bbs.UID";
	private FollowForumsFragment followForumsFragment;

	public static void start(Context context, int uid) {

		Intent intent = new Intent(context, FollowForumsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(UID,uid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_forums);

		if(getIntent() !=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(UID)){

			TextView titleTextView = (TextView) findViewById(R.id.tv_title);
			int uid = getIntent().getExtras().getInt(UID);
			// A positive uid that differs from the login id is another user's list. A uid of 0 or
			// the user's own id gives the "my forums" title.
			if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId())
				titleTextView.setText(getString(R.string.ta_forums));
			else
				titleTextView.setText(getString(R.string.my_forums));

			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// After recreation, the fragment manager has already restored the fragment, so it is
			// looked up instead of adding a second one.
			if(savedInstanceState!=null){
				followForumsFragment = (FollowForumsFragment) getSupportFragmentManager().
						findFragmentById(R.id.fragment_container);
			}else{
				followForumsFragment = FollowForumsFragment.newInstance();
				// All extras are passed on as arguments, so the fragment can read UID under the
				// same key.
				followForumsFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container,followForumsFragment).commit();
			}

		}else{
			finish();
		}
	}

}
