/*
 * Result-page item for a labelled row: a label id with an optional argument, and up to two values,
 * each as text or a string resource, with an optional colour.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import androidx.annotation.StringRes

import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageLabelText(
    val uiResources: UIResources,
    @StringRes val labelResId: Int,
    val value: String? = null,
    @StringRes val valueResId: Int = 0,
    val valueColor: UIResources.ReadIDColor? = null,
    val value2: String? = null,
    @StringRes val value2ResId: Int = 0,
    val labelArgument:Any? = null,
    val addTopDivider: Boolean = true,
) : ResultPageItem()
