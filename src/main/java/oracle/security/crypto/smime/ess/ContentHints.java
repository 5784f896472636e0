package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.util.Utils;

/**
 * A ContentHints is an ASN.1 Object that represents an <i>ESS Content Hints</i>
 * Attribute.  This particular logical ASN.1 type is used to hold two 
 * components: (1) the <i>contentType</i>, and (2) an optional <i>contentDescription</i>
 * that provides descriptive information regarding the content of the signed
 * message in which it is used.
 *
 *    <pre>
 *    ContentHints ::= SEQUENCE {
 *      contentDescription UTF8String (SIZE (1..MAX)) OPTIONAL,
 *      contentType ContentType 
 *    }
 *    </pre>
 *
 * Instances of <i>ContentHints</i> implement the <i>ASN1Object</i> interface, 
 * and thus may be input or output in ASN.1 DER stream.  The components
 * (<i>ASN1ObjectID</i>, <i>String</i>) may be set through constructors of
 * this class, by the corresponding setter methods, or read from an input
 * stream.
 */
public class ContentHints implements ASN1Object
{
   // The contentType.
   private ASN1ObjectID contentType;

   // The content description, if any.
   private String contentDescription;

   // The underlying contents
   private ASN1Sequence contents;


   /**
    * Constructs an <i>ContentHints</i> from components from the input 
    * stream.
    *
    * @param is The input stream.
    * @exception IOException is thrown if an error occurs ASN.1 parsing data
    * types from the input stream.
    */
   public ContentHints(InputStream is) throws IOException
   {
      // input() leaves the cached encoding cleared, so the first output() builds it from the
      // fields just read.
      input(is);
      contents = null;
   }

   /**
    * Constructs an instance of <i>ContentHints</i> from a contentType.
    * Content description (if desired) must be set using the class
    * set methods, or be read from an ASN.1 DER input stream.
    * 
    * @param contentType The contentType 
    */
   public ContentHints(ASN1ObjectID contentType)
   {
      this.contentType = contentType;
      this.contentDescription = null;
      this.contents = null;
   }

   /**
    * Constructs an instance of <i>ContentHints</i> from a contentType and
    * content description.
    * 
    * @param contentType The contentType, as specified by 
    * {@link oracle.security.crypto.asn1.ASN1ObjectID}
    * @param contentDescription The content Description.
    */
   public ContentHints(ASN1ObjectID contentType, String contentDescription)
   {
      this.contentType = contentType;
      this.contentDescription = contentDescription;
      this.contents = null;
   }

   /**
    * This implementation returns true if and only if the corresponding
    * content hints instances have an identical DER encoding.
    *
    * @param obj The object comparing for equality.
    */
   public boolean equals(Object obj)
   {
      if ( !(obj instanceof ContentHints) ) return false;
      else
      {
         ContentHints temp = (ContentHints) obj;
         // Equality is by DER encoding. A null description and an empty one encode the same, so
         // two such objects compare equal.
         return Utils.areEqual(Utils.toBytes(this),Utils.toBytes(temp));
      }
   }

   /**
    * Returns an integer hash value for this ContentHints.
    *
    *
    * @return an integer hash value for this content hints.
    */
   public int hashCode()
   {
      // Built from the same encoding as equals(), so equal objects always get equal hash codes.
      return new String(Utils.toBytes(this)).hashCode();
   }

   /**
    * Get the content type.
    * @return The Content type as a {@link oracle.security.crypto.asn1.ASN1ObjectID}
    * type.
    */
   public ASN1ObjectID getContentType()
   {
      return contentType;
   }

   /**
    * Set the content type.  The initializing content type component
    * of this ContentHints is overwritten.
    * @param contentType The content type
    */
   public void setContentType(ASN1ObjectID contentType)
   {
      // Null is rejected here, although the constructors store whatever they are given.
      if ( contentType == null ) throw new IllegalArgumentException("Null Content Type Specified");
      this.contentType = contentType;
      // Clears the cached encoding so the next output() or length() rebuilds it with the new type.
      this.contents = null;
   }

   /**
    * Get the content description
    * @return The content description 
    */
   public String getContentDescription()
   {
      return contentDescription;
   }

   /**
    * Set the content description.
    * @param contentDescription The content description String.
    */
   public void setContentDescription(String contentDescription)
   {
      // Null, or an empty string, means the description is left out of the encoding.
      this.contentDescription = contentDescription;
      this.contents = null;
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
      // Setup SequenceStream
      ASN1SequenceInputStream seq = new ASN1SequenceInputStream(is);

      // Input Optional ContentDescription (tag 12 is UTF8String)
      if ( seq.getCurrentTag() == 12 )
      {
         // The optional description comes first, so the tag is checked before anything is read.
         // Only a UTF8String (tag 12) is taken as a description; anything else is left for the OID
         // parser.
         contentDescription = ASN1String.inputValue(seq);
      }
      else contentDescription = null;

      // Input ContentType
      contentType = new ASN1ObjectID(seq);

      // Close Sequence
      seq.terminate();
      // The fields were replaced, so any earlier cached encoding would be stale.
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
      // Encodes from the cached sequence, building it first if a setter or input() has cleared it.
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

   // Convert this object to a ASN1 Sequence
   private ASN1Sequence toASN1Sequence()
   {
      // The cache stays valid until a setter or input() sets contents back to null.
      if ( contents == null )
      {
         ASN1Sequence seq = new ASN1Sequence();
         // UTF8String is SIZE (1..MAX), so an empty description is left out rather than encoded
         // with zero length.
         if ( ( contentDescription != null ) &&
              ( contentDescription.length() > 0 ) )
         {
            // UTF8String
            seq.addElement(new ASN1String(contentDescription, 12));
         }
         // contentType is always the last element, after the optional description, to match the
         // ASN.1 order.
         seq.addElement(contentType);
         contents = seq;
      }
      return contents;
   }

}
