package com.galvirex.app;

/**
 * BUBBLE and NOT_HANDLED let the activity handle the event as well; NO_BUBBLE stops it.
 */
public enum EventDelegateResult {
    BUBBLE, NO_BUBBLE, NOT_HANDLED
}
