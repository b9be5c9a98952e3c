/*
 * Shared drawing constants: a draw filter that sets anti-aliasing and bitmap filtering and clears
 * no flags, plus the default plain and bold typefaces.
 */
package com.fennolor.draw.finger.spinner.utils

import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Typeface

object AppConstantUtil {
    val paintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val typeface: Typeface = Typeface.DEFAULT
    val typeface_bold: Typeface = Typeface.DEFAULT_BOLD
}
