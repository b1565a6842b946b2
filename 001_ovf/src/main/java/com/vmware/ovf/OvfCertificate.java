package com.vmware.ovf;

import com.vmware.ovf.impl.CertUtils;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.io.Serializable;
import java.security.cert.CertPath;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A glue of a signature, how it is protected, and how to validate it.
 */
public class OvfCertificate implements Serializable
{
   private static final long serialVersionUID = 1L;
   private static final Logger logger = LoggerHelper.getLogger(OvfCertificate.class);
   
   private final String _algo;
   private final String _signatureHex;
   private final X509Certificate _primaryCert;
   private final List<X509Certificate> _intermediateCerts;

   /**
    * Instantiates a new OVF certificate.
    *
    * @param algo the algo
    * @param signatureHex the signature hex
    * @param certChain the cert chain
    * @throws RuntimeException if the arguments are not valid
    */
   public OvfCertificate(String algo, String signatureHex,
      List<X509Certificate> certChain)
   {
      // The algorithm is not checked here. validateSignature rejects any value other than SHA1 or
      // SHA256.
      if (signatureHex == null || certChain == null || certChain.size() == 0)
      {
         throw new RuntimeException("Invalid construction of OvfCertificate");
      }
      
      _algo = algo;
      _signatureHex = signatureHex;
      // The last certificate in the chain is the signer. The ones before it are kept, in order, as
      // intermediates.
      _primaryCert = certChain.get(certChain.size() - 1);
      // A copy is made so later changes to the caller's list do not affect this chain.
      _intermediateCerts = new ArrayList<X509Certificate>(certChain.size());
      _intermediateCerts.addAll(certChain);
      _intermediateCerts.remove(_intermediateCerts.size() - 1);
   }
   
   public String getAlgo()
   {
      return _algo;
   }

   /**
    * Signature is hex encoded.
    *
    * @return the signature hex
    */
   public String getSignatureHex()
   {
      return _signatureHex;
   }

   /**
    * Signature raw byte array converted from hex string.
    *
    * @return the signature raw
    */
   public byte[] getSignatureRaw()
   {
      // Decoded from hex again on every call.
      return CertUtils.hexToRaw(_signatureHex);
   }

   /**
    * List of intermediate certificates (according to X.509 convention). If the
    * data is signed using root certificate, then this list is empty.
    *
    * @return the intermediate certs
    */
   public List<X509Certificate> getIntermediateCerts()
   {
      return _intermediateCerts;
   }

   /**
    * Always present - primary certificate that signed the data.
    *
    * @return the primary certificate
    */
   public X509Certificate getPrimaryCertificate()
   {
      return _primaryCert;
   }
   
   /**
    * @return true if any of the certificates in the chain are self-signed
    */
   public boolean isSelfSigned()
   {
      // check primary certificate first
      if (CertUtils.isSelfSignedCert(getPrimaryCertificate()))
      {
         return true;
      }
      
      // now check the intermediate certificates
      for (X509Certificate cert : getIntermediateCerts())
      {
         if (CertUtils.isSelfSignedCert(cert))
         {
            return true;
         }
      }
      
      return false;
   }
   
   /**
    * Checks if any certificate in the chain is expired.
    */
   public boolean isExpired()
   {
      // Checks against the current time, and stops at the first expired certificate, primary
      // first.
      Date now = new Date();
      Date primaryExpiration = getPrimaryCertificate().getNotAfter();
      if (primaryExpiration.before(now))
      {
         logger.debug("Primary certificate has expired on {0}", new Object[] {primaryExpiration});
         return true;
      }
      for (X509Certificate cert : getIntermediateCerts())
      {
         Date intermediateExpiration = cert.getNotAfter();
         if (intermediateExpiration.before(now))
         {
            logger.debug("Intermediate certificate has expired on {0} ({1})", new Object[] {intermediateExpiration, cert});
            return true;
         }
      }

      return false;
   }
   
