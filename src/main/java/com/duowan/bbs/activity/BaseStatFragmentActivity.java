package com.duowan.bbs.activity;

/**
 * The forum's name for the activity base that reports page times to the statistics.
 */
public class BaseStatFragmentActivity extends com.duowan.BaseFragmentActivity {
}
