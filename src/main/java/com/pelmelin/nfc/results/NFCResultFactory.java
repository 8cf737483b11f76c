/*
 * Single shared factory that passes its arguments unchanged to NFCResult's package-private
 * constructor, giving code outside the package a way to create results.
 */
package com.pelmelin.nfc.results;

import android.graphics.Bitmap;

import nl.galtatia.mrtd.model.ReadIDSession;

public final class NFCResultFactory {
    public static final NFCResultFactory instance = new NFCResultFactory();

    private NFCResultFactory() {
    }

    public final NFCResult createResult(ReadIDSession readIDSession, Bitmap faceImage, Bitmap signatureImage) {
        return new NFCResult(readIDSession, faceImage, signatureImage);
    }
}
