/*
 * Fills a grid with the strings from R.array.symbols, one large centred symbol per cell. Picking a
 * symbol adds it as a text sticker on the activity's sticker view, then goes back.
 */
package com.velrenix.photoframes.common;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lovelyring.photoframes.R;
import com.velrenix.photoframes.activity.BaseActivity;

import java.util.Arrays;

/**
 * Grid of symbol characters; a pick adds it as a text sticker.
 */
public class TextFragment extends GridFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.symbols)));
    }

    @Override
    protected View getCell(String item, View convertView, ViewGroup parent) {
        // A recycled cell already has its size, gravity and padding, so only a new one is styled;
        // the text is set either way.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(parent.getContext());
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
        }
        cell.setText(item);
        return cell;
    }

    @Override
    protected void onPick(String item) {
        ((BaseActivity) getActivity()).getStickerView().addText(item);
        // Leaves the symbol grid once the sticker is on the view.
        getActivity().onBackPressed();
    }
}
