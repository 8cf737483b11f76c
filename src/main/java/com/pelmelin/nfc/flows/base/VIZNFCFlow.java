/*
 * Adds camera capture and document-type settings to NFCFlow by delegating to two owned objects.
 * documentTypeFlow keeps the allowed document types and the personal-number requirement, while
 * vizFlow keeps the capture and screen switches. Each setter forwards to one of them and returns
 * this for chaining, and each getter reads back from the same object, so the state lives only in
 * those two instances. Subclasses that override a setter, as NFCWithAccessControlFlow does, still
 * reach this delegation through super.
 */
package com.pelmelin.nfc.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.VIZConfirmationScreenConfiguration;
import com.pelmelin.core.configuration.VIZResultScreenConfiguration;
import com.pelmelin.core.flows.base.DocumentTypeFlow;
import com.pelmelin.core.flows.base.VIZFlow;
import com.pelmelin.core.flows.base.VIZNFCFlowInterface;

import java.util.Arrays;
import java.util.List;

@Keep
public abstract class VIZNFCFlow extends NFCFlow implements VIZNFCFlowInterface {

    /**
     * Created with the instance and never reassigned, so every document-type setter and getter on
     * this object works on the same inner settings.
     */
    private final DocumentTypeFlow documentTypeFlow = new DocumentTypeFlow();
    /**
     * Owns all capture and screen switches; their defaults are whatever VIZFlow starts with, since
     * this class sets none itself.
     */
    private final VIZFlow vizFlow = new VIZFlow();


    @Override
    public VIZNFCFlow setShouldPlayShutterSound(boolean shouldPlayShutterSound) {
        this.vizFlow.setShouldPlayShutterSound(shouldPlayShutterSound);

        return this;
    }

    @Override
    public VIZNFCFlow setShouldRequirePersonalNumber(boolean shouldRequirePersonalNumber) {
        this.documentTypeFlow.setShouldRequirePersonalNumber(shouldRequirePersonalNumber);

        return this;
    }

    @Override
    public VIZNFCFlow setShouldShowDocumentSelection(boolean shouldShowDocumentSelection) {
        this.vizFlow.setShouldShowDocumentSelection(shouldShowDocumentSelection);

        return this;
    }

    @Override
    public VIZNFCFlow setShouldShowTorchButton(boolean shouldShowTorchButton) {
        this.vizFlow.setShouldShowTorchButton(shouldShowTorchButton);

        return this;
    }

    @Override
    public VIZNFCFlow setShouldShowVIZConfirmation(boolean shouldShowVIZConfirmation) {
        // NFCWithAccessControlFlow reaches this from its constructor to switch the confirmation
        // screen off.
        this.vizFlow.setShouldShowVIZConfirmation(shouldShowVIZConfirmation);

        return this;
    }

    @Override
    public VIZNFCFlow setShouldShowVIZResult(boolean shouldShowVIZResult) {
        this.vizFlow.setShouldShowVIZResult(shouldShowVIZResult);

        return this;
    }

    @Override
    public VIZNFCFlow setTouchToFocusEnabled(boolean shouldEnableTouchToFocus) {
        this.vizFlow.setTouchToFocusEnabled(shouldEnableTouchToFocus);

        return this;
    }

    @Override
    public VIZNFCFlow setAllowedDocumentTypes(DocumentType... allowedDocumentTypes) {
        // Arrays.asList wraps the arguments in a fixed-size list backed by the array. Passing no
        // arguments gives an empty list, and an explicit null array makes Arrays.asList throw
        // NullPointerException.
        return setAllowedDocumentTypes(Arrays.asList(allowedDocumentTypes));
    }

    @Override
    public VIZNFCFlow setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes) {
        this.documentTypeFlow.setAllowedDocumentTypes(allowedDocumentTypes);

        return this;
    }

    @Override
    public List<DocumentType> getAllowedDocumentTypes() {
        return this.documentTypeFlow.getAllowedDocumentTypes();
    }

    @Override
    public VIZConfirmationScreenConfiguration getVIZConfirmationScreenConfiguration() {
        // Returns whatever vizFlow returns, so callers reach the configuration held by vizFlow.
        return this.vizFlow.getVIZConfirmationScreenConfiguration();
    }

    @Override
    public VIZResultScreenConfiguration getVIZResultScreenConfiguration() {
        return this.vizFlow.getVIZResultScreenConfiguration();
    }

    @Override
    public boolean isTouchToFocusEnabled() {
        return this.vizFlow.isTouchToFocusEnabled();
    }

    @Override
    public boolean shouldPlayShutterSound() {
        return this.vizFlow.shouldPlayShutterSound();
    }

    @Override
    public boolean shouldRequirePersonalNumber() {
        return this.documentTypeFlow.shouldRequirePersonalNumber();
    }

    @Override
    public boolean shouldShowDocumentSelection() {
        return this.vizFlow.shouldShowDocumentSelection();
    }

    @Override
    public boolean shouldShowTorchButton() {
        return this.vizFlow.shouldShowTorchButton();
    }

    @Override
    public boolean shouldShowVIZConfirmation() {
        return this.vizFlow.shouldShowVIZConfirmation();
    }

    @Override
    public boolean shouldShowVIZResult() {
        return this.vizFlow.shouldShowVIZResult();
    }
}
