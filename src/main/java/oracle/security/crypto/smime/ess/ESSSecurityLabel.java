package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/** 
 * An ESSSecurityLabel is an ASN.1 type that represents an <i>ESS Security Label</i>
 * attribute.
 *
 * <p>The following defines the <tt>ESSSecurityLabel</tt> in ASN.1 syntax.
 *
 * <pre>
 *  ESSSecurityLabel ::= SET {
 *      security-policy-identifier SecurityPolicyIdentifier,
 *      security-classification SecurityClassification OPTIONAL,
 *      privacy-mark ESSPrivacyMark OPTIONAL,
 *      security-categories SecurityCategories OPTIONAL }
 *
 *  ESSPrivacyMark ::= CHOICE {
 *      pString PrintableString (SIZE (1..ub-privacy-mark-length)),
 *      utf8String UTF8String (SIZE (1..MAX))
 *      }
 *
 *  SecurityClassification ::= INTEGER {
 *      unmarked (0),
 *      unclassified (1),
 *      restricted (2),
 *      confidential (3),
 *      secret (4),
 *      top-secret (5)
 *      } (0..ub-integer-options)
 *
 *  SecurityPolicyIdentifier ::= OBJECT IDENTIFIER
 *
 *  SecurityCategory ::= SEQUENCE {
 *      type [0] IMPLICIT OBJECT IDENTIFIER,
 *      value [1] ANY DEFINED BY type
 *      }
 *
 *  SecurityCategories ::= SET SIZE (1..ub-security-categories) OF SecurityCategory
 * </pre>
 *
 * <p>An instance of <i>ESSSecurityLabel</i> implements {@link ASN1Object}, and thus
 * may be input and output in ASN.1 DER stream. It comprises a
 * <i>SecurityPolicyIdentifier</i> in addition to optional 
 * <i>SecurityClassification</i>, <i>PrivacyMark</i>, and 
 * <i>SecurityCategories</i>. The security categories are held in a
 * <i>Hashtable</i> keyed by their type. A boolean flag indicates whether the
 * privacy mark is a UTF8String (otherwise a PrintableString). Components may
 * be set by the constructors, by the corresponding setter methods, or read
 * from an ASN.1 input stream.
 */
public class ESSSecurityLabel implements ASN1Object
{

   // The SecurityPolicyIdentifier
   private ASN1ObjectID securityPolicyID;

   // The SecurityClassification
   private ASN1Integer securityClassification;

   // The privacyMark
   private String privacyMark;

   // The true flag notifies that the privacy mark is UTF8String encoded.
   boolean useUTF8privMark;

   // The securityCategories
   private Hashtable securityCategories;

   // The contents
   private ASN1Set contents;

   /**
    * SecurityClassification:
    * <pre>
    *    unmarked (0),
    *    unclassified (1),
    *    restricted (2),
    *    confidential (3),
    *    secret (4),
    *    top-secret (5)
    * </pre>
    * (0..ub-integer-options)
    */
   public static final int UNMARKED = 0;
   /**
    * Named values of SecurityClassification. Any value from 0 to UB_INTEGER_OPTIONS is accepted,
    * not only these.
    */
   public static final int UNCLASSIFIED = 1;
   public static final int RESTRICTED = 2;
   public static final int CONFIDENTIAL = 3;
   public static final int SECRET = 4;
   public static final int TOP_SECRET = 5;
   /**
    * Inclusive upper bound for the classification, so 256 is accepted and 257 is rejected.
    */
   public static final int UB_INTEGER_OPTIONS = 256;
   /**
    * Length cap that applies only to a PrintableString privacy mark.
    */
   public static final int UB_PRIVACY_MARK_LENGTH = 128;
   /**
    * Largest number of distinct security category types a label may hold.
    */
   public static final int UB_SECURITY_CATEGORIES = 64;

