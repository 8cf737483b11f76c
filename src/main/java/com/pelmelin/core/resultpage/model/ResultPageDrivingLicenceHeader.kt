/*
 * Result-page item for the driving licence header, carrying nothing but its UIResources.
 */
package com.pelmelin.core.resultpage.model

import androidx.annotation.Keep

import com.pelmelin.core.configuration.UIResources

@Keep
data class ResultPageDrivingLicenceHeader(
    val uiResources: UIResources,
) : ResultPageItem()
