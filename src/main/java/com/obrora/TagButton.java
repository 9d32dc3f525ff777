/*
 * A text button that carries an arbitrary tag object. On each click it passes the view and that
 * object to the ButtonClickListener set through setOnBtnClickListener.
 */
package com.obrora;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

public class TagButton extends AppCompatButton {
    private Object btnObject;
    private ButtonClickListener clickListener;

    public TagButton(Context context) {
        super(context);
        setupClickListener();
    }

    private void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that happen before a listener is set are ignored.
                if (clickListener != null)
                    clickListener.onClick(view, btnObject);
            }
        });
    }

    /**
     * The listener gets this object as it is at click time, so it can be changed at any point.
     */
    public void setBtnObject(Object btnObject) {
        this.btnObject = btnObject;
    }

    public Object getBtnObject() {
        return btnObject;
    }

    public void setOnBtnClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