   /**
    * Constructs an ESSSecurityLabel from ASN.1 encoded bytes
    * read from the input stream.
    *
    * @param is The input stream.
    * @exception IOException is thrown if a problem occurs creating
    * a security label from the input stream.
    */
   public ESSSecurityLabel(InputStream is) throws IOException
   {
      // input() resets every component and leaves the cached encoding cleared.
      input(is);
      contents = null;
   }


   /**
    * Constructs an ESSSecurityLabel from a {@link CMSSignerInfo} instance.   
    *
    * @param signerInfo The {@link CMSSignerInfo}.
    * @exception InvalidInputException is thrown if a problem occurs creating
    * a security label from the signer info.
    */
   public ESSSecurityLabel(CMSSignerInfo signerInfo) throws InvalidInputException
   {
      try
      {
         // This check sits inside the try so that a missing signer info is reported as
         // InvalidInputException, like the other failures.
         if ( signerInfo == null ) throw new InvalidInputException("No SignerInfo Present");
         Attribute vals =
            signerInfo.getSignedAttributes().getAttribute(Smime.id_aa_securityLabel);
         if ( vals == null ) throw new InvalidInputException("SecurityLabel Values is NULL");
         // The attribute must carry exactly one value; both zero and several are rejected.
         if ( vals.getValues().size() != 1 ) throw new InvalidInputException("SecurityLabel Must Be Single Valued");
         try
         {
            // The value is re-encoded and parsed through input(), so the same range and length
            // checks apply. A value that is not an ASN1Set raises ClassCastException, which is
            // reported below as InvalidInputException.
            input(new UnsyncByteArrayInputStream(Utils.toBytes((ASN1Set)vals.getValues().elementAt(0))));
         }
         catch (IOException ioe) { throw new InvalidInputException( ioe.toString() ); }
         contents = null;
      }
      catch (ClassCastException ex) { throw new InvalidInputException( ex.toString() ); }
      catch (ArrayIndexOutOfBoundsException ex) { throw new InvalidInputException( ex.toString() ); }
   }


   /**
    * From a security policy identifier, construct an 
    * ESSSecurityLabel with no other components.
    * 
    * @param id a non-null ASN.1 object identifier
    */
   public ESSSecurityLabel(ASN1ObjectID id)
   {
      // The id is not checked here; output() throws if it is still null.
      securityPolicyID = id;
      securityClassification = null;
      privacyMark = null;
      securityCategories = null;
      contents = null;
   }


   /**
    * From a security policy identifier and a security classification,
    * construct an ESSSecurityLabel with null components PrivacyMark and 
    * securityCategories.
    * 
    * @param id a non-null ASN.1 object identifier
    * @param secClass the security classification
    */
   public ESSSecurityLabel(ASN1ObjectID id, int secClass) throws InvalidInputException 
   {
      securityPolicyID = id;
      // May throw before the remaining fields are assigned.
      setSecurityClassification(secClass);
      privacyMark = null;
      securityCategories = null;
      contents = null;
   }


   /**
    * From a security policy identifier, a security classification, and
    * a privacyMark, construct an ESSSecurityLabel with a null securityCategories
    * value.
    * 
    * @param id a non-null ASN.1 object identifier
    * @param secClass the security classification
    * @param privMark the privacy mark
    * @param useUTF8 a primitive boolean flag indicating UTF8 encoding of the privacy mark.
    */
   public ESSSecurityLabel(ASN1ObjectID id, int secClass, String privMark, boolean useUTF8) throws InvalidInputException 
   {
      securityPolicyID = id;
      setSecurityClassification(secClass);
      // Applies the same emptiness and PrintableString length checks as the setter.
      setPrivacyMark(privMark,useUTF8);
      securityCategories = null;
      contents = null;
   }


