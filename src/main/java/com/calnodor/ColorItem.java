/*
 * Holds one palette entry as a position index plus a hex color string, which is parsed into an
 * Android color int each time the color is read.
 */
package com.calnodor;

import android.content.Context;
import android.graphics.Color;

public class ColorItem implements ColorOption {
  private Context context;
  private int index;
  private String hexColor;

  public void setContext(Context context) {
    this.context = context;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public int getIndex() {
    return this.index;
  }

  public void setHexColor(String value) {
    this.hexColor = value;
  }

  // The label is not kept
  public void setLabel(String label) {

  }

  @Override
  public int getColor() {
    // Parsing happens on every call; a string that is not a valid color makes Color.parseColor
    // throw IllegalArgumentException.
    return Color.parseColor(hexColor);
  }
}
