package app.passport;

import java.util.Map;

import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Steps of chip access and verification. Each step reports through the VerificationRecorder it is given.
 * The boolean-returning steps also give an immediate result.
 */
public interface AuthenticationHandler {

    boolean selectApplication(
            CardSecurityFile apduRequest,
            PACECAMResult keyInfo,
            VerificationRecorder authCallback
    );

    void beginPaceAuthentication(
            SODFile passportFile,
            VerificationRecorder authCallback
    );

    void beginAuthentication(
            SODFile passportFile,
            VerificationRecorder authCallback
    );

    boolean checkChipAuthentication(
            DocumentType documentType,
            CAResult caResult,
            byte[] bytes,
            VerificationRecorder authCallback
    );

    boolean checkActiveAuthentication(
            DocumentType documentType,
            ActiveAuthenticationResult activeAuthenticationResult,
            VerificationRecorder authCallback
    );

    void storeFiles(
            Map<Integer, byte[]> files,
            SODFile passportFile,
            VerificationRecorder authCallback
    );

    /**
     * Returns the overall VerificationStatus directly rather than through a callback, which is why
     * it takes no VerificationRecorder.
     */
    VerificationStatus verifyDocument(
            DocumentType documentType,
            AccessFlags readResult,
            Object object1,
            Map<Integer, byte[]> files,
            SODFile passportFile,
            ActiveAuthenticationResult activeAuthenticationResult,
            CAResult caResult
    );

    void cancel();
}
