package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/**
 * An interface for a flow that falls back to capturing both VIZ sides when the chip cannot be
 * read. Extension of {@link VIZNFCFlowInterface}
 */
@Keep
public interface NFCWithVIZFallbackFlowInterface extends VIZNFCFlowInterface {
}
