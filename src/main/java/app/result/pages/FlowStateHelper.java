package app.result.pages;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.mrz.results.VIZResult;

/**
 * The VIZ result of the running flow, as stored in the shared session data. The repository only
 * forwards to ReadIDData, so clearing goes to ReadIDData directly.
 */
public final class FlowStateHelper {
    /**
     * Null until a capture has stored a result, and again after clearVizResult.
     */
    public static VIZResult getVizResult(ReadIDDataRepository readIDDataRepository) {
        return readIDDataRepository.getResult(VIZResult.class);
    }

    /**
     * Drops the stored VIZ result, so the next capture builds a new one instead of merging into it.
     */
    public static void clearVizResult(ReadIDDataRepository readIDDataRepository) {
        ReadIDData.removeResult(VIZResult.class);
    }

    private FlowStateHelper() {}
}