   /**
    * This implementation returns true if and only if the corresponding
    * ESSSecurityLabel objects have byte-by-byte equal DER encodings.
    */
   public boolean equals(Object obj)
   {
      if ( !(obj instanceof ESSSecurityLabel) ) return false;
      else
      {
         ESSSecurityLabel temp = (ESSSecurityLabel) obj;
         // Equality is by DER encoding, so two labels are equal only if their encodings match byte
         // for byte.
         return Utils.areEqual(Utils.toBytes(this),Utils.toBytes(temp));
      }
   }

   /**
    * Returns an integer hash value for this ESSSecurityLabel
    *
    *
    * @return an integer hash value for this ESSSecurityLabel
    */
   public int hashCode()
   {
       // Uses the same encoding as equals(), so equal labels hash alike.
       return new String(Utils.toBytes(this)).hashCode();
   }

   /**
    *
    * Sets the security classification to an int.
    */
   public void setSecurityClassification(int secClass) throws InvalidInputException
   {
      // The valid range is 0 to UB_INTEGER_OPTIONS inclusive. For example, 5 and 256 pass, while
      // -1 and 257 throw.
      if (secClass < 0) throw new InvalidInputException("The value of securityClassification is less the minimum allowed: " + 0 );
      if (secClass > UB_INTEGER_OPTIONS) throw new InvalidInputException("The value of securityClassification exceeds the maximum allowed:" + String.valueOf(UB_INTEGER_OPTIONS));
      securityClassification = new ASN1Integer(secClass);
      contents = null;
   }


   /**
    *
    * Sets the privacy mark.
    */
   public void setPrivacyMark( String privacyMark, boolean useUTF8 ) throws InvalidInputException
   {
      // ESSPrivacyMark requires SIZE (1..), so null and "" are rejected.
      if ( privacyMark == null || privacyMark.length() < 1 )
         throw new InvalidInputException("Null or Zero length privacyMark not allowed");
      // The cap applies only to PrintableString. A 129-character mark passes with useUTF8 true and
      // fails with false.
      if ( (useUTF8 == false ) && ( privacyMark.length() > UB_PRIVACY_MARK_LENGTH ) )
         throw new InvalidInputException("The length of the privacyMark exceed the maximum allowed: " + String.valueOf(UB_PRIVACY_MARK_LENGTH));

      this.privacyMark = privacyMark;
      // The flag selects the output tag: 12 for UTF8String, 19 for PrintableString.
      this.useUTF8privMark = useUTF8;
      contents = null;
   }

   /**
    * Adds a <i>security category</i> to this ESSSecurityLabel.
    *
    * @param type The security category type.
    *
    * @param value an ASN.1 object value (type unspecified). Replaces an existing
    * value for the same type.
    *
    * @exception InvalidInputException is thrown if the maximum number of
    * security categories has been reached.
    */
   public void addSecurityCategory(ASN1ObjectID type, ASN1Object value) throws InvalidInputException
   {
      // The table is created lazily. A null table means no categories element is encoded.
      if ( securityCategories == null ) securityCategories = new Hashtable();
      // The check counts one more entry even when the type is already present. At 64 entries,
      // replacing an existing type also throws.
      if ( securityCategories.size() + 1 > UB_SECURITY_CATEGORIES ) 
         throw new InvalidInputException( "Operation failed. The maximum number of securityCategories has been reached." );
      // Hashtable rejects a null type or a null value with NullPointerException. The same type
      // replaces the earlier value.
      securityCategories.put(type,value);
      contents = null;
   }

   /**
    * Get the security policy identifer.
    *
    * @return the security policy identifer.
    */
   public ASN1ObjectID getSecurityPolicyIdentifier() { return securityPolicyID;  }


   /**
    * Get the security classification
    *
    * @return the security classification, or -1 if not present.
    */
   public int getSecurityClassification() 
   { 
     // -1 marks an absent classification, since every stored value is 0 or more.
     if (securityClassification != null) return securityClassification.intValue(); 
     else { return -1; }
   }

   /**
    * Get the privacy mark, if any.
    *
    * @return the privacy mark, if any, or <i>null</i>.
    */
   public String getPrivacyMark() { return privacyMark;  }

