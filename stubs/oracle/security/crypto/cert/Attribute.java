// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1Utils;

/** Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue } */
public class Attribute implements ASN1Object {

  private ASN1ObjectID type;
  private Vector values;

  Attribute (ASN1ObjectID type, Vector values) {
    this.type = type;
    this.values = values;
  } // Attribute

  Attribute (InputStream is) throws IOException {
    input (is);
  } // Attribute

  public ASN1ObjectID getType () {
    return type;
  } // getType

  /** @return the values, as ASN1Objects. */
  public Vector getValues () {
    return values;
  } // getValues

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    type = new ASN1ObjectID (seq);
    ASN1SetInputStream set = new ASN1SetInputStream (seq);
    values = new Vector ();
    while (set.hasMoreData ())
      values.addElement (ASN1Utils.inputASN1Object (set));
    set.terminate ();
    seq.terminate ();
  } // input

  public void output (OutputStream os) throws IOException {
    toASN1Sequence ().output (os);
  } // output

  public int length () {
    return toASN1Sequence ().length ();
  } // length

  private ASN1Sequence toASN1Sequence () {
    ASN1Set set = new ASN1Set ();
    for (int i = 0; i < values.size (); i++)
      set.addElement ((ASN1Object)values.elementAt (i));
    ASN1Sequence seq = new ASN1Sequence ();
    seq.addElement (type);
    seq.addElement (set);
    return seq;
  } // toASN1Sequence
} // Attribute
