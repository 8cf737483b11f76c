/*
 * Adds the face and signature bitmaps to the session kept by BaseResult. The final fields are set
 * once in a package-private constructor, so code outside this package obtains instances through
 * NFCResultFactory.
 */
package com.pelmelin.nfc.results;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.pelmelin.core.results.BaseResult;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public class NFCResult extends BaseResult {

    private final Bitmap faceImage;

    private final Bitmap signatureImage;

    NFCResult(ReadIDSession readIDSession, Bitmap faceImage, Bitmap signatureImage) {
        super(readIDSession);
        this.faceImage = faceImage;
        this.signatureImage = signatureImage;
    }

    public Bitmap getFaceImage() {
        return this.faceImage;
    }

    public Bitmap getSignatureImage() {
        return this.signatureImage;
    }
}
