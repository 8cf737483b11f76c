/*
 * Result-page item holding a bitmap, its transition and screen names, and optional size and
 * description resource ids.
 */
package com.pelmelin.core.resultpage.model

import android.graphics.Bitmap

import androidx.annotation.DimenRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

/**
 * Width, height and description ids default to 0, which Android never assigns to a resource.
 */
@Keep
data class ResultPageImage(
    val bitmap: Bitmap,
    @DimenRes val widthResId: Int = 0,
    @DimenRes val heightResId: Int = 0,
    @StringRes val contentDescriptionResId: Int = 0,
    val transitionName: String,
    val screenName: String,
) : ResultPageItem()
