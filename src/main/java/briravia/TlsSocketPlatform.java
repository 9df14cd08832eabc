/*
 * Contract for a TLS backend that reports availability and socket fit, sets ALPN protocols for a
 * host, and reads the negotiated protocol.
 */
package briravia;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface TlsSocketPlatform {
    boolean canUseSocket(SSLSocket socket);

    void configureAlpnProtocols(SSLSocket socket, String host, List protocols);

    String getAlpnSelectedProtocol(SSLSocket socket);

    boolean isSupported();
}
