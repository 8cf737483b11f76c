package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/**
 * An interface for a flow that captures both sides of the document before reading the chip.
 * Extension of {@link NFCWithVIZFlowInterface}
 */
@Keep
public interface NFCWithVIZBothSidesFlowInterface extends NFCWithVIZFlowInterface {
}
