/*
 * Result page item showing one text string resource with its UI resources.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep
import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageText(
    val uiResources: UIResources,
    val valueResId: Int
) : ResultPageItem()
