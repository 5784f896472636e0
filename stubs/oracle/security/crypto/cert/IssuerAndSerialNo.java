// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/** IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber } */
public class IssuerAndSerialNo implements ASN1Object {

  private X500Name issuer;
  private BigInteger serialNo;

  /** The issuer and serial number of the certificate. */
  public IssuerAndSerialNo (X509 cert) throws IOException {
    issuer = new X500Name (new UnsyncByteArrayInputStream (cert.getCertificate ().getIssuerX500Principal ().getEncoded ()));
    serialNo = cert.getCertificate ().getSerialNumber ();
  } // IssuerAndSerialNo

  public IssuerAndSerialNo (InputStream is) throws IOException {
    input (is);
  } // IssuerAndSerialNo

  public X500Name getIssuer () {
    return issuer;
  } // getIssuer

  public BigInteger getSerialNo () {
    return serialNo;
  } // getSerialNo

  public String toString () {
    return "Issuer: " + issuer + ", serial number: " + serialNo;
  } // toString

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    issuer = new X500Name (seq);
    serialNo = new ASN1Integer (seq).getValue ();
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
    seq.addElement (issuer);
    seq.addElement (new ASN1Integer (serialNo));
    return seq;
  } // toASN1Sequence
} // IssuerAndSerialNo
