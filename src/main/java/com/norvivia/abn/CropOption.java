package com.norvivia.abn;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Container class to hold the image's apps.
 *
 */
public class CropOption {
    /**
     * Holds one app's label, its icon and the intent that launches it.
     */
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