   /**
    * Indicates whether this privacy mark is tagged as a UTF8String.
    *
    * @return a boolean.
    */
   public boolean isUTF8StringPrivacyMark() { return useUTF8privMark;  }
   
   /**
    * Retrieves a reference to the underlying security categories.
    *
    * @return a reference to the security category Hashtable.
    */
   public Hashtable getSecurityCategories() { return securityCategories;  }

 
   /**
    * Lists only the category types, not their values.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("ESS Security Label" + "\n");
      sb.append("Security Policy Identifier: " + securityPolicyID + "\n");
      if (securityClassification != null ) sb.append("Security Classification: " + securityClassification.intValue() + "\n");
      else sb.append("Security Classification: Not Present" + "\n");
      if ( privacyMark != null )  sb.append("Privacy Mark: " + privacyMark + "\n");
      else sb.append("Privacy Mark: Not Present" + "\n");

      if ( securityCategories != null )
      {
         sb.append("Security Policies:");
         for (Enumeration e = securityCategories.keys(); e != null && e.hasMoreElements(); ) 
            sb.append(((ASN1ObjectID)e.nextElement()).toString() + " ; "); 
      }
      else sb.append("Security Policies: Not Present" + "\n");
      return sb.toString();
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

      // Everything is cleared first so that components missing from this encoding do not carry
      // over from earlier state.
      securityPolicyID = null;
      securityClassification = null;
      privacyMark = null;
      securityCategories = null;

      // Setup Set Stream
      ASN1SetInputStream si = new ASN1SetInputStream(is);
     
      // Read the elements of the set
      while ( si.hasMoreData() )
      {
         // Get the current Tag
         int tag = si.getCurrentTag();

         // Check for ID (OBJECT IDENTIFIER)
         if ( tag == 6 )
         {
            // SET elements may arrive in any order, so each one is recognized by its universal tag
            // (6 is OBJECT IDENTIFIER). A repeated element overwrites the earlier one.
            securityPolicyID =  new ASN1ObjectID(si);
         }
         // INTEGER
         else if ( tag == 2 )
         {
            // Tag 2 is INTEGER. It is held to the same 0..256 range as
            // setSecurityClassification().
            securityClassification = new ASN1Integer(si);
            if (securityClassification.intValue() < 0) throw new InvalidInputException("The value of securityClassification is lesser than the minimum allowed");
            if (securityClassification.intValue() > UB_INTEGER_OPTIONS) throw new InvalidInputException("The value of securityClassification is bigger than the maximum allowed");
         }
         // Input ESSPrivacyMark, First Case (PrintableString)
         else if ( tag == 19 )
         {      
            // Tag 19 is PrintableString. This form is bounded by UB_PRIVACY_MARK_LENGTH.
            ASN1String pStr = new ASN1String(si);
            privacyMark = pStr.getValue(); 
            useUTF8privMark = false;
            if ( privacyMark == null ||  privacyMark.length() < 1 ) throw new InvalidInputException("Null or Zero length privacyMark is not allowed");
            if ( privacyMark.length() > UB_PRIVACY_MARK_LENGTH ) throw new InvalidInputException("The length of privacyMark is bigger than the maximum allowed");
         }       
         // Input ESSPrivacyMark, Second Case (UTF8String)
         else if ( tag == 12 )
         {
            // Tag 12 is UTF8String. It must be non-empty but has no length cap.
            ASN1String pStr = new ASN1String(si);
            privacyMark = pStr.getValue();
            if ( privacyMark == null ||  privacyMark.length() < 1 ) throw new InvalidInputException("Null or Zero length privacyMark is not allowed");
            useUTF8privMark = true;
         }
         // Input Security Categories (SET)
         else if ( tag == 17 )
         {
            // Tag 17 is the SET of SecurityCategory. An empty set leaves securityCategories null,
            // so it is dropped when re-encoded.
            ASN1SetInputStream categorySet = new ASN1SetInputStream(si);
            if ( categorySet.hasMoreData() ) 
            {
               securityCategories = new Hashtable();
               while ( categorySet.hasMoreData() )
               {
                  // Setup Sequence 
                  ASN1SequenceInputStream seq = new ASN1SequenceInputStream(categorySet);

                  // Input Tagged Type Implicitly
                  if ( seq.getCurrentTag() != 0 ) throw new IOException("Expected Implicit [0] in Security Category");
                  // The type is tagged implicit [0]. Rewriting the tag to 6 lets the OBJECT
                  // IDENTIFIER parser read it.
                  seq.setCurrentTag( 6 );
                  ASN1ObjectID objID = new ASN1ObjectID(seq);  
               
                  // Input Tagged Value
                  if ( seq.hasMoreData() )
                  {
                     // A category with no value is skipped entirely and not stored.
                     ASN1Object obj = ASN1Utils.inputASN1Object(seq);
                     // A repeated type overwrites the earlier value, so duplicates collapse to one
                     // entry.
                     securityCategories.put(objID, obj); 
                  }
                  // Terminate Sequence
                  seq.terminate();
               }

               // This happens only when every category in a non-empty set lacked a value.
               if ( securityCategories.size() < 1 ) throw new InvalidInputException("Expected securityCategories");
               // The limit is checked after the whole set is read, counting distinct types only.
               if ( securityCategories.size() > UB_SECURITY_CATEGORIES ) throw new InvalidInputException("The length of securityCategories is bigger than the maximum allowed");
            }
            // The inner set must be closed before the outer loop reads its next element.
            categorySet.terminate();
         }
         else
         {
            // Any unexpected tag rejects the whole label.
            throw new InvalidInputException("Unrecognized element in ESSSecurityLabel");
         }
      }          
 
      // Close ESSSecurityLabel Set
      si.terminate();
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
      // The policy identifier is the only required component. length() does not check it.
      if ( securityPolicyID == null ) 
        throw new IOException("Security Policy Identifier MUST be specified");
      else
        toASN1Set().output(os);
   }

   /**
    * Get the encoded length of this ASN.1 object, in bytes
    * @return The ASN.1 encoded length, in bytes.
    */
   public int length()
   {
      return toASN1Set().length();
   }

