package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * This is an implementation of ReceiptRequest as defined in S/MIME v3 RFC 2634
 *
 * <PRE>
 *   ReceiptRequest ::= SEQUENCE {
 *          signedContentIdentifier   ContentIdentifier,
 *          receiptsFrom              ReceiptsFrom,
 *          receiptsTo                SEQUENCE SIZE (1..ub-receipts-to)
 *                                               OF GeneralNames }
 *   ReceiptsFrom ::= CHOICE {
 *          allOrFirstTier            [0] AllOrFirstTier,
 *          receiptList               [1] SEQUENCE OF GeneralNames }
 *
 *        ContentIdentifier ::= OCTET STRING
 *  </PRE>
 *
 */

public class ReceiptRequest implements ASN1Object
{
  /**
   * Instance Variables
   */
  private byte[] signedContentIdentifier;
  private Vector receiptList;
  private Vector receiptsTo;
  /**
   * Cached encoding, built lazily by toASN1Sequence(). Every method that changes a field sets it
   * back to null so the next output(), length(), equals() or hashCode() sees the change.
   */
  private ASN1Sequence contents;
  /**
   * Together with receiptList this holds the receiptsFrom CHOICE. When allOrFirstTier is non-null
   * it is encoded as [0] and receiptList is ignored. When it is null, receiptList is encoded as
   * [1].
   */
  private AllOrFirstTier allOrFirstTier;
  //////////////////////////////////////////////////////////////////////////
  /**
   * Constants
   */
  /**
   * receipts to max size
   */
  public final static int UB_RECEIPTS_TO = 16;
  

  /** 
   * Constructs a ReceiptRequest object 
   * @param contentIdentifier -- Signed Content Identifier
   * @param receiptsTo        -- Receipt's To
   */
  public ReceiptRequest(byte[] contentIdentifier, GeneralNames receiptsTo)
  {
      // Defaults receiptsFrom to allRecipients (0).
      this(contentIdentifier, 
           AllOrFirstTier.ALL_RECIPIENTS,
           receiptsTo);
  }
  
  /**
   * Stores receiptsTo as the single entry of the list, so the 1..16 size rule holds without a
   * check. A null receiptsTo is stored as that entry unchecked.
   */
  public ReceiptRequest(byte[] contentIdentifier, 
                        AllOrFirstTier allOrFirstTier,
                        GeneralNames receiptsTo)
  {
      // The identifier array is kept by reference. Later changes the caller makes to it show up in
      // this object.
      this.signedContentIdentifier = contentIdentifier;
      this.allOrFirstTier   = allOrFirstTier;
      this.receiptList = null;
      this.receiptsTo = new Vector();
      this.receiptsTo.addElement(receiptsTo);
      this.contents   = null;    
  }
  /**
   * Builds receiptsTo from a Vector whose elements must all be GeneralNames. Other element types
   * fail with ClassCastException during the copy.
   */
  public ReceiptRequest(byte[] contentIdentifier, 
                        AllOrFirstTier allOrFirstTier,
                        Vector receiptsTo)
    throws InvalidInputException
    {
      this.signedContentIdentifier = contentIdentifier;
      this.allOrFirstTier   = allOrFirstTier;
      this.receiptList = null;
      this.receiptsTo = new Vector();
    // Enforces SIZE (1..ub-receipts-to). An empty list or more than 16 entries is rejected before
    // anything is copied.
    if (receiptsTo.size() < 1)
      throw new InvalidInputException("ReceiptsTo list MUST not be empty");

    if (receiptsTo.size() > UB_RECEIPTS_TO)
      throw new InvalidInputException("Receipts To list MUST not exceed 16");

    // Copies the elements into a new Vector. Adding to or removing from the caller's Vector later
    // does not change this request. The GeneralNames objects themselves are shared.
    for (int i = 0, j = receiptsTo.size(); i < j; i++)
    {
      this.receiptsTo.addElement(
                  (GeneralNames) receiptsTo.elementAt(i));
    }
    this.contents   = null;
  } // end of constructor
  
