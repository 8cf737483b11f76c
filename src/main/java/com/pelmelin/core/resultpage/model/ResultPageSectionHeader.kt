/*
 * Result page item for a section header: title resource, UI resources and an optional text color.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageSectionHeader(
    val uiResources: UIResources,
    val titleResId: Int,
    val textColor: UIResources.ReadIDColor? = null
) : ResultPageItem()
