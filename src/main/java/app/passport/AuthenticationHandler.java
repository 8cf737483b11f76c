package app.passport;

import java.util.Map;

import card.ApduRequest;
import card.PassportFile;
import crypto.KeyInfo;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Steps of chip access and verification. Each step reports through the AuthCallback it is given.
 * The boolean-returning steps also give an immediate result.
 */
public interface AuthenticationHandler {

    boolean selectApplication(
            ApduRequest apduRequest,
            KeyInfo keyInfo,
            AuthCallback authCallback
    );

    void beginPaceAuthentication(
            PassportFile passportFile,
            AuthCallback authCallback
    );

    void beginAuthentication(
            PassportFile passportFile,
            AuthCallback authCallback
    );

    boolean checkChipAuthentication(
            DocumentType documentType,
            CAResult caResult,
            byte[] bytes,
            AuthCallback authCallback
    );

    boolean checkActiveAuthentication(
            DocumentType documentType,
            ActiveAuthenticationResult activeAuthenticationResult,
            AuthCallback authCallback
    );

    void storeFiles(
            Map<Integer, byte[]> files,
            PassportFile passportFile,
            AuthCallback authCallback
    );

    /**
     * Returns the overall VerificationStatus directly rather than through a callback, which is why
     * it takes no AuthCallback.
     */
    VerificationStatus verifyDocument(
            DocumentType documentType,
            ReadResult readResult,
            Object object1,
            Map<Integer, byte[]> files,
            PassportFile passportFile,
            ActiveAuthenticationResult activeAuthenticationResult,
            CAResult caResult
    );

    void cancel();
}