  public ReceiptRequest(byte[] contentIdentifier, 
                        GeneralNames receiptsFrom, 
                        GeneralNames receiptsTo)
    throws InvalidInputException
  {
    this.signedContentIdentifier = contentIdentifier;
    this.allOrFirstTier = null;
    // receiptList must be created before addReceiptsFrom runs. That method rejects a null
    // receiptList, which is how allOrFirstTier mode is marked.
    this.receiptList = new Vector();
    this.addReceiptsFrom(receiptsFrom);
    // receiptsTo must exist before addReceiptsTo, which reads its size to apply the 16-entry
    // bound.
    this.receiptsTo = new Vector();
    this.addReceiptsTo(receiptsTo);
    this.contents   = null;

  } // end of constuctor
  
  public ReceiptRequest(byte[] contentIdentifier, 
                        Vector receiptsFrom, 
                        Vector receiptsTo)
    throws InvalidInputException
    {
      this.signedContentIdentifier = contentIdentifier;
      this.allOrFirstTier = null;
      // Same ordering as the constructor above: the receipt list exists before the add calls that
      // require it.
      this.receiptList = new Vector();
      this.addReceiptsFrom(receiptsFrom);
      this.receiptsTo = new Vector();
      this.addReceiptsTo(receiptsTo);
      this.contents   = null;

    } // end of constuctor
  
  /**
   * Constructs a ReceiptRequest object from an ASN1Sequence Input Stream
   * @param inputStream an input stream containing an ASN1 representation
   *                    of the ReceiptRequestObject
   *
   * @exception IOException thrown when there is a problem decoding the
   *                        the input bytes from the asn1 input stream
   */
  public ReceiptRequest(InputStream inputStream)
    throws IOException
  {
    // input() sets every field from the stream, and a decoding error propagates as IOException.
    this.input(inputStream);
    this.contents = null;
  }
  /**
   * Constructs a ReceiptRequest object from a CMSSignerInfo object
   *
   * @param signerInfo a CMSSignerInfo object that contains a ReceiptRequest
   *                   as a signed attribute -- id_aa_receiptRequest
   *
   * @exception InvalidInputException thrown when there is a problem with
   *                                  the input signerInfo
   */
  public ReceiptRequest(CMSSignerInfo signerInfo)
    throws InvalidInputException
  {
    if (signerInfo == null)
      throw new InvalidInputException("No SignerInfo Present");

    // Looks up the id-aa-receiptRequest signed attribute. Zero values, or more than one, are
    // rejected below.
    Attribute attr =
      signerInfo.getSignedAttributes().getAttribute(
          Smime.id_aa_receiptRequest);    
    if (attr == null)
      throw new InvalidInputException("ReceiptRequest Values is NULL");

    if (attr.getValues().size() != 1)
      throw new InvalidInputException(
                   "ReceiptRequest Must Be Single Valued");

    try
    {
      // Re-encodes the attribute value and parses it with input(), so decoding follows a single
      // path. Any IOException is reported as InvalidInputException.
      this.input(new UnsyncByteArrayInputStream(
                    Utils.toBytes((ASN1Sequence) attr.getValues().elementAt(0))));
      this.contents = null;
    }
    catch (IOException ioe)
    {
      throw new InvalidInputException(ioe.toString());
    }
  }

  /**
   * Adds the GeneralNames object as part of the receiptsTo 
   * SEQUENCE OF GeneralNames
   *
   * @param user X500Name of the user to receive the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralNames
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptTo.
   */
  public void addReceiptsTo(X500Name user)
    throws InvalidInputException
    {
      // Checks before adding, so the list never exceeds UB_RECEIPTS_TO. With 16 entries already
      // present, 16 + 1 > 16 and the call fails with nothing added.
      if (this.receiptsTo.size() + 1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
           "Receipts To WILL exceed the maximum size allowed - " +
             UB_RECEIPTS_TO);

      this.receiptsTo.addElement(new GeneralNames(user));
      this.contents = null;
    }
  

  /**
   * Adds the RfC822Name as part of the receiptsTo 
   * SEQUENCE OF GeneralNames
   *
   * @param user Name of the user to receive the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralNames
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptFrom/receiptTo.
   */
  public void addReceiptsTo(String user)
    throws InvalidInputException
    {
      if (this.receiptsTo.size() + 1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
           "Receipts To WILL exceed the maximum size allowed - " +
             UB_RECEIPTS_TO);

      this.receiptsTo.addElement(new GeneralNames(user));
      this.contents = null;
    }

