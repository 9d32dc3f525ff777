/*
 * Presents the text tools as an icon list and routes each selected tool to one of two places:
 * straight to the hosting BaseActivity, or into a TextItemPanel opened inside this view.
 * setActivity must be called after construction, because it builds the icon/label pairs and sets
 * up the list. Every action casts the stored activity to BaseActivity. Events from a TextItemPanel
 * return through one shared TextEditCallback, which forwards them to the activity. dismiss lets an
 * open child panel handle the close first, and only removes the child once it reports being
 * dismissed.
 */
package com.calnodor;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;

import com.velrenix.photoframes.common.AppConstants;
import com.velrenix.photoframes.activity.BaseActivity;
import com.zendebex.IconListPanel;
import com.zendebex.OverlayPanel;
import com.lovelyring.photoframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar of text tools; icon and label arrays must stay the same length and order as the cases in
 * onItemSelected.
 */
public class TextToolPanel extends IconListPanel<Integer[]> {

  /**
   * These static arrays are shared by all instances and rebuilt by each constructor; entry i of
   * each belongs to the tool at index i.
   */
  public static int[] labelIds;
  private static int[] iconIds;
  private static TextToolPanel instance;
  private OverlayPanel subPanel;
  private TextItemPanel textPanel;
  private Activity activity;

  public TextToolPanel(final Context context) {
    super(context);
    initResources();
  }


  /**
   * Runs from the constructor, before setActivity reads these arrays. Each array holds 13 entries,
   * one per case 0 to 12.
   */
  void initResources() {

    iconIds = new int[] {
        R.mipmap.add_text_icon,
        R.mipmap.add_text_icon,
        R.mipmap.format_bold,
        R.mipmap.format_italic,
        R.mipmap.format_underline,
        R.mipmap.shadow,
        R.mipmap.format_align_left,
        R.mipmap.format_align_center,
        R.mipmap.format_align_right,
        R.mipmap.text_size,
        R.mipmap.font_icon,
        R.mipmap.color_icon,
        R.mipmap.texture_icon
    };

    labelIds = new int[] {
        R.string.add_new_text,
        R.string.creative,
        R.string.bold_format,
        R.string.italic_format, R.string.underline_format, R.string.shadow, R.string.left_align,
        R.string.center_align, R.string.right_align, R.string.text_size, R.string.font, R.string.text_color, R.string.texture
    };
    subPanel = null;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
    // Each option is an {iconId, labelId} pair. For example, option 5 pairs the shadow icon with
    // the shadow label.
    List<Integer[]> options = new ArrayList<Integer[]>();
    for(int i=0;i<iconIds.length;i++) {
      options.add(new Integer[]{iconIds[i],labelIds[i]});
    }
    super.setupPanel(activity, options);
  }

  @Override
  public void release() {
    // Clears the text panel reference and the static instance; subPanel and activity are left as
    // they are.
    textPanel = null;
    instance = null;
  }

  @Override
  public boolean isDismissible() {
    return true;
  }

  @Override
  public boolean dismiss() {

    // A true result from the child's own dismiss means the child consumed the request, so this
    // panel also reports it as handled.
    if (textPanel != null) {
      if (textPanel.dismiss()) {
        return true;
      }
      // Otherwise the child is removed only when its listener fires. textPanel stays set until
      // then, so further dismiss calls still reach it.
      textPanel.setDismissListener(new OverlayPanel.DismissListener() {
        @Override
        public void onDismiss() {
          textPanel.onClose();
          removeView(textPanel);
          resetSelection();
          textPanel = null;
        }
      });
      return true;
    }

    if (subPanel != null) {
      if (subPanel != null && subPanel.dismiss()) {
        return true;
      }
      subPanel.setDismissListener(new OverlayPanel.DismissListener() {
        @Override
        public void onDismiss() {
          removeView(subPanel);
          resetSelection();
          subPanel = null;
        }
      });
      return true;
    }
    // False is returned only when neither child panel is open.
    return false;
  }

  @Override
  public void onItemSelected(int index) {
    // -1 is mapped to index 0, Add New Text.
    if (index == -1) index = 0;

    // Any sub panel from an earlier selection is removed first, whichever tool is now picked.
    if (subPanel != null) {
      removeView(subPanel);
      subPanel = null;
    }

    switch (index) {
      case 0: // Add New Text
        ((BaseActivity)this.activity).addNewText();
        break;
      case 1: // Creative
        ((BaseActivity)this.activity).showCreativeOptions();
        break;
      case 2: // Bold
        ((BaseActivity)this.activity).toggleBold();
        break;

      case 3: // Italic
        ((BaseActivity)this.activity).toggleItalic();
        break;
      case 4: // Underline
        ((BaseActivity)this.activity).toggleUnderline();
        break;
      case 5: // Shadow
        // The type chooses which TextItemPanel content is shown.
        showTextPanel(TextItemPanel.TYPE_SHADOW);
        break;
      case 6: // Left align
        ((BaseActivity)this.activity).setAlignment(Layout.Alignment.ALIGN_NORMAL);
        break;
      case 7: // Center align
        ((BaseActivity)this.activity).setAlignment(Layout.Alignment.ALIGN_CENTER);
        break;
      case 8: // Right align
        ((BaseActivity)this.activity).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        break;
      case 9: // Text size
        showTextPanel(TextItemPanel.TYPE_SIZE);
        break;
      case 10: // Font
        showTextPanel(TextItemPanel.TYPE_FONT);
        break;

      case 11: // Text color
        ((BaseActivity)this.activity).showTextColorPicker();
        break;
      case 12: // Texture
        showTextPanel(TextItemPanel.TYPE_TEXTURE);
        break;
      default:
        break;
    }
  }

  private void showTextPanel(int type) {
    // Only one TextItemPanel exists at a time; opening another tool replaces the current one.
    if (textPanel != null) {
      removeView(textPanel);
      textPanel = null;
    }
    // A new panel is built on every call, sized from the stored screen height. It is added as GONE
    // and initialized only after it is attached to this view.
    textPanel = new TextItemPanel(getContext(), type, AppConstants.screenHeight);
    textPanel.setTextItemPanelListener(listener);
    addView(textPanel);
    textPanel.setVisibility(GONE);
    textPanel.initialize();
  }

  /**
   * Shared by every TextItemPanel this view creates. onClose goes through dismiss(), so closing
   * from inside the child uses the same path as an outside dismiss.
   */
  private TextEditCallback listener = new TextEditCallback() {
    @Override public void onClose() {
      dismiss();
    }

    // Passes the slider progress and the chosen ColorItem's parsed color, with both middle
    // arguments fixed at 10.
    @Override
    public void onShadowChanged(ColorItem shadowData, float progress) {
      ((BaseActivity)activity).setShadow(progress,10,10,shadowData.getColor());
    }

    @Override public void onSizeChanged(float size) {
      ((BaseActivity)activity).setTextSize(size);
    }

    @Override public void onSelected(int position) {
      ((BaseActivity)activity).selectStyle(position);
    }

    // Text and texture both go through applyText, passing null for whichever part is not being
    // changed.
    @Override public void onTextChanged(String text) {
      ((BaseActivity)activity).applyText(text,null);
    }

    @Override public void onColorChanged(int color) {
      ((BaseActivity)activity).setTextColor(color);
    }

    @Override public void onTextureChanged(File imageFile) {
      ((BaseActivity)activity).applyText(null,imageFile);
    }
  };
}
