/*
 * Verifies hostnames by delegating to whatever default verifier HttpsURLConnection holds at the
 * moment each check runs.
 */
package com.sun.sdm;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SDMHostnameVerifier implements HostnameVerifier {
  
  public boolean verify(String urlHostName, SSLSession session) {
    try {
      return ( 	HttpsURLConnection.getDefaultHostnameVerifier().
        			verify( urlHostName, session ) );
    }
    catch(Exception e) {
      // An exception from the default verifier counts as a mismatch instead of reaching the
      // caller.
      return(false);
    }
  }
}
