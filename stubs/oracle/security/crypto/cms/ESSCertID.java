// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * ESSCertID ::= SEQUENCE { certHash Hash, issuerSerial IssuerSerial OPTIONAL } (RFC 2634), where
 * certHash is the SHA-1 of the whole certificate and
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serialNumber CertificateSerialNumber }.
 */
public class ESSCertID implements ASN1Object {

  private byte[] certHash;
  /** The issuer of the IssuerSerial, or null when there is none. */
  private GeneralNames issuer;
  private BigInteger serialNo;

  public ESSCertID (X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
    this (cert, null, false);
  } // ESSCertID

  /**
   * @param ca the certificate of cert's issuer, whose subject names the issuer when issuerSerial
   * is true
   */
  public ESSCertID (X509Certificate cert, X509Certificate ca, boolean issuerSerial)
    throws NoSuchAlgorithmException, CertificateEncodingException {
    certHash = hash (cert);
    if (issuerSerial) {
      issuer = new GeneralNames (subject (ca));
      serialNo = cert.getSerialNumber ();
    } // if
  } // ESSCertID

  public ESSCertID (InputStream is) throws IOException {
    input (is);
  } // ESSCertID

  private static byte[] hash (X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
    return MessageDigest.getInstance ("SHA-1").digest (cert.getEncoded ());
  } // hash

  private static X500Name subject (X509Certificate cert) throws CertificateEncodingException {
    try {
      return new X500Name (new UnsyncByteArrayInputStream (cert.getSubjectX500Principal ().getEncoded ()));
    } catch (IOException ex) {
      throw new CertificateEncodingException (ex.toString ());
    } // catch
  } // subject

  /** @return true when the certificate has the hash of this ESSCertID. */
  public boolean compareTo (X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
    return Utils.areEqual (certHash, hash (cert));
  } // compareTo

  /** @return true when the certificate has the hash, and the issuer and serial number if present. */
  public boolean compareTo (X509Certificate cert, X509Certificate ca)
    throws NoSuchAlgorithmException, CertificateEncodingException {
    return compareTo (cert)
      && (issuer == null || (issuer.getGeneralNames ().contains (new GeneralName (subject (ca)))
                             && serialNo.equals (cert.getSerialNumber ())));
  } // compareTo

  public String toString () {
    return "certHash: " + Utils.toHexString (certHash)
      + (issuer == null ? "" : ", issuer: " + issuer + ", serial number: " + serialNo);
  } // toString

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    certHash = ASN1OctetString.inputValue (seq);
    issuer = null;
    if (seq.hasMoreData ()) {
      ASN1SequenceInputStream issuerSerial = new ASN1SequenceInputStream (seq);
      issuer = new GeneralNames (issuerSerial);
      serialNo = new ASN1Integer (issuerSerial).getValue ();
      issuerSerial.terminate ();
    } // if
    seq.terminate ();
  } // input

  public void output (OutputStream os) throws IOException {
    toASN1Sequence ().output (os);
  } // output

  public int length () {
    return toASN1Sequence ().length ();
  } // length

  private ASN1Sequence toASN1Sequence () {
    ASN1Sequence seq = new ASN1Sequence ();
    seq.addElement (new ASN1OctetString (certHash));
    if (issuer != null) {
      ASN1Sequence issuerSerial = new ASN1Sequence ();
      issuerSerial.addElement (issuer);
      issuerSerial.addElement (new ASN1Integer (serialNo));
      seq.addElement (issuerSerial);
    } // if
    return seq;
  } // toASN1Sequence
} // ESSCertID
