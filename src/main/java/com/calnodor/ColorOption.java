/*
 * A selectable color is reduced to its position in a palette and its packed color int.
 */
package com.calnodor;

public interface ColorOption {

  int getIndex();

  int getColor();
}
