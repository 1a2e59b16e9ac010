package com.talrotro.cakedefense;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper that holds an ant's four walking frames.
 */
public class GabViewFlipper extends ViewFlipper {

    /**
     * This is the only constructor, so the class cannot be inflated from a layout.
     */
    public GabViewFlipper(Context context)
    {
        super(context);
    }
}
