package com.galvirex.ui;

/**
 * Marks what a drawer screen presents.
 */
public interface HasFragmentInterface {
}
