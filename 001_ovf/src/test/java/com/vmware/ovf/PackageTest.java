/*
 * Tests the manifest and certificate files of an OVF package. It covers parsing manifest lines and
 * checking that a manifest covers the descriptor and each referenced file. It also covers
 * verifying an RSA signature over the manifest bytes and validating the certificate chain, alone
 * or against a given root list. Certificates and the signing key come from test resources under
 * cert/.
 */
package com.vmware.ovf;

import static com.vmware.ovf.OvfTestSupport.keys;
import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.ost.EnvelopeElement;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class PackageTest {

   /**
    * 64 hex characters, the length of a SHA-256 digest written in hex; the same value serves for
    * every entry.
    */
   private static final String SHA256 = "a".repeat(64);
   private static final byte[] MANIFEST = ("SHA256(sample.ovf)= " + SHA256 + "\nSHA256(disk1.vmdk)= " + SHA256 + "\n")
         .getBytes(StandardCharsets.UTF_8);

   private static List<OvfMessage> manifestErrors(String content) {
      return keys(Manifest.parse("sample.mf", content.getBytes(StandardCharsets.UTF_8)).getErrors());
   }

   @Test
   void manifestCoversThePackage() {
      Manifest manifest = Manifest.parse("sample.mf", MANIFEST).getResult();
      assertTrue(manifest.isSha256());
      EnvelopeElement envelope = parseOk(resource("ovf1.ovf"));
      assertFalse(manifest.validateCoverage("sample", envelope, true).hasErrors());

      // The descriptor named other has no manifest line; with the unsigned flag that is a warning,
      // not an error.
      OvfResult<Void> unsigned = manifest.validateCoverage("other", envelope, false);
      assertEquals(List.of(OvfMessage.MANIFEST_MISSING_DESCRIPTOR_ENTRY), keys(unsigned.getWarnings()));
      // With size 10 and chunkSize 4, the disk is read as chunks of 4, 4 and 2 bytes. The manifest
      // below lists only the first two chunk names, so one chunk is left without an entry.
      EnvelopeElement chunked = parseOk(resource("ovf1.ovf").replace("ovf:size=\"1048576\"", "ovf:size=\"10\" ovf:chunkSize=\"4\""));
      Manifest chunks = Manifest.parse("sample.mf", ("SHA1(sample.ovf)= " + "b".repeat(40) + "\nSHA1(disk1.vmdk.000000000)= "
            + "b".repeat(40) + "\nSHA1(disk1.vmdk.000000001)= " + "b".repeat(40) + "\n").getBytes(StandardCharsets.UTF_8)).getResult();
      assertEquals(List.of(OvfMessage.FILE_MISSING_MANIFEST_ENTRY), keys(chunks.validateCoverage("sample", chunked, true).getErrors()));
   }

   @Test
   void badManifestLinesAreErrors() {
      // abc is not a full SHA-256 digest, so the line is rejected.
      assertEquals(List.of(OvfMessage.MANIFEST_INVALID_LINE), manifestErrors("SHA256(sample.ovf)= abc\n"));
      // A manifest has to use one hash algorithm throughout; a SHA256 line followed by a SHA1 line
      // is reported once.
      assertEquals(List.of(OvfMessage.MANIFEST_MIX_OF_HASH),
            manifestErrors("SHA256(sample.ovf)= " + SHA256 + "\nSHA1(disk1.vmdk)= " + "b".repeat(40) + "\n"));
   }

   private static String sign(byte[] manifest) throws Exception {
      // Strips the PEM begin and end lines and all white space, leaving the base64 body of the
      // PKCS#8 key.
      String pem = resource("cert/leaf.pk8.pem").replaceAll("-----[A-Z ]+-----|\\s", "");
      PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(key);
      signature.update(manifest);
      // The hex signature is what the certificate file's SHA256(sample.mf)= line carries.
      return HexFormat.of().formatHex(signature.sign());
   }

   private static OvfResult<OvfCertificate> certificate(String content) {
      return OvfCertificate.parse("sample", content.getBytes(StandardCharsets.UTF_8));
   }

   @Test
   void checksTheSignatureChainAndTrust() throws Exception {
      // A certificate file is the signature line followed by the PEM certificate.
      String certFile = "SHA256(sample.mf)= " + sign(MANIFEST) + "\n" + resource("cert/leaf.pem");
      OvfCertificate certificate = certificate(certFile).getResult();
      Manifest manifest = Manifest.parse("sample.mf", MANIFEST).getResult();
      assertFalse(certificate.validateSignature(manifest).hasErrors());
      assertFalse(certificate.validateCertificateChain().hasErrors());
      X509Certificate root = VmwRootCertificates.readPEMStream(new java.io.StringReader(resource("cert/ca.pem"))).get(0);
      assertFalse(certificate.validateCertificateChainAgainst(List.of(root)).hasErrors());

      // The leaf chains to the test CA given above, so checking it against the bundled VMware
      // roots reports it as untrusted.
      assertEquals(List.of(OvfMessage.CERTIFICATE_UNTRUSTED),
            keys(certificate.validateCertificateChainAgainst(VmwRootCertificates.getCertificates()).getErrors()));
      // Replacing every a changes both the digests and the file names, so the signature made over
      // MANIFEST no longer matches these bytes.
      byte[] tampered = new String(MANIFEST, StandardCharsets.UTF_8).replace('a', 'b').getBytes(StandardCharsets.UTF_8);
      assertEquals(List.of(OvfMessage.CERTIFICATE_INVALID_SIGNATURE), keys(certificate.validateSignature(tampered).getErrors()));
   }

   @Test
   void rejectsSelfSignedExpiredAndMalformedCertificates() throws Exception {
      String signature = "SHA256(sample.mf)= " + sign(MANIFEST) + "\n";
      assertEquals(List.of(OvfMessage.CERTIFICATE_SELF_SIGNED),
            keys(certificate(signature + resource("cert/ca.pem")).getResult().validateCertificateChain().getErrors()));
      assertEquals(List.of(OvfMessage.CERTIFICATE_EXPIRED), keys(certificate(signature + VmwRootCertificates.getCertificatesString())
            .getResult().validateCertificateChain().getErrors()));

      assertEquals(List.of(OvfMessage.CERTIFICATE_MISSING_DIGEST), keys(certificate("").getErrors()));
      // Renaming sample to other makes the digest line name other.mf, which does not match the
      // name sample passed to parse.
      assertEquals(List.of(OvfMessage.CERTIFICATE_INVALID_DIGEST), keys(certificate(signature.replace("sample", "other")).getErrors()));
      assertEquals(List.of(OvfMessage.CERTIFICATE_UNSUPPORTED_ALGORITHM), keys(certificate(signature.replace("SHA256", "MD5")).getErrors()));
      assertEquals(List.of(OvfMessage.CERTIFICATE_MISSING_CERTIFICATE), keys(certificate(signature).getErrors()));
      // A PEM block whose body is not base64 fails to decode as a certificate.
      assertEquals(List.of(OvfMessage.CERTIFICATE_INVALID_CERTIFICATE),
            keys(certificate(signature + "-----BEGIN CERTIFICATE-----\nnot base64\n-----END CERTIFICATE-----\n").getErrors()));
   }
}
