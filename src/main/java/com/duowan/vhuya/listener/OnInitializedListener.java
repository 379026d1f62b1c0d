/*
 * Initialization result: the failure callback gets a readable reason, the success one no
 * arguments. BasePlayerController.initialize calls exactly one, at once on the caller's thread.
 */
package com.duowan.vhuya.listener;

/**
 * Result of PlayerController.initialize.
 */
public interface OnInitializedListener {
    void onInitializationFailure(String reason);

    void onInitializationSuccess();
}
