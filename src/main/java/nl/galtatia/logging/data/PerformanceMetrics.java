package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * NFC performance per reader phase.
 */
@Data
public class PerformanceMetrics implements Serializable {

    private static final long serialVersionUID = 1L;

    private PerformanceMetric accessControl;
    private PerformanceMetric ldsBuffering;
    private PerformanceMetric verification;
    private PerformanceMetric document;
}
