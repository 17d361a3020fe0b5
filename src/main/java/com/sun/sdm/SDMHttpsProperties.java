/*
 * Prepares an HTTPS connection before it is used: the constructor looks for a keystore file in the
 * property directory, and setupProperties installs SDMHostnameVerifier and a socket factory. When
 * the keystore exists, its keys back a TLS context; otherwise the JVM default factory is set.
 * setupProperties has to be called before the connection opens for these settings to apply.
 */
package com.sun.sdm;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SDMHttpsProperties { 
   
  private static final String keystoreName = "SDMCertificate.properties";
  private static final String keystorePassword = "#keystore+password#";
  private static final String keyPassword = "#key+password#";

  private static final String instanceSSL = "TLS";
  private static final String instanceJKS = "JKS";
  private static final String instanceKEY = "SunX509";
  // End Constants

  private File keystore       = null;
  private HttpsURLConnection https = null;

  public SDMHttpsProperties(HttpURLConnection con) {

    // The cast throws ClassCastException for a connection that is not HTTPS, so callers must pass
    // one opened from an https URL.
    https = (HttpsURLConnection) con;
    
    try {
      // A missing file leaves keystore null, which makes setupProperties pick the default socket
      // factory.
      keystore = new File(SDMProps.PROP_PATH + File.separator + keystoreName);
      if (!keystore.exists())
        keystore = null;
    } catch (Exception ex) {
      keystore = null;
    }
  }

  public void setupProperties() {

    try {
      https.setHostnameVerifier(new SDMHostnameVerifier());

      // Create SSL context
      SSLContext sslCon = SSLContext.getInstance(instanceSSL);
      if (keystore != null) {
        KeyStore sdmStore = KeyStore.getInstance(instanceJKS);
        KeyManagerFactory sdmKeyMan = KeyManagerFactory.getInstance(instanceKEY);
        sdmStore.load(new FileInputStream(keystore),keystorePassword.toCharArray());
        sdmKeyMan.init(sdmStore, keyPassword.toCharArray());
        // Null trust managers and random source make SSLContext use its defaults, so only the key
        // side comes from the file.
        sslCon.init(sdmKeyMan.getKeyManagers(), (TrustManager[]) null, (SecureRandom) null);
        https.setSSLSocketFactory(sslCon.getSocketFactory());
      } else {
        https.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
      }

    } catch (Exception ex) {
    }
    return;

  }

}
