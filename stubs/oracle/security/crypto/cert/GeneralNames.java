// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/** GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName; equal when the encodings are equal. */
public class GeneralNames implements ASN1Object {

  private Vector names = new Vector ();

  public GeneralNames (X500Name directoryName) {
    this (new GeneralName (directoryName));
  } // GeneralNames

  /** @param rfc822Name an e-mail address */
  public GeneralNames (String rfc822Name) {
    this (new GeneralName (GeneralName.Type.RFC822_NAME, rfc822Name));
  } // GeneralNames

  public GeneralNames (X500Name directoryName, String rfc822Name) {
    this (directoryName);
    names.addElement (new GeneralName (GeneralName.Type.RFC822_NAME, rfc822Name));
  } // GeneralNames

  public GeneralNames (GeneralName name) {
    names.addElement (name);
  } // GeneralNames

  public GeneralNames (InputStream is) throws IOException {
    input (is);
  } // GeneralNames

  /** @return the rfc822Names as Strings, or null when there are none. */
  public Vector getRFC822Names () {
    Vector v = new Vector ();
    for (int i = 0; i < names.size (); i++) {
      String s = ((GeneralName)names.elementAt (i)).getRFC822Name ();
      if (s != null)
        v.addElement (s);
    } // for
    return v.isEmpty () ? null : v;
  } // getRFC822Names

  /** @return the GeneralName objects. */
  public Vector getGeneralNames () {
    return names;
  } // getGeneralNames

  public boolean equals (Object o) {
    return o instanceof GeneralNames && Utils.areEqual (Utils.toBytes (this), Utils.toBytes ((GeneralNames)o));
  } // equals

  public int hashCode () {
    return Arrays.hashCode (Utils.toBytes (this));
  } // hashCode

  public String toString () {
    return names.toString ();
  } // toString

  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    names = new Vector ();
    while (seq.hasMoreData ())
      names.addElement (new GeneralName (seq));
    seq.terminate ();
  } // input

  public void output (OutputStream os) throws IOException {
    new ASN1Sequence (names).output (os);
  } // output

  public int length () {
    return new ASN1Sequence (names).length ();
  } // length
} // GeneralNames
