/*
 * Click callback for tag buttons; its onClick does nothing unless overridden.
 */
package com.obrora;

import android.view.View;

public class ButtonClickListener {
    public void onClick(View view, Object btnObject) {

    }
}