  /**
   * Adds the GeneralNames object as part of the receiptsTo 
   * SEQUENCE OF GeneralNames
   *
   * @param x500User X500Name object
   * @param user String name of the user to receive the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralNames
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptTo.
   */
  public void addReceiptsTo(X500Name x500User, String user)
    throws InvalidInputException
    {
      if (this.receiptsTo.size() + 1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
           "Receipts To WILL exceed the maximum size allowed - " +
             UB_RECEIPTS_TO);

      this.receiptsTo.addElement(
              new GeneralNames(x500User, user));

      this.contents = null;
    }

  /**
   * Adds the GeneralName object as part of the receiptsTo 
   * SEQUENCE OF GeneralNames
   *
   * @param user GeneralName of the user to receive the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralName
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptTo.
   */
  public void addReceiptsTo(GeneralName user)
    throws InvalidInputException
  {
    if (this.receiptsTo.size() + 1 > UB_RECEIPTS_TO)
      throw new InvalidInputException(
             "Receipts To WILL exceed the maximum size allowed - " +
             UB_RECEIPTS_TO);

    this.receiptsTo.addElement(new GeneralNames(user));
    this.contents = null;
  }

  /**
   * Adds the GeneralNames object as part of the receiptsTo 
   * SEQUENCE OF GeneralNames
   *
   * @param users GeneralNames of the users to receive the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralName
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptTo.
   */
  public void addReceiptsTo(GeneralNames users)
    throws InvalidInputException
  {
    if (this.receiptsTo.size() + 1 > UB_RECEIPTS_TO)
      throw new InvalidInputException(
             "Receipts To WILL exceed the maximum size allowed - " +
             UB_RECEIPTS_TO);

    this.receiptsTo.addElement(users);
    this.contents = null;
  }

  /**
   * Adds the Vector of GeneralNames object as part of the receiptsTo 
   * SEQUENCE OF GeneralNames
   *
   * @param users GeneralNames of the users to receive the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralName
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptTo.
   */
  public void addReceiptsTo(Vector users)
    throws InvalidInputException
  {
    // The whole Vector is checked against the bound before any element is added. With 14 entries
    // present, adding 3 fails (17 > 16) and adds none of them.
    if (this.receiptsTo.size() + users.size() > UB_RECEIPTS_TO)
      throw new InvalidInputException(
             "Receipts To WILL exceed the maximum size allowed - " +
             UB_RECEIPTS_TO);

    for (int i = 0, j = users.size(); i < j; i++)
      this.receiptsTo.addElement(
               (GeneralNames) users.elementAt(i));

    this.contents = null;
  }

  /**
   * Adds the GeneralNames object as part of the receiptsFrom 
   * SEQUENCE OF GeneralNames
   *
   * @param user X500Name of the user to be notified to receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralNames
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptFrom.
   */
  public void addReceiptsFrom(X500Name user)
    throws InvalidInputException
  {
    // A null receiptList means receiptsFrom is allOrFirstTier, so explicit names cannot be added.
    // This list has no upper bound.
    if (this.receiptList == null)
      throw new InvalidInputException(
         "AllOrFirstTier is being used for receipts from");


    this.receiptList.addElement(new GeneralNames(user));
    this.contents = null;
  }  

 /**
  * Adds the RfC822Name as part of the receiptsFrom 
  * SEQUENCE OF GeneralNames
  *
  * @param user Name of the user to be notified to receipt
  *
  * @exception InvalidInputException thrown when an invalid GeneralNames
  *                                  is being used to construct the GeneralNames
  *                                  of the receiptFrom.
  */
 public void addReceiptsFrom(String user)
   throws InvalidInputException
 {
     if (this.receiptList == null)
         throw new InvalidInputException(
          "AllOrFirstTier is being used for receipts from");
     
   this.receiptList.addElement(new GeneralNames(user));
   this.contents = null;
 }

  
  /**
   * Adds the GeneralNames object as part of the receiptsFrom 
   * SEQUENCE OF GeneralNames
   *
   * @param receiptFrom X500Name object
   * @param receiptTo String name of the user to be notified of the receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralNames
   *                                  is being used to construct the GeneralNames
   *                                  of the receiptFrom.
   */
  public void addReceiptsFrom(X500Name receiptFrom, String receiptTo)
    throws InvalidInputException
  {
    if (this.receiptList == null)
      throw new InvalidInputException(
          "AllOrFirstTier is being used for receipts from");


    this.receiptList.addElement(
                                new GeneralNames(receiptFrom, 
                                                 receiptTo));
    this.contents = null;
    
  }

