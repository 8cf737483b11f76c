package results;

import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCFlowInterface;

import nl.galtatia.mrtd.model.ReadIDSession;

import resultsupport.NFCResultSections;

/**
 * Which pages the NFC result screen has: the data page when there is anything to list on it, the
 * security page when the flow's NFC result screen configuration asks for it.
 */
public final class ResultPages {

    public static boolean showsDataPage(Flow flow, ReadIDSession session, ResultData resultData) {
        if (!(flow instanceof NFCFlowInterface)) {
            return false;
        }
        if (session != null && (session.getDocumentContent() != null || NFCResultSections.shouldShowVerificationStatus(flow, session))) {
            return true;
        }
        return resultData.getNfcResult() != null
                && (NFCResultSections.shouldShowFaceImage(flow, resultData.getNfcResult()) || NFCResultSections.shouldShowSignatureImage(flow, resultData.getNfcResult()));
    }

    public static boolean showsSecurityPage(Flow flow) {
        return flow instanceof NFCFlowInterface && ((NFCFlowInterface) flow).getNFCResultScreenConfiguration().shouldShowSecurityResult();
    }

    private ResultPages() {
    }
}
