package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * An EquivalentLabels is an ASN.1 type that represents a
 * <i>ESS Equivalent Labels</i> attribute. See the following ASN.1 definition:
 *
 * <pre>
 *  EquivalentLabels ::= SEQUENCE OF ESSSecurityLabel
 * </pre>
 *
 * <p> An instance of this class comprises a sequence of {@link ESSSecurityLabel}
 * objects. The {@link #addSecurityLabel} method may be used to add
 * corresponding labels to this type instance.
 */

public class EquivalentLabels implements ASN1Object
{

   // Equivalent Labels
   private Vector vect;

   // The contents
   private ASN1Sequence contents;

   /**
    * Constructs an EquivalentLabels from the input stream. 
    *
    * @param is The input stream.
    * @exception IOException is thrown if a problem occurs reading
    * the equivalent labels from the input stream.
    */
   public EquivalentLabels(InputStream is) throws IOException
   {
      // input() replaces the label list and leaves the cached encoding cleared.
      input(is);
      contents = null;
   }


   /**
    * Constructs an EquivalentLabels from the Signer Info Equivalent Labels 
    * Attribute.
    *
    * @param signerInfo The SignerInfo
    * @exception InvalidInputException is thrown if a problem occurs creating
    * the equivalent labels from the signer info.
    */
   public EquivalentLabels(CMSSignerInfo signerInfo) throws InvalidInputException
   {
      try
      {
         // This check sits inside the try so that it is reported as InvalidInputException.
         if ( signerInfo == null ) throw new InvalidInputException("No SignerInfo Present");
         Attribute vals =
            signerInfo.getSignedAttributes().getAttribute(Smime.id_aa_equivalentLabels);
         if ( vals == null ) throw new InvalidInputException("EquivalentLabels Values is NULL");
         // Exactly one attribute value is required.
         if ( vals.getValues().size() != 1 ) throw new InvalidInputException("EquivalentLabels Must Be Single Valued");
         vect = new Vector();
         try
         {
            // The single value must be an ASN1Sequence; any other type raises ClassCastException,
            // which is reported as InvalidInputException. It is re-encoded and parsed by input().
            input(new UnsyncByteArrayInputStream(Utils.toBytes((ASN1Sequence)vals.getValues().elementAt(0))));
            contents = null;
         }
         catch (IOException ex) { throw new InvalidInputException( ex.toString() ); }
      }
      catch (ClassCastException ex) { throw new InvalidInputException( ex.toString() ); }
      catch (ArrayIndexOutOfBoundsException ex) { throw new InvalidInputException( ex.toString() ); }
   }


   /**
    * Creates an empty EquivalentLabels.
    */
   public EquivalentLabels()
   {
      vect = new Vector();
      contents = null;
   }


   /**
    * Creates an EquivalentLabels with a single security label.
    *
    * @param secLabel The initializing security label.
    */

   public EquivalentLabels(ESSSecurityLabel secLabel)
   {
      vect = new Vector();
      vect.addElement(secLabel);
      contents = null;
   }


   /**
    * Creates an EquivalentLabels from a Vector of security labels.
    *
    * @param secLabels the initializing Vector of security labels.
    */
   public EquivalentLabels(Vector secLabels)
   {
      vect = new Vector();
      // The labels go into a new Vector, so later additions to the caller's Vector are not seen
      // here. The label objects themselves are shared. A null argument throws
      // NullPointerException, and a non-label element throws ClassCastException.
      int j=secLabels.size();
      for (int i = 0; i < j; i++)
         vect.addElement((ESSSecurityLabel)secLabels.elementAt(i));
      contents = null;
   }


   /**
    * Adds a security label to this set of Equivalent Labels.
    *
    * @param secLabel The specified security label to add.
    */
   public void addSecurityLabel( ESSSecurityLabel secLabel )
   {
      // The label is not checked for null.
      vect.addElement(secLabel);
      contents = null;
   }

   /**
    * Returns the Vector of security labels of this set of Equivalent labels.
    *
    * @return The Vector of security labels retained by this EquivalentLabels
    * instance, or <i>null</i> if there are none.
    */
   public Vector getSecurityLabels()
   {
      // An empty list is reported as null, never as an empty Vector. When non-empty, the internal
      // Vector itself is returned.
      if ( vect.size() > 0 ) return vect;
      else return null;      
   }

   /**
    * Returns an enumeration of security labels
    *
    * @return The enumeration security labels
    */
   public Enumeration labels() 
   { 
      // Unlike getSecurityLabels(), this never returns null; an empty list gives an empty
      // enumeration.
      return vect.elements();
   }

   /**
    * A string representation of the equivalent label attribute
    * 
    * @return A string representation of this equivalent label attribute.
    */

   public String toString() 
   { 
      return "Equivalent Labels contains " + vect.size() + " ESSSecurityLabels";
   }
   
   /**
    * This implementation returns true if and only if the corresponding
    * EquivalentLabels objects have byte-by-byte equal DER encodings.
    */
   public boolean equals(Object obj)
   {
      if ( !(obj instanceof EquivalentLabels) ) return false;
      else
      {
         EquivalentLabels temp = (EquivalentLabels) obj;
         // Equality is by DER encoding, so the labels must match in order as well as content.
         return Utils.areEqual(Utils.toBytes(this),Utils.toBytes(temp));
      }
   }

   /**
    * Returns an integer hash value for this EquivalentLabels
    *
    *
    * @return an integer hash value for this EquivalentLabels
    */
   public int hashCode()
   {
       // Derived from the same encoding as equals().
       return new String(Utils.toBytes(this)).hashCode();
   }

   /**
    * Input this ASN.1 object from an ASN.1 input stream
    * @param is The ASN.1 input stream
    *
    * @exception IOException is thrown if an error occurs while reading
    * data from the ASN.1 input stream.
    */
   public void input(InputStream is) throws IOException
   {
      ASN1SequenceInputStream seq = new ASN1SequenceInputStream(is);
      // Any earlier labels are discarded. An empty SEQUENCE leaves an empty list.
      vect = new Vector();

      if ( seq.hasMoreData() )
      {
         while ( seq.hasMoreData() ) vect.addElement(new ESSSecurityLabel(seq));
      }

      seq.terminate();
      // The list was replaced, so the cached encoding is dropped.
      contents = null;
   }

   /**
    * Output this ASN.1 object to an ASN.1 output stream
    * @param os The ASN.1 output stream
    *
    * @exception IOException is thrown if an error occurs while writing
    * an ASN.1 type to the ASN.1 output stream.
    */
   public void output(OutputStream os) throws IOException
   {
      toASN1Sequence().output(os);
   }

   /**
    * Get the encoded length of this ASN.1 object, in bytes
    * @return The ASN.1 encoded length, in bytes.
    */
   public int length()
   {
      return toASN1Sequence().length();
   }

  /**
   * Construct an ASN.1 SEQUENCE type from the collation of security
   * labels in this equivalent labels, if any, of zero length, if unspecified.
   */
  private ASN1Sequence toASN1Sequence()
   {
      // The sequence is built from the current labels. With no labels it is an empty SEQUENCE.
      if ( contents == null) contents = new ASN1Sequence(vect);
      return contents;
  }



}
