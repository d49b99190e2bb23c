/*
 * Immutable width and height pair, stored as given with no range check; viewDidChangeSize reports
 * the old and new size.
 */
package com.rentavik.lib.ui;

/**
 * An ad's width and height.
 */
public final class AdSize {
  private final int mWidth;
  private final int mHeight;

  public AdSize(int width, int height) {
    mWidth = width;
    mHeight = height;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }
}
