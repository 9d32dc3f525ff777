/*
 * Tracks the chosen item of a list panel and passes that item to the given SuitView as its source
 * on each selection. Closing the panel also asks the hosting FrameEditActivity to show its suit
 * list.
 */
package com.zendebex;

import android.content.Context;

import com.velrenix.photoframes.activity.FrameEditActivity;
import com.view.SuitView;

public class SuitPanel extends BasePanel{

  private SuitView suitView;
  private int selected = 0;

  public SuitPanel(Context context, SuitView suitView) {
    super(context);
    this.suitView = suitView;
  }

  @Override public int getSelected() {
    return selected;
  }

  @Override public void select(int index) {
    selected = index;
    suitView.setSourceBitmap(getItem(index));
  }

  @Override public void close() {
    // super.close runs first; the context must then be a FrameEditActivity for the cast that
    // follows.
    super.close();
    ((FrameEditActivity)getContext()).showSuitList();
  }
}
