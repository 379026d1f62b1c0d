package com.duowan;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments. It registers nothing on EventBus: each subclass that
 * handles events registers itself.
 */
public class BaseFragment extends Fragment {
}
