/*
 * Result-page item pairing a label id with a required MRZ value string, plus an optional second
 * label, bitmap and text colour.
 */
package com.pelmelin.core.resultpage.model

import android.graphics.Bitmap

import androidx.annotation.Keep
import androidx.annotation.StringRes

import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageMrzLabelText(
    val uiResources: UIResources,
    @StringRes val labelResId: Int,
    val value: String,
    @StringRes val label2ResId: Int = 0,
    val bitmap: Bitmap? = null,
    val textColor: UIResources.ReadIDColor? = null,

    val addTopDivider: Boolean = true,
) : ResultPageItem()
