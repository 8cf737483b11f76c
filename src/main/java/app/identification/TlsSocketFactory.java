/*
 * An SSLSocketFactory that delegates socket creation to the factory of an SSLContext and restricts
 * each resulting SSL socket to TLSv1.1 and TLSv1.2. Every createSocket overload passes its result
 * through enableTls, while cipher suite queries go straight to the delegate. ApiClient builds it
 * from its pinned context, so trust comes from that context and the choice of protocol comes from
 * here.
 */
package app.identification;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /** Uses the platform's default trust. */
    public TlsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        this(defaultContext());
    }

    /**
     * Initialising with nulls uses the platform's default key managers, trust managers and random
     * source.
     */
    private static SSLContext defaultContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context;
    }

    public TlsSocketFactory(SSLContext sslContext) {
        super();
        delegate = sslContext.getSocketFactory();
    }

    /**
     * Non-SSL sockets are returned unchanged; setEnabledProtocols throws if a listed version is
     * not supported by the platform.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
    /**
     * The layered overload wraps an existing connected socket, as when tunnelling through a proxy.
     */
    @Override
    public Socket createSocket(Socket socket, String address, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(socket, address, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