   /**
    * Adds the GeneralName object as part of the receiptsFrom 
    * SEQUENCE OF GeneralNames
    *
    * @param receiptFrom GeneralName of the user to be notified of the Receipt
    *
    * @exception InvalidInputException thrown when an invalid GeneralName
    *                                  is being used to construct the 
    *                                  GeneralNames
    *                                  of the receiptFrom.
    */
  public void addReceiptsFrom(GeneralName receiptFrom)
    throws InvalidInputException
  {
    if (this.receiptList == null)
      throw new InvalidInputException(
          "AllOrFirstTier is being used for receipts from");

    this.receiptList.addElement(new GeneralNames(receiptFrom));
    this.contents = null;

  }

  /**
   * Adds the GeneralNames object as part of the receiptsFrom 
   * SEQUENCE OF GeneralNames
   *
   * @param receiptsFrom GeneralNames of the users to be notified with the
   *                     receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralName
   *                                  is being used to construct the 
   *                                  GeneralNames
   *                                  of the receiptFrom.
   */
  public void addReceiptsFrom(GeneralNames receiptsFrom)
    throws InvalidInputException
  {
    if (this.receiptList == null)
      throw new InvalidInputException(
          "AllOrFirstTier is being used for receipts from");
    this.receiptList.addElement(receiptsFrom);
    this.contents = null;

  }

  /**
   * Adds the Vector of GeneralNames objects as part of the receiptsFrom 
   * SEQUENCE OF GeneralNames
   *
   * @param receiptsFrom GeneralNames of the users to be notified with the
   *                     receipt
   *
   * @exception InvalidInputException thrown when an invalid GeneralName
   *                                  is being used to construct the 
   *                                  GeneralNames
   *                                  of the receiptFrom.
   */
  public void addReceiptsFrom(Vector receiptsFrom)
    throws InvalidInputException
  {
    if (this.receiptList == null)
      throw new InvalidInputException(
          "AllOrFirstTier is being used for receipts from");

    int j = receiptsFrom.size();
    for (int i = 0; i < j; i++)
    {
      this.receiptList.addElement((GeneralNames) 
                                  receiptsFrom.elementAt(i));
    }
    this.contents = null;

  }

  /**
   * Tells which type of Receipts can be generated
   *
   * @param allOrFirstTier either ALL_RECIPIENTS or FIRST_TIER_RECIPIENTS
   *
   */
  public void setAllOrFirstTierReceiptsFrom(AllOrFirstTier allOrFirstTier)
    throws InvalidInputException
    {
      // Null is refused because a null allOrFirstTier is what selects the receiptList branch when
      // encoding.
      if (allOrFirstTier == null)
        throw new InvalidInputException(
           "ReceiptList is being used for receipts from");

      // Once set, this value is what gets encoded as receiptsFrom, whatever receiptList holds.
      this.allOrFirstTier = allOrFirstTier;
      this.contents = null;
    }

  /**
   * Gets the All Or First Tier option
   */
  public AllOrFirstTier getAllOrFirstTier()
  {
    return this.allOrFirstTier;
  }
  
  /**
   * Returns the receiptsTo entry
   */
  public Enumeration receiptsTo()
  {
    return this.receiptsTo.elements();
  }

  /**
   * Returns the receiptsTo 
   */
  public Vector getReceiptsTo()
  {
      // Returns the internal Vector, not a copy. Changes made through it skip the 16-entry check
      // and do not clear the cached encoding.
      return this.receiptsTo ;
  }
  
  /**
   * Returns the receiptsFrom entry
   */
  public Enumeration receiptsFrom()
  {
    // Returns null, not an empty enumeration, both in allOrFirstTier mode and when the list is
    // empty. Callers must test for null.
    if (this.receiptList == null || this.receiptList.size() < 1)
      return null;

    return this.receiptList.elements();
  }

  /**
   * Returns the receiptFrom list
   */
  public Vector getReceiptList()
  {
      // May return null when receiptsFrom is allOrFirstTier.
      return this.receiptList ;
  }

  
  /**
   * Gets the signedContentIdentifier
   *
   * @return byte[] signedContentIdentifier
   */
  public byte[] getSignedContentIdentifier()
  {
    return this.signedContentIdentifier;
  }

