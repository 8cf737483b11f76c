/*
 * A card view whose initial front and back images depend on the document type. init first runs the
 * inherited setup with the UI resources and then picks the image pair for TD1, TD2 or CNIS.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.Keep

import resources.DocumentImages
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources

@Keep
class AnimatableIdentityCard @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatableCard(context, attrs, defStyleAttr) {

    fun init(uiResources: UIResources, internalDocumentType: InternalDocumentType) {
        init(uiResources)

        // Any other document type falls into the empty else branch, so no initial images are set
        // here and the card keeps whatever the inherited init left.
        when (internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1 -> {
                setInitialFrontImageResource(DocumentImages.IDENTITY_CARD_TD1_FRONT)
                // Only the TD1 back image is set with the extra true argument; the other types use
                // the default.
                setInitialBackImageResource(DocumentImages.IDENTITY_CARD_TD1_BACK, true)
            }

            InternalDocumentType.IDENTITY_CARD_TD2 -> {
                setInitialFrontImageResource(DocumentImages.IDENTITY_CARD_TD2_FRONT)
                setInitialBackImageResource(DocumentImages.IDENTITY_CARD_TD2_BACK)
            }

            InternalDocumentType.CNIS -> {
                setInitialFrontImageResource(DocumentImages.CNIS_FRONT)
                setInitialBackImageResource(DocumentImages.CNIS_BACK)
            }

            else -> {}
        }
    }


}
