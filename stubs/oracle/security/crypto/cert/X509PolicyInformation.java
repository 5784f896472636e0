// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * PolicyInformation ::= SEQUENCE { policyIdentifier CertPolicyId,
 *   policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL } (RFC 5280)
 */
public class X509PolicyInformation extends EncodedObject {

  private ASN1ObjectID policyIdentifier;

  public X509PolicyInformation (InputStream is) throws IOException {
    input (is);
  } // X509PolicyInformation

  public void input (InputStream is) throws IOException {
    super.input (is);
    policyIdentifier = new ASN1ObjectID (new ASN1SequenceInputStream (new UnsyncByteArrayInputStream (Utils.toBytes (contents))));
  } // input

  public String toString () {
    return "Policy: " + policyIdentifier;
  } // toString
} // X509PolicyInformation
