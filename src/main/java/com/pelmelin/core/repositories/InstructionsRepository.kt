package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.utils.InstructionsUtils

/**
 * Whether the VIZ instructions are shown for a document type, remembered per type in the
 * preferences kept by InstructionsUtils.
 */
@Keep
class InstructionsRepository(private val context: Context) {

    fun shouldShowVizInstructions(flow: Flow?, internalDocumentType: InternalDocumentType?): Boolean =
        InstructionsUtils.INSTANCE.shouldShowVizInstructions(context, flow, internalDocumentType)

    fun markVizInstructionsUnderstood(internalDocumentType: InternalDocumentType?) =
        InstructionsUtils.INSTANCE.markVizInstructionsUnderstood(context, internalDocumentType)
}
