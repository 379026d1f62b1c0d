package com.duowan.bbs.activity;

/**
 * The forum's name for the app's base fragment; one role under two names.
 */
public class BaseFragment extends com.duowan.BaseFragment {
}
