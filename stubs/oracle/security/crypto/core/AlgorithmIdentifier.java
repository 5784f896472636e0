// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.Utils;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }
 */
public class AlgorithmIdentifier implements ASN1Object {

  private ASN1ObjectID oid;
  private ASN1Object parameters;

  public AlgorithmIdentifier (ASN1ObjectID oid) {
    this (oid, null);
  } // AlgorithmIdentifier

  public AlgorithmIdentifier (ASN1ObjectID oid, ASN1Object parameters) {
    this.oid = oid;
    this.parameters = parameters;
  } // AlgorithmIdentifier

  public AlgorithmIdentifier (InputStream is) throws IOException {
    input (is);
  } // AlgorithmIdentifier

  public ASN1ObjectID getOID () {
    return oid;
  } // getOID

  /** @return the parameters, or null when there are none. */
  public ASN1Object getParameters () {
    return parameters;
  } // getParameters

  public boolean equals (Object o) {
    return o instanceof AlgorithmIdentifier
      && Utils.areEqual (Utils.toBytes (this), Utils.toBytes ((AlgorithmIdentifier)o));
  } // equals

  public int hashCode () {
    return oid.hashCode ();
  } // hashCode

  public String toString () {
    return oid.toString ();
  } // toString

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    oid = new ASN1ObjectID (seq);
    parameters = seq.hasMoreData () ? ASN1Utils.inputASN1Object (seq) : null;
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
    seq.addElement (oid);
    if (parameters != null)
      seq.addElement (parameters);
    return seq;
  } // toASN1Sequence
} // AlgorithmIdentifier
