// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/** The common form of the constructed types: an identifier octet and the elements. */
class ASN1Constructed implements ASN1Object {

  int tag;
  Vector elements;

  ASN1Constructed (int tag, Vector elements) {
    this.tag = tag;
    this.elements = elements == null ? new Vector () : new Vector (elements);
  } // ASN1Constructed

  boolean accepts (int tag) {
    return tag == this.tag;
  } // accepts

  public void addElement (ASN1Object obj) {
    elements.addElement (obj);
  } // addElement

  /** @return the elements, as ASN1Objects. */
  public Vector getElements () {
    return elements;
  } // getElements

  public void input (InputStream is) throws IOException {
    int t = ASN1Utils.read (is);
    if (!accepts (t))
      throw new IOException ("Unexpected ASN.1 tag " + t + " for " + getClass ().getName ());
    tag = t;
    InputStream in = new UnsyncByteArrayInputStream (ASN1Utils.readContents (is));
    elements = new Vector ();
    while (in.available () > 0)
      elements.addElement (ASN1Utils.inputASN1Object (in));
  } // input

  public void output (OutputStream os) throws IOException {
    ASN1Utils.writeHeader (os, tag, contentLength ());
    for (int i = 0; i < elements.size (); i++)
      ((ASN1Object)elements.elementAt (i)).output (os);
  } // output

  public int length () {
    int n = contentLength ();
    return ASN1Utils.headerLength (n) + n;
  } // length

  int contentLength () {
    int n = 0;
    for (int i = 0; i < elements.size (); i++)
      n += ((ASN1Object)elements.elementAt (i)).length ();
    return n;
  } // contentLength
} // ASN1Constructed
