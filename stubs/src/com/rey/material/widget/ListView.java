/*
 * Stand-in for the Material library's ListView (its appcompat base is not served): the platform ListView.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
