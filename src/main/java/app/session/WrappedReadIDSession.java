package app.session;

/**
 * A session kept for the server: its chip verification is done by the server, not on the device.
 */
public interface WrappedReadIDSession {
}
