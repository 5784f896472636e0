// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;

/** A SET OF Attribute, written in DER order. */
public class AttributeSet implements ASN1Object, Cloneable {

  private Vector attributes = new Vector ();

  public AttributeSet () {
  } // AttributeSet

  public AttributeSet (InputStream is) throws IOException {
    input (is);
  } // AttributeSet

  /** Adds a value to the attribute of this type, which is made when there is none. */
  public void addAttribute (ASN1ObjectID type, ASN1Object value) {
    Attribute attribute = getAttribute (type);
    if (attribute == null)
      attributes.addElement (attribute = new Attribute (type, new Vector ()));
    attribute.getValues ().addElement (value);
  } // addAttribute

  /** @return the attribute of this type, or null when there is none. */
  public Attribute getAttribute (ASN1ObjectID type) {
    for (int i = 0; i < attributes.size (); i++)
      if (((Attribute)attributes.elementAt (i)).getType ().equals (type))
        return (Attribute)attributes.elementAt (i);
    return null;
  } // getAttribute

  /** A copy to which attributes and values can be added without changing this set. */
  public Object clone () {
    AttributeSet copy = new AttributeSet ();
    for (int i = 0; i < attributes.size (); i++) {
      Attribute a = (Attribute)attributes.elementAt (i);
      copy.attributes.addElement (new Attribute (a.getType (), new Vector (a.getValues ())));
    } // for
    return copy;
  } // clone

  public void input (InputStream is) throws IOException {
    ASN1SetInputStream set = new ASN1SetInputStream (is);
    attributes = new Vector ();
    while (set.hasMoreData ())
      attributes.addElement (new Attribute (set));
    set.terminate ();
  } // input

  public void output (OutputStream os) throws IOException {
    toASN1Set ().output (os);
  } // output

  public int length () {
    return toASN1Set ().length ();
  } // length

  private ASN1Set toASN1Set () {
    ASN1Set set = new ASN1Set ();
    for (int i = 0; i < attributes.size (); i++)
      set.addElement ((ASN1Object)attributes.elementAt (i));
    return set;
  } // toASN1Set
} // AttributeSet
