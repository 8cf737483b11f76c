package app.session;

import common.ErrorHandler;

/**
 * A session that is sent to the server once, at the end of the flow.
 */
public interface Committable {

    enum CommitStatus {
        UNCOMMITTED,
        SENDING,
        COMMITTED
    }

    void commit(CompletionHandler completionHandler, ErrorHandler errorHandler);

    CommitStatus getCommitStatus();
}
