/*
 * Stand-in for the flat button of the Material Design UI library (com.gc.materialdesign), which
 * no registry serves here: a plain Button with the constructors layout inflation needs.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {
    public ButtonFlat(Context context) {
        super(context);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
