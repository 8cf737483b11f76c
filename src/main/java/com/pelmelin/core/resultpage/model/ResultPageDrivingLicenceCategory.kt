/*
 * Result-page item for one driving licence category: an image id, a name, and issue and expiry
 * dates as strings.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep

import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageDrivingLicenceCategory(
    val uiResources: UIResources,
    val imageResId: Int,
    val name: String,
    val dateOfIssuance: String,
    val dateOfExpiry: String,
) : ResultPageItem()
