package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/**
 * An interface for a VIZ only flow that captures both sides of the document. Combines
 * {@link VIZFlowInterface} and {@link DocumentTypeFlowInterface}
 */
@Keep
public interface VIZOnlyBothSidesFlowInterface extends VIZFlowInterface, DocumentTypeFlowInterface {
}
