/*
 * Implements an X509 trust manager whose check methods hand each non-empty certificate chain to
 * the platform's default X509 trust manager. That default manager is looked up lazily and then
 * cached in a field. A chain is stored only when its check returns without throwing, and
 * getAcceptedIssuers returns the most recently stored chain.
 */
package com.sun.sdm;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SDMTrustManager implements X509TrustManager {
    /**
     * Shared by both check methods; each completed check replaces it, whether the chain came from
     * a client or a server.
     */
    private X509Certificate [] certificates = null;
    private X509TrustManager defaultTrustManager = null;

    public void checkClientTrusted(X509Certificate [] certificates,
            String authType) throws CertificateException {

        // validate the chain against the platform's trusted roots
        if (certificates != null && certificates.length > 0) {
            getDefaultTrustManager().checkClientTrusted(certificates, authType);
        }
        // Reached only if the delegate did not throw, so a rejected chain never replaces the
        // stored one.
        this.certificates = certificates;
        return;
    }

    public void checkServerTrusted(X509Certificate [] certificates,
            String authType) throws CertificateException {

        // validate the chain against the platform's trusted roots
        if (certificates != null && certificates.length > 0) {
            getDefaultTrustManager().checkServerTrusted(certificates, authType);
        }
        this.certificates = certificates;
        return;
    }

    public X509Certificate [] getAcceptedIssuers() {
        return certificates;
    }

    /*
     * Looks up the platform's default X509 trust manager once.
     */
    private X509TrustManager getDefaultTrustManager() throws CertificateException {
        // The lookup runs only until it succeeds; later calls reuse the cached manager.
        if (defaultTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                TrustManager [] managers = factory.getTrustManagers();
                // The factory may return other TrustManager kinds, so the first X509TrustManager
                // is taken.
                for (int i = 0; i < managers.length; i++) {
                    if (managers[i] instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) managers[i];
                        break;
                    }
                }
            } catch (Exception e) {
                // Lookup failures become CertificateException, the only checked exception the
                // check methods declare.
                throw new CertificateException("No default trust manager available");
            }
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
        }
        return defaultTrustManager;
    }
}