   /**
    * Checks if any certificate in the chain will be valid only in the future.
    */
   public boolean isFuture()
   {
      // Checks against the current time, and stops at the first certificate that is not yet valid,
      // primary first.
      Date now = new Date();
      Date primaryEffective = getPrimaryCertificate().getNotBefore();
      if (primaryEffective.after(now))
      {
         logger.debug("Primary certificate is not valid until {0}", new Object[] {primaryEffective});
         return true;
      }
      for (X509Certificate cert : getIntermediateCerts())
      {
         Date intermediateEffective = cert.getNotBefore();
         if (intermediateEffective.after(now))
         {
            logger.debug("Intermediate certificate is not valid until {0} ({1})", new Object[] {intermediateEffective, cert});
            return true;
         }
      }

      return false;
   }

   private static void addError(OvfResult<?> result, OvfMessage message, Object ... args)
   {
      OvfIssue error = new OvfIssue(OvfError.VALIDATION_ERROR, message, args);
      result.addError(error);
   }

   /**
    * Validate the signature against the raw content of the given manifest.
    * 
    * @param mf the manifest.
    */
   public OvfResult<Void> validateSignature(Manifest mf)
   {
      // the signature is calculated over the exact byte sequence of the manifest file
      return validateSignature(mf.getRawContent());
   }

   /**
    * Validate the signature against a single byte array that contains the manifest.
    * 
    * @param manifestContent the raw manifest file content.
    */
   public OvfResult<Void> validateSignature(byte[] manifestContent)
   {
      OvfResult<Void> result = new OvfResult<Void>();

      // determine signature algorithm
      if (!"SHA1".equals(_algo) && !"SHA256".equals(_algo))
      {
         addError(result, OvfMessage.CERTIFICATE_UNSUPPORTED_ALGORITHM, _algo);
         return result;
      }

      boolean isSha256 = "SHA256".equals(_algo);

      if (!CertUtils.validateSignature(getPrimaryCertificate(), isSha256, getSignatureRaw(),
         manifestContent))
      {
         addError(result, OvfMessage.CERTIFICATE_INVALID_SIGNATURE);
         return result;
      }

      return result;
   }
   
   /**
    * Validates internal properties of the certificate chain:
    *   - self-signed
    *   - expired
    *   - not-yet valid
    *
    * @return the result of validateCertificateChain
    */
   public OvfResult<Void> validateCertificateChain()
   {
      // All three checks run, so one result can carry several errors.
      OvfResult<Void> result = new OvfResult<Void>();
      
      if (isSelfSigned())
      {
         addError(result, OvfMessage.CERTIFICATE_SELF_SIGNED);
      }
      
      if (isExpired())
      {
         addError(result, OvfMessage.CERTIFICATE_EXPIRED);
      }
      
      if (isFuture())
      {
         addError(result, OvfMessage.CERTIFICATE_FUTURE);
      }
      
      return result;
   }
   
   /**
    * Builds certification path using the given certificate chain.
    *
    * @param trustedCerts
    *
    * @return the result of validateCertificateChainAgainst
    */
   public OvfResult<Void> validateCertificateChainAgainst(List<X509Certificate> trustedCerts)
   {
      OvfResult<Void> result = new OvfResult<Void>();
      
      // A self-signed chain returns no error here. That condition is reported by
      // validateCertificateChain instead.
      if (isSelfSigned())
      {
         // do not build the path if the certificate is self-signed
         return result;
      }
      
      X509Certificate primaryCertificate = getPrimaryCertificate();
      List<X509Certificate> intermediateCerts = getIntermediateCerts();
      CertPath certPath = CertUtils.buildCertificatePath(primaryCertificate, intermediateCerts,
         trustedCerts);
      // A null path means no path to any of the trusted certificates could be built.
      if (null == certPath)
      {
         addError(result, OvfMessage.CERTIFICATE_UNTRUSTED);
      }
      
      return result;
   }

   /**
    * Parse a certificate file and return the found OvfCertificate or an error.
    *
    * @param basename the basename of the file to parse
    * @param content certificate file contents as a byte array
    * @return an {@link OvfCertificate} instance
    */
   public static OvfResult<OvfCertificate> parse(String basename, byte[] content)
   {
      return CertUtils.parseCertFile(basename, content);
   }
   
   @Override
   public String toString()
   {
      return String
         .format(
            "OvfCertificate [_algo=%s, _signatureHex=%s, _primaryCert=%s, _intermediateCerts=%s]",
            _algo, _signatureHex, _primaryCert, _intermediateCerts);
   }
}
