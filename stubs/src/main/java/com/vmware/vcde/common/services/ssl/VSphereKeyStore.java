/*
 * Stand-in for the client platform's key store service: holds the trust store it is given.
 */
package com.vmware.vcde.common.services.ssl;

import java.security.KeyStore;

public class VSphereKeyStore {
   private final KeyStore _trustStore;

   public VSphereKeyStore(KeyStore trustStore) {
      _trustStore = trustStore;
   }

   public KeyStore getTrustStore() {
      return _trustStore;
   }
}
