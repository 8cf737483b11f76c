package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/**
 * An interface for configuring app state in the case of cancelling NFC reading. Extension of {@link VIZNFCFlowInterface}
 */
@Keep
public interface NFCWithVIZFlowInterface extends VIZNFCFlowInterface {
    /**
     * Sets whether or not to commit the session without NFC (VIZ only) when NFC is cancelled
     * prematurely.
     *
     * @param shouldCommitSessionWithoutNFC Whether or not to commit session without NFC (VIZ only)
     * @return The current instance of the flow
     */
    NFCWithVIZFlowInterface setShouldCommitSessionWithoutNFC(boolean shouldCommitSessionWithoutNFC);

    /**
     * @return Whether or not to commit session if NFC reading is cancelled prematurely
     */
    boolean shouldCommitSessionWithoutNFC();
}
