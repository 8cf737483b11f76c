package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The performance metrics of the phases of chip reading.
 */
public class NFCPerformanceMetrics implements Serializable {

    private static final long serialVersionUID = 1L;

    private NFCPerformanceMetric accessControl;
    private NFCPerformanceMetric ldsBuffering;
    private NFCPerformanceMetric verification;
    private NFCPerformanceMetric document;

    public NFCPerformanceMetrics() {
    }

    public NFCPerformanceMetric getAccessControl() {
        return accessControl;
    }

    public NFCPerformanceMetric getLdsBuffering() {
        return ldsBuffering;
    }

    public NFCPerformanceMetric getVerification() {
        return verification;
    }

    public NFCPerformanceMetric getDocument() {
        return document;
    }
}
