/*
 * Builds one tool's option view inside a bottom panel a quarter of the screen high and turns
 * touches on it into calls on a TextEditCallback. The constructor inflates the frame and wires
 * Close; initialize then picks one of four builders by the type fixed at construction and puts its
 * view in the content frame. The shadow builder keeps the chosen colour and its seek bar in fields
 * that sendShadow reads together, while the size, font and texture builders call the listener
 * directly. The listener is set by setTextItemPanelListener and cleared by onClose.
 */
package com.calnodor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;
import com.velrenix.photoframes.common.FileUtils;
import com.zendebex.OverlayPanel;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * One text tool's options, a quarter of the screen high: 0 shadow (colour and radius), 1 text
 * size, 2 font, 5 texture. Choices go to the TextEditCallback; "Close" asks it to close the panel.
 */
public class TextItemPanel extends OverlayPanel {

    /**
     * Values of the type chosen at construction; initialize's switch builds a view only for these
     * four, and any other value leaves the content frame empty.
     */
    static final int TYPE_SHADOW = 0;
    static final int TYPE_SIZE = 1;
    static final int TYPE_FONT = 2;
    static final int TYPE_TEXTURE = 5;

    /**
     * The shadow bar runs from 0 to 25 and starts at 25 / 2 = 12, since integer division drops the
     * half.
     */
    private static final int MAX_SHADOW = 25;
    /**
     * The size bar stores text size minus 10, so its range 0..110 stands for sizes 10..120 and the
     * default 40 is progress 30.
     */
    private static final int MIN_TEXT_SIZE = 10;
    private static final int MAX_TEXT_SIZE = 120;
    private static final int DEFAULT_TEXT_SIZE = 40;
    /**
     * Folder under assets whose files become texture thumbnails; each name is used both to decode
     * the thumbnail and to copy the file.
     */
    private static final String TEXTURE_FOLDER = "textures";

    private final int type;
    private TextEditCallback listener;
    /**
     * Set only by buildShadow and its swatches and read by sendShadow together with shadowBar, so
     * both hold values only for a shadow panel after initialize.
     */
    private ColorItem shadowColor;
    private SeekBar shadowBar;

    public TextItemPanel(Context context, int type, int screenHeight) {
        super(context);
        this.type = type;
        // The panel takes the full width and a quarter of the screen height, e.g. 1920 / 4 = 480
        // pixels, pinned to the bottom of its FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight / 4, Gravity.BOTTOM));
        LayoutInflater.from(context).inflate(R.layout.text_item_panel, this, true);
        findViewById(R.id.btn_text_item_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may not be set yet or may have been cleared by onClose, so Close
                // does nothing then.
                if (listener != null)
                    listener.onClose();
            }
        });
    }

    public void setTextItemPanelListener(TextEditCallback listener) {
        this.listener = listener;
    }

    /**
     * Builds the options of this panel's type and shows the panel.
     */
    public void initialize() {
        FrameLayout content = (FrameLayout) findViewById(R.id.frame_text_item_content);
        // Clearing first keeps a repeated initialize from stacking a second set of options.
        content.removeAllViews();
        switch (type) {
            case TYPE_SHADOW:
                content.addView(buildShadow());
                break;
            case TYPE_SIZE:
                content.addView(buildSize());
                break;
            case TYPE_FONT:
                content.addView(buildFonts());
                break;
            case TYPE_TEXTURE:
                content.addView(buildTextures());
                break;
            default:
                break;
        }
        refresh();
    }

    /**
     * The panel has been hidden and removed: nothing more goes to the callback.
     */
    public void onClose() {
        listener = null;
    }

    private View buildShadow() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        // Every palette entry is cast to ColorItem, so the palette must hold only ColorItems; the
        // first one is the colour sent until a swatch is tapped.
        List<ColorOption> colors = new ColorPalette(getContext(), 0).getColors();
        shadowColor = (ColorItem) colors.get(0);
        // Swatch sides and margins scale with screen density, e.g. 40 dp at density 2 is 80
        // pixels.
        int size = dp(40);
        int margin = dp(4);
        LinearLayout row = new LinearLayout(getContext());
        for (ColorOption option : colors) {
            final ColorItem color = (ColorItem) option;
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color.getColor());
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shadowColor = color;
                    // A tapped colour is sent with the bar's current radius, so colour and radius
                    // always go out as a pair.
                    sendShadow();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        box.addView(scroll);
        shadowBar = new SeekBar(getContext());
        shadowBar.setMax(MAX_SHADOW);
        // The start value is set before the listener is attached, so no shadow is sent until the
        // user moves the bar or taps a swatch.
        shadowBar.setProgress(MAX_SHADOW / 2);
        shadowBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change, by touch or by code, sends the
                // shadow.
                sendShadow();
            }
        });
        box.addView(shadowBar);
        return box;
    }

    private void sendShadow() {
        listener.onShadowChanged(shadowColor, shadowBar.getProgress());
    }

    private View buildSize() {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(MAX_TEXT_SIZE - MIN_TEXT_SIZE);
        // As with the shadow bar, setting the progress before attaching the listener sends no size
        // at start.
        bar.setProgress(DEFAULT_TEXT_SIZE - MIN_TEXT_SIZE);
        bar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds the offset back to get the text size, e.g. progress 30 gives 40 and the
                // bar's end 110 gives 120.
                listener.onSizeChanged(progress + MIN_TEXT_SIZE);
            }
        });
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        return bar;
    }

    private View buildFonts() {
        // The listener gets the index into this array, so the callback must read that index
        // against the same order.
        String[] families = getResources().getStringArray(R.array.font_families);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(8);
        for (int i = 0; i < families.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(families[i]);
            // Each entry is shown in its own family as a preview.
            item.setTypeface(Typeface.create(families[i], Typeface.NORMAL));
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setPadding(padding, padding, padding, padding);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position, not the family name.
                    listener.onSelected(position);
                }
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        return scroll;
    }

    private View buildTextures() {
        String[] names;
        try {
            // An IOException while listing leaves an empty row instead of failing.
            names = getContext().getAssets().list(TEXTURE_FOLDER);
        } catch (IOException e) {
            names = new String[0];
        }
        LinearLayout row = new LinearLayout(getContext());
        int size = dp(64);
        int margin = dp(4);
        for (final String name : names) {
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbnails are decoded subsampled by a power of two so that no side is above the
            // thumbnail size in pixels, keeping memory low when there are many textures.
            thumb.setImageBitmap(ImageLoader.decodeAsset(getContext(), TEXTURE_FOLDER + "/" + name, size));
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The asset is copied to a file only when tapped; when no file comes back,
                    // nothing is sent.
                    File file = FileUtils.copyAsset(getContext(), TEXTURE_FOLDER, name);
                    if (file != null)
                        listener.onTextureChanged(file);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(thumb, params);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(row);
        return scroll;
    }

    private int dp(float value) {
        // Converts dp to pixels, truncating, e.g. 4 dp at density 1.5 gives 6 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Only progress changes matter here. */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
