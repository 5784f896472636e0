package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 * A ContentReference is an ASN.1 Object that represents an 
 * <i>ESS Content Reference</i> Attribute. This particular logical ASN.1 type is
 * used to hold the following three attribute components:
 *
 * <pre>
 *    ContentReference ::= SEQUENCE {
 *      contentType ContentType,
 *      signedContentIdentifier OCTET STRING,
 *      originatorSignatureValue OCTET STRING
 *    }
 * </pre>
 */
public class ContentReference implements ASN1Object
{
   // The content type.
   private ASN1ObjectID contentType;

   // Signed Content Identifier
   private byte[] signedContentIdentifier;

   // Originator Signature Value
   private byte[] originatorSignatureValue;

   // The underlying contents
   private ASN1Sequence contents;

   /**
    * Constructs an <i>ContentReference</i> from components from the input 
    * stream.
    *
    * @param is The input stream.
    * @exception IOException is thrown if an error occurs ASN.1 parsing 
    * data types from the input stream.
    */
   public ContentReference(InputStream is) throws IOException
   {
      // input() leaves the cached encoding cleared, so it is rebuilt from the parsed fields.
      input(is);
      contents = null;
   }

   /**
    * Instantiate a <i>ContentReference</i> from the following components.
    *
    * @param contentType The contentType.
    * @param signedContentIdentifier The signed content identifier.
    * @param originatorSignatureValue The originator signature value.
    */
   public ContentReference(ASN1ObjectID contentType,
                           byte[] signedContentIdentifier,
                           byte[] originatorSignatureValue)
   {
      // The constructor stores its arguments without null checks. output() refuses null octet
      // strings later.
      this.contentType = contentType;
      this.signedContentIdentifier = signedContentIdentifier;
      this.originatorSignatureValue = originatorSignatureValue;
      this.contents = null;
   }

   /**
    * This implementation returns true if and only if the corresponding
    * content reference instances have an identical DER encoding.
    *
    * @param obj The object comparing for equality.
    */
   public boolean equals(Object obj)
   {
      if ( !(obj instanceof ContentReference) ) return false;
      else
      {
         ContentReference temp = (ContentReference) obj;
         // Equality is by DER encoding, not by field references or array identity.
         return Utils.areEqual(Utils.toBytes(this),Utils.toBytes(temp));
      }
   }

   /**
    * Returns an integer hash value for this ContentReference.
    *
    *
    * @return an integer hash value for this content reference.
    */
   public int hashCode()
   {
      // Derived from the same encoding as equals(), which keeps the two consistent.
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
    * of this ContentReference is overwritten.
    * @param contentType The content type
    */
   public void setContentType(ASN1ObjectID contentType)
   {
      // Each setter rejects null and clears the cached encoding.
      if ( contentType == null ) throw new IllegalArgumentException("Null Content Type");
      this.contentType = contentType;
      this.contents = null;
   }

   /**
    * Get the signed content identifier, if any.
    *
    * @return The signed content identifier.
    */
   public byte[] getSignedContentIdentifier()
   {
      // Returns the stored array itself; changing its bytes does not clear the cached encoding.
      return signedContentIdentifier;
   }

   /**
    * Set the signed content identifier.
    * @param signedContentIdentifier The signed content identifier.
    */
   public void setSignedContentIdentifier(byte[] signedContentIdentifier)
   {
      if ( signedContentIdentifier == null )
         throw new IllegalArgumentException("Null Signed Content Identifier");
      this.signedContentIdentifier = signedContentIdentifier;
      this.contents = null;
   }


   /**
    * Get the originator signature value.
    *
    * @return The originator signature value.
    */
   public byte[] getOriginatorSignatureValue()
   {
      return originatorSignatureValue;
   }


   /**
    * Set the originator signature value.
    * @param originatorSignatureValue The originator signature value.
    */
   public void setOriginatorSignatureValue(byte[] originatorSignatureValue)
   {
      if ( originatorSignatureValue == null )
         throw new IllegalArgumentException("Null Originator Signature Value");
      this.originatorSignatureValue = originatorSignatureValue;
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

      // Input ContentType
      contentType = new ASN1ObjectID(seq);

      // Both values are plain OCTET STRINGs with no tags to tell them apart. They are identified
      // only by position, so this read must come before the signature value.
      signedContentIdentifier = ASN1OctetString.inputValue(seq);
      
      // The second OCTET STRING is always the originator signature value.
      originatorSignatureValue = ASN1OctetString.inputValue(seq);

      // Close Sequence
      seq.terminate();
      // The fields were replaced, so the cached encoding is dropped.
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

      // Encoding refuses to run while either octet string is missing. length() makes no such
      // check.
      if ( signedContentIdentifier == null )
      {
         throw new IOException("Signed Content Identifier is Null");
      }
      else if ( originatorSignatureValue == null )
      {
         throw new IOException("Originator Signature Value is Null");
      }
      else toASN1Sequence().output(os);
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
      // The sequence is built once and reused until a setter or input() clears it.
      if ( contents == null )
      {
         ASN1Sequence seq = new ASN1Sequence();
         // The element order here must match the order input() reads: type, identifier, signature
         // value.
         seq.addElement(contentType);
         seq.addElement(new ASN1OctetString(signedContentIdentifier));
         seq.addElement(new ASN1OctetString(originatorSignatureValue));
         contents = seq;
      }
      return contents;
   }

}
