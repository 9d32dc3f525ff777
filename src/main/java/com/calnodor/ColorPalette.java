/*
 * Builds a list of color options from the color_array string resource, one ColorItem per entry,
 * using its array position as the index and an empty label. Only pattern type 0 fills the list;
 * any other type leaves it empty.
 */
package com.calnodor;

import android.content.Context;

import com.lovelyring.photoframes.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {

  private List<ColorOption> colors = new ArrayList<ColorOption>();

  private Context context;

  public ColorPalette(Context context, int patternType) {
    this.context = context;
    if (patternType == 0) {
      String[] names = this.context.getResources().getStringArray(R.array.color_array);
      for (int i = 0; i < names.length; i++) {
        colors.add(createColor("", i, names[i]));
      }
    }
  }

  public List<ColorOption> getColors() {
    // Returns the field itself, so callers share this list and any change they make to it.
    return colors;
  }

  public ColorItem createColor(String label, int index, String color) {
    ColorItem myColor = new ColorItem();
    myColor.setContext(context);
    myColor.setIndex(index);
    myColor.setLabel(label);
    myColor.setHexColor(color);
    return myColor;
  }
}
