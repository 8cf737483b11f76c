package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/**
 * An interface for configuring a flow that captures the VIZ before reading the chip. Combines
 * {@link NFCFlowInterface}, {@link VIZFlowInterface} and {@link DocumentTypeFlowInterface}
 */
@Keep
public interface VIZNFCFlowInterface extends NFCFlowInterface, VIZFlowInterface, DocumentTypeFlowInterface {
}
