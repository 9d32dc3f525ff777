/*
 * The image-button form of TagButton: it stores a tag object and forwards each click, with the
 * clicked view and that object, to the ButtonClickListener if one is set.
 */
package com.obrora;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

public class TagImageButton extends AppCompatImageButton {
    private Object btnObject;
    private ButtonClickListener clickListener;

    public TagImageButton(Context context) {
        super(context);
        setupClickListener();
    }

    private void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the click does nothing.
                if (clickListener != null) {
                    clickListener.onClick(view, btnObject);
                }
            }
        });
    }

    /**
     * The object is read when a click happens, so replacing it later changes what the listener
     * receives.
     */
    public void setBtnObject(Object btnObject) {
        this.btnObject = btnObject;
    }

    public Object getBtnObject() {
        return this.btnObject;
    }

    public void setOnBtnClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
