/*
 * Builds trust managers from the platform's default algorithm. Passing a null KeyStore to init
 * makes the factory use the system's installed certificate authorities. Both checked exceptions
 * from the platform are passed to the caller.
 */
package com.alvaza.base.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust managers for HttpClient's TLS connections: the platform's default trust store.
 */
class SSLFactory {
    private SSLFactory() {
    }

    static TrustManager[] getManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
