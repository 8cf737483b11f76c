package nl.galtatia.iddoc.connector.data.orchestration;

/**
 * The answer of an orchestration step (face verification, Veriff) that an OrchestrationResult
 * carries.
 */
public interface OrchestrationResponse {
}
