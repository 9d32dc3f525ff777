/*
 * Base class with empty handlers for text-editing events, so a listener overrides only the events
 * it needs, as the anonymous subclass in TextToolPanel does.
 */
package com.calnodor;

import java.io.File;

public class TextEditCallback {
  public void onClose() {}
  public void onTextChanged(String text) {}
  public void onColorChanged(int color) {}
  public void onTextureChanged(File file) {}
  public void onShadowChanged(ColorItem shadowData, float progress) {}
  public void onSelected(int position){}
  public void onSizeChanged(float size) {}
}
