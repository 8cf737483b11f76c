package resultsupport;

import com.pelmelin.core.configuration.NFCResultDataMode;
import com.pelmelin.core.configuration.NFCResultScreenConfiguration;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCFlowInterface;
import com.pelmelin.nfc.results.NFCResult;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * The NFC result screen configuration's switches for the sections of the NFC data page. A flow
 * without NFC shows none of them.
 */
public final class NFCResultSections {

    public static boolean shouldShowFaceImage(Flow flow, NFCResult nfcResult) {
        NFCResultScreenConfiguration configuration = configurationOf(flow);
        return configuration != null && configuration.shouldShowFaceImage() && nfcResult.getFaceImage() != null;
    }

    public static boolean shouldShowSignatureImage(Flow flow, NFCResult nfcResult) {
        NFCResultScreenConfiguration configuration = configurationOf(flow);
        return configuration != null && configuration.shouldShowSignatureImage() && nfcResult.getSignatureImage() != null;
    }

    /**
     * The chip's MRZ lines belong to the full data listing (NFCResultDataMode.ALL).
     */
    public static boolean shouldShowMrz(Flow flow, ReadIDSession session) {
        NFCResultScreenConfiguration configuration = configurationOf(flow);
        return configuration != null && configuration.getNFCResultDataMode() == NFCResultDataMode.ALL;
    }

    /**
     * Needs the switch and a session that went through an NFC read, whose status is then shown.
     */
    public static boolean shouldShowVerificationStatus(Flow flow, ReadIDSession session) {
        NFCResultScreenConfiguration configuration = configurationOf(flow);
        return configuration != null && configuration.shouldShowVerificationResult() && session.getNFCSession() != null;
    }

    private static NFCResultScreenConfiguration configurationOf(Flow flow) {
        return flow instanceof NFCFlowInterface ? ((NFCFlowInterface) flow).getNFCResultScreenConfiguration() : null;
    }

    private NFCResultSections() {
    }
}
