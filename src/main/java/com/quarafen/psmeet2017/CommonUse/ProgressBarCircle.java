package com.quarafen.psmeet2017.CommonUse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The round spinner that screens show while they load. */
public class ProgressBarCircle extends ProgressBar {

    public ProgressBarCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