  /**
   * Check whether a recipient to receive a receipt is in the list.
   * @param recipientX500Name The recipient X500Name to check.
   * @return it returns true if the recipient is in the list 
   *              else false.  
   */
  public boolean checkReceiptsFrom(X500Name recipientX500Name)
    {
      return checkReceiptsFrom(new GeneralName(recipientX500Name));
    }

  /**
   * Check whether a recipient to receive a receipt is in the list.
   * @param rfc822Name The RFC822 to check.
   * @return it returns true if the recipient is in the list 
   *              else false.  
   */
  public boolean checkReceiptsFrom(String rfc822Name)
    {
      return checkReceiptsFrom(new GeneralName(GeneralName.Type.RFC822_NAME, rfc822Name));
    }

  /**
   * Check whether a recipient to receive a receipt is in the list.
   * @param recipientName The recipient GeneralName to check.
   * @return it returns true if the recipient is in the list 
   *              else false 
   */
  public boolean checkReceiptsFrom(GeneralName recipientName)
  {
      // With allOrFirstTier set, every name passes. No distinction is made here between all and
      // first-tier recipients.
      if (this.allOrFirstTier != null)
          return true;

      // A match is any GeneralName equal to recipientName in any one of the listed GeneralNames.
      // The type and value must both agree, so an RFC 822 name never matches an X.500 name.
      for (int i = 0, j = this.receiptList.size(); 
           i < j;
           i++)
      {
          GeneralNames genNames = 
              (GeneralNames) this.receiptList.elementAt(i);

          Vector vect = genNames.getGeneralNames() ;
          if(vect.contains(recipientName))
          {   return true;
          }
      }
      return false;
  }
  /**
   * Test for equality between two ReceiptRequest objects
   *
   * @param receiptRequest a ReceiptRequest object
   *
   * @return true if two ReceiptRequest objects are equal.
   */
  public boolean equals(Object receiptRequest)
  {
    if (!(receiptRequest instanceof ReceiptRequest))
      return false;

    // Equality compares encodings. Two requests with the same names in a different order are not
    // equal.
    return Utils.areEqual(Utils.toBytes(this), 
                          Utils.toBytes((ReceiptRequest) receiptRequest));
  }

  /**
   * Gets the hashCode associated with this object
   */
  public int hashCode()
  {
    // Built from the same encoding that equals() compares, so equal objects give equal hash codes.
    return new String(Utils.toBytes(this)).hashCode();
  }

