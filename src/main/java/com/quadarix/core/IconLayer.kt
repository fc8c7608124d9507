package com.quadarix.core

import android.graphics.Bitmap

/**
 * One piece of an MPIcon: a bitmap and where it sits around the centre icon.
 */
class IconLayer(var icon: Bitmap?, var alignment: MPAlign)
