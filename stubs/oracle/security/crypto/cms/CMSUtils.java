// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/** Algorithm names and certificate helpers. */
public class CMSUtils {

  /** @return the signature or key transport algorithm for a key algorithm, "RSA" or "DSA". */
  public static AlgorithmIdentifier getAlgoID (String keyAlgorithm) throws NoSuchAlgorithmException {
    if (keyAlgorithm.equals ("RSA"))
      return CMS.rsaEncryption;
    if (keyAlgorithm.equals ("DSA"))
      return CMS.id_dsa_with_sha_1;
    throw new NoSuchAlgorithmException ("No CMS algorithm for " + keyAlgorithm + " keys");
  } // getAlgoID

  /** @return the MessageDigest name of a digest algorithm. */
  public static String getAlgoName (AlgorithmIdentifier digestAlgID) throws NoSuchAlgorithmException {
    if (digestAlgID.getOID ().equals (CMS.sha_1.getOID ()))
      return "SHA-1";
    if (digestAlgID.getOID ().equals (CMS.md5.getOID ()))
      return "MD5";
    String[] sha2 = { "SHA-256", "SHA-384", "SHA-512" };
    for (int i = 0; i < sha2.length; i++)
      if (digestAlgID.getOID ().equals (new ASN1ObjectID (2, 16, 840, 1, 101, 3, 4, 2, i + 1)))
        return sha2[i];
    throw new NoSuchAlgorithmException ("Unknown digest algorithm " + digestAlgID);
  } // getAlgoName

  /** @return the Signature name for a key algorithm and a digest name, such as SHA1withRSA. */
  public static String getSigAlgName (String keyAlgorithm, String digestName) {
    return digestName.replace ("-", "") + "with" + keyAlgorithm;
  } // getSigAlgName

  public static X509 convertX509 (X509Certificate cert) throws CertificateEncodingException {
    try {
      return new X509 (cert.getEncoded ());
    } catch (IOException ex) {
      throw new CertificateEncodingException (ex.toString ());
    } // catch
  } // convertX509

  /** @return true when id is the issuer and serial number of the certificate. */
  static boolean identifies (IssuerAndSerialNo id, X509Certificate cert) {
    return id.getSerialNo ().equals (cert.getSerialNumber ())
      && Utils.areEqual (Utils.toBytes (id.getIssuer ()), cert.getIssuerX500Principal ().getEncoded ());
  } // identifies

  /** The 160-bit key identifier of RFC 5280 4.2.1.2: the SHA-1 of the subjectPublicKey bits. */
  public static byte[] generateSPKI160 (X509Certificate cert) throws NoSuchAlgorithmException {
    try {
      ASN1SequenceInputStream spki =
        new ASN1SequenceInputStream (new UnsyncByteArrayInputStream (cert.getPublicKey ().getEncoded ()));
      ASN1Utils.inputASN1Object (spki);
      // the BIT STRING's octets, whose first octet counts the unused bits
      spki.setCurrentTag (4);
      byte[] bits = ASN1OctetString.inputValue (spki);
      MessageDigest md = MessageDigest.getInstance ("SHA-1");
      md.update (bits, 1, bits.length - 1);
      return md.digest ();
    } catch (IOException ex) {
      throw new UncheckedIOException (ex);
    } // catch
  } // generateSPKI160

  /** The 64-bit key identifier of RFC 5280 4.2.1.2: 0100 and the last 60 bits of the SHA-1. */
  public static byte[] generateSPKI64 (X509Certificate cert) throws NoSuchAlgorithmException {
    byte[] id = Arrays.copyOfRange (generateSPKI160 (cert), 12, 20);
    id[0] = (byte)(0x40 | (id[0] & 0x0f));
    return id;
  } // generateSPKI64
} // CMSUtils