   // Returns an ASN.1 SET version of this security label
   private ASN1Set toASN1Set()
   {
      // Returns the cached set until a setter or input() clears it. A set with categories is
      // rebuilt, since the caller may change the table that getSecurityCategories() returns.
      if ( contents != null && securityCategories == null ) return contents;

      ASN1Set set = new ASN1Set();

      // securityPolicyID
      set.addElement(securityPolicyID);

      // securityClassification
      if ( securityClassification != null ) 
          set.addElement(securityClassification);

      // ESSPrivacyMark, as UTF8String (12) or PrintableString (19)
      if ( privacyMark != null ) 
         if ( useUTF8privMark ) 
             set.addElement(new ASN1String(privacyMark, 12));
         else
             set.addElement(new ASN1String(privacyMark, 19));

      // securityCategories
      if ( securityCategories != null ) 
      {
         ASN1Set categorySet = new ASN1Set();

         // Categories are added in Hashtable enumeration order, which is unspecified.
         for (Enumeration e = securityCategories.keys(); e.hasMoreElements(); ) 
         {
            Object obj = e.nextElement();
            ASN1Sequence seq = new ASN1Sequence();
            // Per SecurityCategory, the type gets implicit tag [0] and the value gets implicit tag
            // [1].
            seq.addElement( ASN1Utils.addImplicitTag( (ASN1ObjectID)obj , 0) );
            seq.addElement( ASN1Utils.addImplicitTag( (ASN1Object)securityCategories.get(obj) , 1) );
            categorySet.addElement(seq);
         }

         set.addElement(categorySet);
      }

      // Cached for later output() and length() calls.
      contents = set;
      return contents;
   }

}
