/*
 * Supplies trusted X509 root certificates for the package, built from an embedded PEM constant
 * and, inside a Spring web application, from the trust store of the vsphereKeyStore bean.
 * getCertificatesString hands back the raw PEM text, while getDefaultCertificates parses it
 * through CertUtils.parseCertPath. getCertificates merges the parsed defaults with every
 * trust-store entry. readPEMStream applies the same parser to any caller-supplied Reader. All
 * methods are static, and the only shared state is the immutable PEM constant and the logger.
 */
package com.vmware.ovf;

import com.vmware.ovf.impl.CertUtils;
import com.vmware.vcde.common.services.ssl.VSphereKeyStore;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class VmwRootCertificates {
   /**
    * Used only by getCertificates, to record why trust-store certificates were left out of its
    * result.
    */
   private final static Logger _logger = LoggerHelper
         .getLogger(VmwRootCertificates.class);

   /**
    * Returns the bundled VMware root certificates as PEM text.
    */
   public static String getCertificatesString() {
      // Returns the constant text unparsed, so no exception can come from here.
      return VMwareCertificates;
   }

   /**
    * Returns the bundled VMware root certificates plus the certificates of the VECS trust store,
    * if it is available.
    *
    * @return - List of X509Certificate
    */
   public static List<X509Certificate> getCertificates() {
      // A new list is built on each call, so callers may change it without affecting later calls.
      List<X509Certificate> certs = new ArrayList<>();
      // The bundled certificates go in first, so they precede trust-store entries in the result.
      // Duplicates between the two sources are kept.
      certs.addAll(getDefaultCertificates());

      // Spring's static lookup yields null when no web application context is available, for
      // example outside a servlet container; then only the defaults are returned.
      WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
      if (context != null) {
         try {
            // The bean is fetched by name. A failed lookup or a failed cast throws, and the catch
            // below handles it.
            VSphereKeyStore vsphereKeyStore = (VSphereKeyStore) context.getBean("vsphereKeyStore");
            if (vsphereKeyStore != null) {
               KeyStore ks = vsphereKeyStore.getTrustStore();
               // aliases() throws KeyStoreException when the key store has not been initialized,
               // which is the case the catch message describes.
               Enumeration<String> aliases = ks.aliases();
               while (aliases.hasMoreElements()) {
                  // Each alias's certificate is cast to X509Certificate. An entry of another type
                  // throws ClassCastException, which ends the loop.
                  certs.add((X509Certificate) ks.getCertificate(aliases.nextElement()));
               }
            } else {
               _logger.warn("Can't retrieve vsphereKeyStore bean!");
            }
         } catch (Exception e) {
            // Every exception is absorbed here and only a fixed message is logged. Certificates
            // added before the failure stay in the list, and the caller still receives it.
            _logger.error("Vecs trusted key store has not been loaded yet!");
         }
      } else {
         _logger.warn("Can't load web application context!");
      }
      // On every path the list holds the parsed bundled certificates, plus any trust-store entries
      // read before a failure or the end of the aliases.
      return certs;
   }

   /**
    * Parses the constant again on every call, with no caching, so each caller gets its own list.
    */
   public static List<X509Certificate> getDefaultCertificates() {
      // The reader works on an in-memory string, so no file or network I/O takes place.
      final BufferedReader reader = new BufferedReader(new StringReader(VMwareCertificates));
      try {
         return CertUtils.parseCertPath(reader);
      } catch (IOException e) {
         // An IOException here can only come from the parser. With assertions enabled this raises
         // an AssertionError; with them disabled the method returns null.
         assert false : "Unexpected error reading VMware certificate";
         return null;
      }
   }

   /**
    * Reads a stream (with possibly multiple PEM-encoded certificates) and returns collection.
    */
   public static List<X509Certificate> readPEMStream(Reader reader) throws IOException {
      // Any Reader is wrapped in a BufferedReader for parseCertPath. The caller keeps ownership of
      // the reader and must close it. Unlike getDefaultCertificates, an IOException is passed on
      // to the caller.
      return CertUtils.parseCertPath(new BufferedReader(reader));
   }

   /*
    * Two PEM-encoded VMware root certificates.
    */
   final static String VMwareCertificates = "-----BEGIN CERTIFICATE-----\n"
                                                  + "MIIDyzCCArOgAwIBAgIJAKH7xLtwMqSZMA0GCSqGSIb3DQEBBQUAME0xCzAJBgNV\n"
                                                  + "BAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRIwEAYDVQQHEwlQYWxvIEFsdG8x\n"
                                                  + "FTATBgNVBAoTDFZNd2FyZSwgSW5jLjAeFw0xMDAyMjYyMjE3NDFaFw0yNjAxMDMy\n"
                                                  + "MjE3NDFaME0xCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRIwEAYD\n"
                                                  + "VQQHEwlQYWxvIEFsdG8xFTATBgNVBAoTDFZNd2FyZSwgSW5jLjCCASAwDQYJKoZI\n"
                                                  + "hvcNAQEBBQADggENADCCAQgCggEBALU9NUtC39fqG7yo2XAswUmtli9uA+31uAMw\n"
                                                  + "9FFHAEv/it8pzBQZ/4r+2bN+GnXOWhuDd1K4ApKMRvoO4LwQfZxrkx4pXrsu0gdb\n"
                                                  + "4OunHw0D8MrdzSoob8Js/uq+IJ+8Bhsc6b7RzTUt9HeDWzHasAJVgMsjehGt23ay\n"
                                                  + "9FKOT6dVD6D/Xi3qJnB/4t/XNS6L63dC3ea4guzKDyLaXIP5bf/m56jvVImFjhhT\n"
                                                  + "W2ASbnEUlZIVrEuyVcdG7e3FvZufE553JmHL0YG/0m5bIHXKRzBRx0D3HHOAzOKw\n"
                                                  + "kkOnxJHSTN4Hz8hSYCWvzUAjSYL3Q8qiTd7GHJ2ynsRnu3KlzKUCAQOjga8wgaww\n"
                                                  + "HQYDVR0OBBYEFHg8KQJdm8NPQDmYP41uEgKG+VNwMH0GA1UdIwR2MHSAFHg8KQJd\n"
                                                  + "m8NPQDmYP41uEgKG+VNwoVGkTzBNMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2Fs\n"
                                                  + "aWZvcm5pYTESMBAGA1UEBxMJUGFsbyBBbHRvMRUwEwYDVQQKEwxWTXdhcmUsIElu\n"
                                                  + "Yy6CCQCh+8S7cDKkmTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQCP\n"
                                                  + "nVEBVF2jYEsgaTJ1v17HNTVTD5pBPfbQk/2vYVZEWL20PtJuLeSWwoo5+TnCSp69\n"
                                                  + "i9n1Hpm9JWHjyb1Lba8Xx7VC4FferIyxt0ivRm9l9ouo/pQAR8xyqjTg1qfr5V8S\n"
                                                  + "fZElKbjpzSMPrxLwF77h+YB+YjqWAJpVV+fAkAvK7K9vMiFgW60teZBxVW/XlmG0\n"
                                                  + "IJaSUWSI3/A+bA6fuIy8PMmpQMtm0droHrCnViAVRhMMgEC/doMH1GqUSmoiyQ1G\n"
                                                  + "PifLAp5wV5/HV+S9AGrb8HGdWIvW+kBgmCl0wSf2JFYm1bpq30CVE4EC0MAY1mJG\n"
                                                  + "vSqQGIbCybw5KTCXRQ8d\n" + "-----END CERTIFICATE-----\n"
                                                  + "-----BEGIN CERTIFICATE-----\n"
                                                  + "MIIDyzCCArOgAwIBAgIJAOnZ/2nm8+fkMA0GCSqGSIb3DQEBCwUAME0xCzAJBgNV\n"
                                                  + "BAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRIwEAYDVQQHEwlQYWxvIEFsdG8x\n"
                                                  + "FTATBgNVBAoTDFZNd2FyZSwgSW5jLjAeFw0wODEwMTYxNzE2MDVaFw0xOTEyMzEx\n"
                                                  + "NzE2MDVaME0xCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRIwEAYD\n"
                                                  + "VQQHEwlQYWxvIEFsdG8xFTATBgNVBAoTDFZNd2FyZSwgSW5jLjCCASAwDQYJKoZI\n"
                                                  + "hvcNAQEBBQADggENADCCAQgCggEBAMVlp0XPZ3/zFS55Dn9Tu8x2J5a3avoIk7Ks\n"
                                                  + "hHRZ3D8XV23lBU3+5bm8HQ+rgIELpL/8ZMj+VEZLXZP/7zCIvzxsJQrvEm9Gttwu\n"
                                                  + "5qPacfCA5aMhIvpINYtfZinPuRtzoor+KVLNpeHU1/bwtheEGUOPjJY69E1nS0i0\n"
                                                  + "MROcxkyP5INEolAKpHWzn8mwuQyf67zHx4s0LZol6YGYojzaKqWP0X/25REUPwaJ\n"
                                                  + "FB8EihztBX89uefdEYQFsDuQuJ/UGAUMXlRRtN5Opa0E9DuLC4VGiF2hlBKG1PFT\n"
                                                  + "HKvJ5N+iba/gnJU8dcYhGHn2LLD2utyos124tHpAf+bEArBaE38CAQOjga8wgaww\n"
                                                  + "HQYDVR0OBBYEFErYugRyBz0oEncG3cbMuQUEQbvHMH0GA1UdIwR2MHSAFErYugRy\n"
                                                  + "Bz0oEncG3cbMuQUEQbvHoVGkTzBNMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2Fs\n"
                                                  + "aWZvcm5pYTESMBAGA1UEBxMJUGFsbyBBbHRvMRUwEwYDVQQKEwxWTXdhcmUsIElu\n"
                                                  + "Yy6CCQDp2f9p5vPn5DAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQBw\n"
                                                  + "77QuxMSuZtgYICccDI0NT56Ts+f05ZVvbAlFeRYnIMOdlD+w28Dnt0WSp0tJp0OL\n"
                                                  + "lAtZx94YZTGEdVPANbwWCyuTm9X7UlKgWQg8N6T1AVH4P71iezUl7Ma7tSGdohdd\n"
                                                  + "gIoN/BtMh1ODY7QL1UmTDWn2cjPs2u7IOY2sj2q+gDO44WjjRApmA3VFysoq4BDu\n"
                                                  + "UgZFMsobZ7fQJLybvqKRWQwKfjQqJk+lgBW500cjzQvDS8mU+EPRb4dIObre7xaC\n"
                                                  + "E8tNCj8FwaG+ZH+yVNRzln2FpnrF7tNRTE48d7zfQBtJYmBw+AgL3TIo69FbVwgu\n"
                                                  + "AKjAWyE1cSg2QzqX6Wyj\n" + "-----END CERTIFICATE-----";
}
