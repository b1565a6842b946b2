/*
 * Parses a certificate file whose first line gives a digest over a .mf manifest, and offers the
 * cryptographic helpers used around it. parseCertFile reads that first line through readSignature,
 * then reads the PEM certificate blocks that follow through parseCertPath. Problems are collected
 * in an OvfResult, and the issue locations come from the LineNumberReader the two steps share.
 * encode turns one certificate back into PEM text. validateSignature, buildCertificatePath,
 * isSelfSignedCert and hexToRaw each stand alone; hexToRaw turns the digest's hex into bytes.
 */
package com.vmware.ovf.impl;

import com.google.common.base.Charsets;
import com.vmware.ovf.OvfCertificate;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.VmwRootCertificates;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.Location;

import org.apache.commons.codec.binary.Base64;

public class CertUtils {
   private static final Logger _logger = LoggerHelper.getLogger(CertUtils.class);
   /**
    * Matches a whole line of the form ALGO(name.mf)=HEX with optional spaces. Group 1 is the
    * alphanumeric algorithm, group 2 is the name without .mf, and group 3 is the hex digits. For
    * example, "SHA256(pkg.mf)= 0a1b" yields SHA256, pkg and 0a1b.
    */
   static final String _signatureSyntax = "\\s*([a-zA-Z0-9]+)\\s*[(]\\s*(.+)[.]mf\\s*[)]\\s*=\\s*([a-fA-F0-9]+)\\s*";
   static final Pattern _signaturePattern = Pattern.compile(_signatureSyntax);
   public static final String _beginCertificate = "-----BEGIN CERTIFICATE-----";
   public static final String _endCertificate = "-----END CERTIFICATE-----";

   /**
    * Returns PEM text. The begin marker is followed by the platform line separator, and the Base64
    * body is wrapped at 64 characters with the encoder's own separators. The wrapping encoder ends
    * its output with a separator, which puts the end marker on its own line; no newline follows
    * that marker.
    */
   public static String encode(X509Certificate certificate) {
      StringBuilder sb = new StringBuilder();
      String newline = System.lineSeparator();
      sb.append(_beginCertificate).append(newline);
      Base64 encoder = new Base64(64);

      String base64String;
      try {
         byte[] base64Encoded = encoder.encode(certificate.getEncoded());
         base64String = new String(base64Encoded);
      } catch (CertificateEncodingException e) {
         String certString = certificate.getSubjectX500Principal().toString();
         _logger.error(e, "Error encoding certificate {0}", certString);
         throw new AssertionError("Error encoding certificate");
      }

      sb.append(base64String);
      sb.append(_endCertificate);
      return sb.toString();
   }

