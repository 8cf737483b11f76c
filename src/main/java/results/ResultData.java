package results;

import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.nfc.results.NFCResult;

/**
 * What the NFC read left for the result screen: the NFCResult (face and signature images) stored
 * in the shared data, or null before a read has stored one.
 */
public final class ResultData {
    private final NFCResult nfcResult;

    private ResultData(NFCResult nfcResult) {
        this.nfcResult = nfcResult;
    }

    public static ResultData from(ReadIDDataRepository repository) {
        return new ResultData(repository.getResult(NFCResult.class));
    }

    public NFCResult getNfcResult() {
        return nfcResult;
    }
}
