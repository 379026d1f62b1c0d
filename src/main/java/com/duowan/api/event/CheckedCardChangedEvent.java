package com.duowan.api.event;

/**
 * The set of checked cards changed.
 */
public class CheckedCardChangedEvent {
}