   public static OvfResult<OvfCertificate> parseCertFile(String basename, byte[] content) {
      OvfResult<OvfCertificate> result = new OvfResult<>();
      // Content is decoded as UTF-8. The LineNumberReader is kept for the whole parse so that each
      // error reports the line reached so far.
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(content), Charsets.UTF_8));

      try {
         List<String> algoSignatureHex = readSignature(reader, basename, result);
         // On any digest error, algoSignatureHex is null and the certificates are never read.
         if (result.hasErrors()) {
            return result;
         } else {
            List<X509Certificate> certPath = parseCertPath(reader);
            // A null path means a block was unterminated or could not be decoded, while an empty
            // list means no begin marker was found.
            if (certPath == null) {
               result.addError(getCertError(basename, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_INVALID_CERTIFICATE));
               return result;
            } else if (certPath.size() == 0) {
               result.addError(getCertError(basename, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_MISSING_CERTIFICATE));
               return result;
            } else {
               // The indexes follow the [algorithm, hex] order built by readSignature.
               String algo = algoSignatureHex.get(0);
               String signatureHex = algoSignatureHex.get(1);
               OvfCertificate ovfCertFile = new OvfCertificate(algo, signatureHex, certPath);
               result.setResult(ovfCertFile);
               return result;
            }
         }
      } catch (IOException e) {
         // The reader sits on an in-memory array, so an IOException is only rethrown unchecked.
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns [algorithm, hex] or null, and in the null case adds exactly one error to result. With
    * a null basename the location id becomes "manifest file.cert".
    */
   private static List<String> readSignature(LineNumberReader reader, String basename, OvfResult<?> result) throws IOException {
      String line = reader.readLine();
      String manifestFileName = basename == null ? "manifest file" : basename;
      if (line == null) {
         result.addError(getCertError(manifestFileName, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_MISSING_DIGEST));
         return null;
      } else {
         Matcher m = _signaturePattern.matcher(line);
         if (!m.matches()) {
            _logger.info("Signature {0} does not match pattern", line);
            result.addError(getCertError(manifestFileName, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_INVALID_DIGEST));
            return null;
         } else {
            String algo = m.group(1);
            String name = m.group(2);
            String signatureHex = m.group(3);
            // The name in parentheses must equal the basename when one is given; a null basename
            // skips this check.
            if (basename != null && !basename.equals(name)) {
               _logger.info("Unexpected signature name: {0} vs expected {1}", name, basename);
               result.addError(getCertError(basename, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_INVALID_DIGEST));
               return null;
            } else if (!"SHA1".equals(algo) && !"SHA256".equals(algo)) {
               result.addError(getCertError(manifestFileName, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_UNSUPPORTED_ALGORITHM, algo));
               return null;
            } else if (signatureHex.length() % 2 == 1) {
               _logger.info("Invalid length {0} of signature", signatureHex.length());
               result.addError(getCertError(manifestFileName, reader, OvfError.PARSE_ERROR, OvfMessage.CERTIFICATE_INVALID_DIGEST));
               return null;
            } else {
               List<String> algoSig = new ArrayList<>();
               algoSig.add(algo);
               algoSig.add(signatureHex);
               return algoSig;
            }
         }
      }
   }

   /**
    * Scans the rest of the reader and keeps one certificate per block, in file order, ignoring
    * lines outside blocks. It returns null at the first block that lacks an end marker or fails to
    * decode.
    */
   public static List<X509Certificate> parseCertPath(BufferedReader reader) throws IOException {
      List<X509Certificate> list = new ArrayList<>();

      String line;
      while((line = reader.readLine()) != null) {
         // Only an exact match starts a block, so a marker with surrounding spaces is ignored
         // together with the lines after it.
         if (line.equals(_beginCertificate)) {
            String pemFormat = parsePEMFormat(reader);
            if (pemFormat == null) {
               _logger.info("No certificate - most likely missing terminate");
               return null;
            }

            X509Certificate cert = decodePemCertificate(pemFormat);
            if (cert == null) {
               _logger.info("Failed to decode certificate {0}", pemFormat);
               return null;
            }

            list.add(cert);
         }
      }

      return list;
   }

   /**
    * decodeBase64 skips characters outside the Base64 alphabet, such as the '\n' joins added by
    * parsePEMFormat. A CertificateException is logged and turned into null.
    */
   private static X509Certificate decodePemCertificate(String pemFormat) {
      try {
         byte[] bytes = Base64.decodeBase64(pemFormat.getBytes(Charsets.UTF_8));
         CertificateFactory cf = CertificateFactory.getInstance("X.509");
         InputStream inputStream = new ByteArrayInputStream(bytes);
         X509Certificate cert = (X509Certificate)cf.generateCertificate(inputStream);
         return cert;
      } catch (CertificateException e) {
         _logger.error(e, "Unable to decode certificate");
         return null;
      }
   }

   /**
    * Joins the lines up to the end marker with '\n' and leaves the reader just past that marker,
    * so parseCertPath can go on to the next block. It returns null if input ends first.
    */
   private static String parsePEMFormat(BufferedReader reader) throws IOException {
      StringBuffer sb = new StringBuffer(2000);

      String line;
      while((line = reader.readLine()) != null) {
         if (line.equals(_endCertificate)) {
            return sb.toString();
         }

         sb.append(line).append('\n');
      }

      return null;
   }

   private static OvfIssue getCertError(String basename, LineNumberReader reader, OvfError error, OvfMessage msg) {
      return new OvfIssue(getLocation(basename, reader), error, msg);
   }

   /**
    * Same as the overload above, but also passes args to fill the message, such as the rejected
    * algorithm name.
    */
   private static OvfIssue getCertError(String basename, LineNumberReader reader, OvfError error, OvfMessage msg, Object... args) {
      return new OvfIssue(getLocation(basename, reader), error, msg, args);
   }

   private static Location getLocation(String basename, LineNumberReader reader) {
      String id = basename + ".cert";
      return new LocationImpl(reader.getLineNumber(), 1, 0, id, id);
   }

   /**
    * Picks RSA with SHA-256 or SHA-1 by the flag and verifies signature over all of content with
    * the certificate's key. A mismatch gives false, and any GeneralSecurityException is logged and
    * also gives false.
    */
   public static boolean validateSignature(X509Certificate cert, boolean useSha256, byte[] signature, byte[] content) {
      PublicKey pubKey = cert.getPublicKey();

      try {
         Signature sig = Signature.getInstance(useSha256 ? "SHA256withRSA" : "SHA1withRSA");
         sig.initVerify(pubKey);
         sig.update(content, 0, content.length);
         boolean verifies = sig.verify(signature);
         return verifies;
      } catch (GeneralSecurityException e) {
         _logger.error(e, "Error validating signature");
         return false;
      }
   }

   /**
    * Builds a PKIX path from primary, which the selector pins as the target, through the given
    * intermediates to one of the trusted certificates. It returns null without logging when no
    * path exists, and logs other security errors before returning null.
    */
   public static CertPath buildCertificatePath(X509Certificate primary, List<X509Certificate> intermediates, List<X509Certificate> trusted) {
      X509CertSelector selector = new X509CertSelector();
      selector.setCertificate(primary);
      Set<TrustAnchor> trustAnchors = new HashSet<>();

      for (X509Certificate cert : trusted) {
         trustAnchors.add(new TrustAnchor(cert, null));
      }

      try {
         CertStoreParameters csParams = new CollectionCertStoreParameters(intermediates);
         CertStore intermediateCerts = CertStore.getInstance("Collection", csParams);
         PKIXBuilderParameters pbParams = new PKIXBuilderParameters(trustAnchors, selector);
         pbParams.addCertStore(intermediateCerts);
         // With revocation checking off, building needs no CRL or OCSP data.
         pbParams.setRevocationEnabled(false);
         CertPathBuilder pb = CertPathBuilder.getInstance("PKIX");
         return pb.build(pbParams).getCertPath();
      } catch (CertPathBuilderException e) {
         return null;
      } catch (GeneralSecurityException e) {
         _logger.error(e, "Unexpected error while validating certificate chain");
         return null;
      }
   }

   /**
    * A certificate equal to one of VmwRootCertificates.getCertificates() is reported as false
    * before any check. Any other certificate counts as self-signed only if its own public key
    * verifies its signature. A SignatureException means another key signed it, and other errors
    * are logged; both give false.
    */
   public static boolean isSelfSignedCert(X509Certificate cert) {
      List<X509Certificate> vmwRootCerts = VmwRootCertificates.getCertificates();
      for (X509Certificate vmwRootCert : vmwRootCerts) {
         if (vmwRootCert.equals(cert)) {
            return false;
         }
      }

      try {
         PublicKey key = cert.getPublicKey();
         cert.verify(key);
         return true;
      } catch (SignatureException e) {
         return false;
      } catch (GeneralSecurityException e) {
         _logger.error(e, "Unexpected error checking for self-signed certificate");
         return false;
      }
   }

   /**
    * Turns pairs of hex digits into bytes, high digit first, and expects an even length, as
    * readSignature ensures. For example, "0aff" gives 0x0A, and (15 << 4) + 15 = 255, which is
    * stored as byte -1.
    */
   public static byte[] hexToRaw(String hex) {
      int len = hex.length();
      byte[] data = new byte[len / 2];

      for(int i = 0; i < len; i += 2) {
         data[i / 2] = (byte)((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
      }

      return data;
   }
}
