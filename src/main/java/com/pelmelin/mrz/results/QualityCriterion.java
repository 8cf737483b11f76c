/*
 * Outcome of one image quality check: whether it was required and whether it passed, failed, was
 * degraded or was disabled. Both are fixed at construction.
 */
package com.pelmelin.mrz.results;

import androidx.annotation.Keep;

@Keep
public class QualityCriterion {

    @Keep
    public enum Result {
        PASSED,
        FAILED,
        DEGRADED,
        DISABLED,
    }

    private final boolean required;
    private final Result result;

    public QualityCriterion(boolean required, Result result) {
        this.required = required;
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public boolean isRequired() {
        return required;
    }

}
