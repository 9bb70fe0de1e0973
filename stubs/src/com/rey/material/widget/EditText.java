/*
 * Stand-in for the Material library's EditText (its appcompat base is not served): the platform EditText.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
