/*
 * Result-page item for a bare MRZ string with an optional text colour; addTopMargin defaults to
 * true.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep

import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageMrzText(
    val uiResources: UIResources,
    val value: String,
    val textColor: UIResources.ReadIDColor? = null,
    val addTopMargin: Boolean = true,
) : ResultPageItem()
