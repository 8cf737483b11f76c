/*
 * Abstract base for result types that carries the session a result came from, set once at
 * construction and exposed read-only.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import nl.galtatia.mrtd.model.ReadIDSession;

@Keep
public abstract class BaseResult {


    private final ReadIDSession readIDSession;

    protected BaseResult(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    public ReadIDSession getReadIDSession() {
        return readIDSession;
    }
}