  /**
   * String Representation of ReceiptRequest Object
   *
   * @return String value representation of ReceiptRequest Object
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer("Signed Content ID: " +
                          Utils.toHexString(signedContentIdentifier));

    // Prints whichever branch of receiptsFrom will be encoded, matching toASN1Sequence().
    if (this.allOrFirstTier != null)
      b.append("\n ALLOrFirstTier: " + this.allOrFirstTier.getValue());
    else
    {
      b.append("\n ReceiptList: ");
      for (int i = 0, j = this.receiptList.size(); 
           i < j;
           i++)
      {
        b.append(this.receiptList.elementAt(i));
      }
    }
    
    b.append("\n ReceiptsTo: ") ;
    for (int i = 0, j = this.receiptsTo.size(); 
            i < j;
            i++) 
    {
        b.append(this.receiptsTo.elementAt(i)) ;
    }
    return b.toString();

  }

  /***
   * Reads Data from asn1 input stream
   * 
   * @param inputStream -- input stream of bytes
   * @exception IOException thrown when there is a decoding problem
   */
  public void input(InputStream inputStream)
    throws IOException
  {
    ASN1SequenceInputStream asn1InputStream = 
               new ASN1SequenceInputStream(inputStream);


    // Fields are read in schema order: content identifier, then the receiptsFrom CHOICE, then
    // receiptsTo.
    this.signedContentIdentifier = ASN1OctetString.inputValue(asn1InputStream);

    if (asn1InputStream.getCurrentTag() == 0) // [0] allOrFirstTier
    {
        this.receiptList = null;
        // read the implicitly tagged value as an INTEGER
        asn1InputStream.setCurrentTag(2);
        ASN1Integer asnInteger = new ASN1Integer(asn1InputStream);
        // Any decoded integer is accepted, not only 0 or 1. equals() on AllOrFirstTier compares by
        // value, so a decoded 0 equals ALL_RECIPIENTS.
        this.allOrFirstTier = new AllOrFirstTier(asnInteger.intValue());
    }
    else if (asn1InputStream.getCurrentTag() == 1) // [1] receiptList
    {
        this.allOrFirstTier = null;
        this.receiptList = new Vector();
        // read the implicitly tagged value as a SEQUENCE
        asn1InputStream.setCurrentTag(16);
        ASN1SequenceInputStream asn1Stream = 
            new ASN1SequenceInputStream(asn1InputStream);
        // An empty receiptList is accepted and leaves an empty Vector, not null. That keeps
        // receiptList mode selected.
        if (asn1Stream.hasMoreData())
        {
            while (asn1Stream.hasMoreData())
            {
                this.receiptList.addElement(new GeneralNames(asn1Stream));
            } // end of decoding the info

        }
        // Finishes the nested receiptList so the outer stream is positioned at receiptsTo.
        asn1Stream.terminate(); 
    }
    else
        throw new IOException(
            "Unknown/Unsupported receiptsFrom tag: " +
            asn1InputStream.getCurrentTag());
    
    //************ Parse the receiptsTo **************
    if (asn1InputStream.hasMoreData() == true)
    {
      ASN1SequenceInputStream asn1Stream =
                              new ASN1SequenceInputStream(asn1InputStream);
      this.receiptsTo = new Vector();
      while (asn1Stream.hasMoreData())
      {
        this.receiptsTo.addElement(new GeneralNames(asn1Stream)) ;
      }

      asn1Stream.terminate();

      // Decoded input gets the same 1..16 size rule that the constructors and add methods apply.
      if (this.receiptsTo.size() < 1)
        throw new IOException("receiptsTo MUST NOT be empty");

      if (this.receiptsTo.size() > UB_RECEIPTS_TO)
        throw new IOException("receiptsTo Exceeds Maximum allowed size");

    }
    else
        throw new IOException(
           "Unexpected end of stream while reading receiptsTo");

    // Closes the outer ReceiptRequest sequence after its three fields.
    asn1InputStream.terminate();
    this.contents = null;
  } // end of input

  /**
   * Writes Data to asn1 output stream
   * 
   * @param outputStream -- output stream of BER encoded information
   * @exception IOException thrown when there is a encoding problem
   */
  public void output(OutputStream outputStream)
    throws IOException
  {
    this.toASN1Sequence().output(outputStream);
  }

  /**
   * Returns the length of the BER encoded ReceiptRequest data
   */
  public int length()
  {
    return this.toASN1Sequence().length();
  }

  /**
   * Convenience Method for packaging signedContentIdentifier, receiptsFrom
   * and receiptsTo into a ASN1Sequence Object
   */
  private ASN1Sequence toASN1Sequence()
  {
    if (this.contents == null)
    {
      this.contents = new ASN1Sequence();      

      this.contents.addElement(new ASN1OctetString(this.signedContentIdentifier));
      // [0] is written as a primitive wrapping the INTEGER content, mirroring the implicit tag
      // read back in input(). The other branch writes the receiptList entries inside a constructed
      // [1].
      if (this.allOrFirstTier != null)
          this.contents.addElement(
              new ASN1GenericPrimitive(new ASN1Integer(this.allOrFirstTier.getValue()), 0));
      else
          this.contents.addElement(
              new ASN1GenericConstructed(this.receiptList, 1));
      
      //************ Insert Receipts To ************
      this.contents.addElement(new ASN1Sequence(this.receiptsTo));
    }
    // The cached sequence is returned as is. The same object serves output(), length() and every
    // later call until a mutator clears it.
    return this.contents;
  }

/**
 * AllOrFirstTier ::= INTEGER { allRecipients (0), firstTierRecipients (1) }
 */
public static class AllOrFirstTier
{
    /**
     * Values follow the schema: allRecipients is 0 and firstTierRecipients is 1.
     */
    public final static AllOrFirstTier FIRST_TIER_RECIPIENTS =
        new AllOrFirstTier(1);

    public final static AllOrFirstTier ALL_RECIPIENTS =
        new AllOrFirstTier(0);

    private int value;

    /**
     * Package-private, so outside code uses the two constants. input() can still build instances
     * holding any decoded integer.
     */
    AllOrFirstTier(int value) 
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public int hashCode() 
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof AllOrFirstTier))
            return false;
        return value == ((AllOrFirstTier) obj).getValue();
    }
}
  
}
