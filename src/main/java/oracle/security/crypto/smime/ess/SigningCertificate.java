package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.X509PolicyInformation;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.ESSCertID;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * SigningCertificate can be used as a signed attribute while doing S/MIME
 * signature. This helps in avoiding substitution attacks.
 * The certId is a hash of the certificate, in the
 * following base format:
 *
 * <PRE>
 *  SigningCertificate ::=  SEQUENCE {
 *               certs        SEQUENCE OF ESSCertID,
 *               policies     SEQUENCE OF PolicyInformation OPTIONAL
 *                           }
 * </PRE>
 *
 * Implementation of SigningCertificate as defined in the S/MIME
 * ESS specification (RFC 2634). The initial constructors will
 * build one cert ID and subsequent certIDs are additions using addCertificate()
 */

public class SigningCertificate implements ASN1Object
{
  /**
   * Instance Variables
   */
  private Vector certIDs;
  /**
   * Null means the optional policies field is absent, and toASN1Sequence() then omits it.
   */
  private Vector policies;
  /**
   * Cached encoding, rebuilt after any mutator resets it to null.
   */
  private ASN1Sequence contents;

  public SigningCertificate(X509Certificate certificate) 
    throws NoSuchAlgorithmException, 
           CertificateEncodingException
  {
    this(certificate, null);    
  }

  /**
   * Creates SigningCertificate object from X509 Certificate
   *
   * @param certificate X509 Certificate representing the signing certificate
   * @param policy Vector of PolicyInformation objects
   *
   * @exception NoSuchAlgorithmException thrown if the hash algorithm
   *                                     is not available. 
   */
  public SigningCertificate(X509Certificate certificate, Vector policy) 
    throws NoSuchAlgorithmException, 
           CertificateEncodingException
  {
    if (certificate == null)
      throw new IllegalArgumentException("Null Signing Certificate");

    // The first ESSCertID always identifies the signing certificate. verifySignerCertificate reads
    // index 0, and authorization checks start at index 1.
    ESSCertID certID = new ESSCertID(certificate);

    this.certIDs = new Vector();
    this.certIDs.addElement(certID);
    // Copies the policy Vector, not its elements. Every element must be an X509PolicyInformation,
    // or the cast throws ClassCastException.
    if (policy == null)
        this.policies = null;
    else
    {
        this.policies = new Vector();
        for (int i = 0, j = policy.size(); i < j; i++)
            this.policies.addElement((X509PolicyInformation) policy.elementAt(i));
    }

    this.contents = null;
  } // end of Constructor 1

  public SigningCertificate(X509Certificate certificate,
                            X509Certificate caCertificate, 
                            boolean useIssuerSerial)
    throws NoSuchAlgorithmException, 
           CertificateEncodingException
  {
      this(certificate, caCertificate, useIssuerSerial, null);
  }
  
  /**
   * Creates SigningCertificate object from X509 Certificate
   *
   * @param certificate X509 Certificate representing the signing certificate
   * @param caCertificate X509 Certificate representing the CA certificate
   *        of the signing certificate. Required if useIssuerSerial is true.
   * @param useIssuerSerial true if the ESSCertID carries the IssuerSerial, false otherwise
   * @param policy Vector of PolicyInformation objects
   *
   * @exception NoSuchAlgorithmException thrown if the hash algorithm
   *                                     is not available. 
   */
  public SigningCertificate(X509Certificate certificate,
                            X509Certificate caCertificate, 
                            boolean useIssuerSerial,
                            Vector policy)
    throws CertificateEncodingException, NoSuchAlgorithmException
  {
    if (certificate == null)
      throw new IllegalArgumentException("Null Signing Certificate");

    // When useIssuerSerial is true, caCertificate supplies the issuer for the IssuerSerial, as the
    // javadoc requires.
    ESSCertID certID =
             new ESSCertID(certificate, caCertificate, useIssuerSerial);
    this.certIDs = new Vector();
    this.certIDs.addElement(certID);
    if (policy == null)
        this.policies = null;
    else
    {
        this.policies = new Vector();
        for (int i = 0, j = policy.size(); i < j; i++)
            this.policies.addElement((X509PolicyInformation) policy.elementAt(i));
    }

    this.contents = null;
  } // end of constructor 2
  
  /**
   * Constructor that creates SigningCertificate Object from an input stream
   * 
   * @param inputStream -- input stream containing asn1 encoded information
   *
   * @exception IOException thrown when a decoding problem occurs
   *
   */
  public SigningCertificate(InputStream inputStream)
    throws IOException
  {
    this.input(inputStream);
    this.contents = null;
  }

  /**
   * Constructor that creates SigningCertificate Object from a CMSSignerInfo
   * Object
   *
   * @param cmsSignerInfo a CMSSignerInfo object
   *
   * @exception InvalidInputException thrown in case of illegal input
   */
  public SigningCertificate(CMSSignerInfo cmsSignerInfo)
    throws InvalidInputException
  {
    // Also catches the ClassCastException from casting the attribute value, so callers see only
    // InvalidInputException.
    try
    {
      if (cmsSignerInfo == null)
        throw new InvalidInputException("CMSSignerInfo Not Present");

      Attribute attribute =
          cmsSignerInfo.getSignedAttributes().getAttribute(
                                 Smime.id_aa_signingCertificate);
      if (attribute == null)
        throw new InvalidInputException(
              "SigningCertificateAttribute is NOT present");

      // The attribute must carry exactly one value.
      if (attribute.getValues().size() != 1)
        throw new InvalidInputException(
            "SigningCertificateAttibute is NOT Single Valued");

      try
      {
        // Re-encodes the attribute value and parses it with input(). An IOException is rethrown as
        // InvalidInputException.
        this.input(new UnsyncByteArrayInputStream(
                           Utils.toBytes((ASN1Sequence) attribute.getValues().elementAt(0))));
      }
      catch (IOException ioe)
      {
        throw new InvalidInputException(ioe.toString());
      }

      this.contents = null;
    }
    catch (ClassCastException e)
    {
      throw new InvalidInputException(e.toString());
    }
  }

/**
   *  Adds the Certificate to the Vector of ESSCertID's. Note that
   *  the first certificate is the signing Certificate and the
   *  rest of the certificates are authorization certificates.
   *  This method can be used to add
   *  other values of ESSCertID's
   *
   *  @param certificate X.509 Certificate
   * 
   *  @exception CertificateEncodingException - thrown when a certificate
   *                                            cannot be encoded
   * 
   */ 
  public void addCertificate(X509Certificate certificate)
    throws NoSuchAlgorithmException,
           CertificateEncodingException
  {
    if (certificate == null)
      throw new IllegalArgumentException("Null Authorization Certificate");

      // Appended after the signing certificate's entry, so this certificate is treated as an
      // authorization certificate.
      this.certIDs.addElement(new ESSCertID(certificate));      
      this.contents = null;
  }

  /**
   * Adds the Certificate to the Vector of ESSCertID's. Note that
   * the first certificate is the signing Certificate and the
   * rest of the certificates are authorization certificates.
   * This method can be used to add
   * other values of ESSCertID's
   * 
   * @param certificate X.509 Certificate
   * @param caCertificate X.509 Certificate of the Signing Certificate created
   *        using certificate. Required if use IssuerSerial is set to true.
   * @param useIssuerSerial boolean
   *
   * @exception CertificateEncodingException - thrown when a certificate
   *                                           cannot be encoded
   * 
   */  
  public void addCertificate(X509Certificate certificate, 
                             X509Certificate caCertificate,
                             boolean useIssuerSerial) 
    throws NoSuchAlgorithmException, 
           CertificateEncodingException
  {
    if (certificate == null)
      throw new IllegalArgumentException("Null Authorization Certificate");
    
    this.certIDs.addElement(new ESSCertID(certificate,
                                          caCertificate, 
                                          useIssuerSerial));    
    this.contents = null;
  }

  /**
   * Adds a PolicyInformation object to the list of policies for this object.
   * 
   * @param policyInformation the policy information object to add.
   *
   */ 
  public void addPolicy(X509PolicyInformation policyInformation)
  {
      if (this.policies == null)
          this.policies = new Vector();

      // A null policy is not added. If policies was null, the call still leaves an empty Vector
      // behind.
      if (policyInformation != null)
          this.policies.addElement(policyInformation);

      this.contents = null;
  }
  /**
   * Returns the enumeration of Vector of ESSCertID's
   */
  public Enumeration certIDs()
  {
    return this.certIDs.elements();
  }

  /**
   * Returns the policies as an enumeration of PolicyInformation objects.  If no
   * policies are present, this method will return null.
   * 
   * @return enumeration of policies.
   */
  public Enumeration policies()
  {
      if (this.policies != null)
          return this.policies.elements();
      return null;
  }
  
  /**
   * Returns a String of the EssCertIDs
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("ESS Cert IDs:\n");
    for (int i = 0, j = this.certIDs.size(); i < j; i++)
    {
      buff.append((i+1) + ". " + this.certIDs.elementAt(i).toString() + " \n");
    }

    buff.append("Policy Information:\n");
    // The null test sits in the loop condition, so absent policies print only the heading.
    for (int i = 0; this.policies != null && i < this.policies.size(); i++)
    {
        buff.append((i+1) + ". " + this.policies.elementAt(i).toString() + " \n");
    }

    return buff.toString();
  }

  /**
   * Test for equality between two SigningCertificate objects
   */
  public boolean equals(Object object)
  {
    if (!(object instanceof SigningCertificate))
      return false;

    // Equality compares encodings, so the order of certIDs and policies matters.
    return Utils.areEqual(Utils.toBytes(this),
                          Utils.toBytes((SigningCertificate) object));
  }

  /**
   * Gets the hashCode for this object
   */
  public int hashCode()
  {
    // Derived from the same encoding that equals() compares, keeping the two consistent.
    return new String(Utils.toBytes(this)).hashCode();
  }

  /**
   * Verifies if the certificate used to validate the signature over the content
   * is the same as the one used during the generation of signature.
   */
  public void verifySignerCertificate(X509Certificate signingCertificate)
    throws AuthenticationException
  {
    try
    {
      // Only the first ESSCertID is compared. A match against an authorization entry does not
      // count here.
      ESSCertID essCertID = 
        (ESSCertID) this.certIDs.elementAt(0);
      if (!essCertID.compareTo(signingCertificate))
        throw new AuthenticationException(
            "The certificate used to verify the signature is not identical to the one used to create the signature");
    }
    catch (NoSuchAlgorithmException e)
    {
      // Hashing or encoding failures are reported as AuthenticationException, so every failure
      // looks the same to the caller.
      throw new AuthenticationException(e.toString());
    }
    catch (CertificateEncodingException e)
    {
      throw new AuthenticationException(e.toString());
    }
  }
  
  /**
   * This function takes in the signing certificate and the issuer(CA) certificate
   * of the signing certificate as input. 
   * Verifies if the certificate used to validate the signature over the content
   * is the same as the one used during the generation of signature.
   */
  public void verifySignerCertificate(X509Certificate signingCertificate,
                                      X509Certificate caCertificate)
    throws AuthenticationException
  {
    try
    {
      ESSCertID essCertID = (ESSCertID) this.certIDs.elementAt(0);
      // This variant also passes the CA certificate to compareTo, for ESSCertIDs that carry an
      // IssuerSerial.
      if (!essCertID.compareTo(signingCertificate, caCertificate))
        throw new AuthenticationException(
            "The certificate used to verify the signature is not identical to the one used to create the signature");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AuthenticationException(e.toString());
    }
    catch (CertificateEncodingException e)
    {
      throw new AuthenticationException(e.toString());
    }
  }
  
  /**
   * Verifies that the given certificate matches one of the authorization
   * certificates (every ESSCertID after the first).
   */
  public void verifyAuthorizationCertificate(X509Certificate authorizationCertificate)
    throws AuthenticationException
  {
    try
    {
      boolean foundCertificate = false;
      // At least two entries are needed, because index 0 is reserved for the signing certificate.
      if (this.certIDs.size() < 2)
        throw new AuthenticationException(
            "No authorization certificates are present in the SigningCertificateAttribute");
      
      // Starts at 1 to skip the signing certificate and stops at the first match.
      for (int i = 1, j = this.certIDs.size(); 
           i < j && !foundCertificate;
           i++)
      {
        ESSCertID essCertID = (ESSCertID) this.certIDs.elementAt(i);
        if (essCertID.compareTo(authorizationCertificate))
        {
          foundCertificate = true ;
        }
      }


      if (!foundCertificate)
        throw new AuthenticationException(
            "The hash from the certificate is different from the one in the SigningCertificateAttribute");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AuthenticationException(e.toString());
    }
    catch (ClassCastException e)
    {
      throw new AuthenticationException(e.toString());
    }
    catch (CertificateEncodingException e)
    {
      throw new AuthenticationException(e.toString());
    }
  }

  /**
   * This function takes in the authorization certificate and the issuer(CA)
   * certificate of the authorization certificate as input. 
   */

  public void verifyAuthorizationCertificate(X509Certificate authorizationCertificate,
                                             X509Certificate caCertificate)
    throws AuthenticationException
  {
    try
    {
        boolean foundCertificate = false;
      if (this.certIDs.size() < 2)
        throw new AuthenticationException(
            "No authorization certificates are present in the SigningCertificateAttribute");
      
      // Same search as above, but each comparison also uses the CA certificate.
      for (int i = 1, j = this.certIDs.size(); 
           i < j && !foundCertificate;
           i++)
      {
        ESSCertID essCertID = (ESSCertID) this.certIDs.elementAt(i);
        if (essCertID.compareTo(authorizationCertificate, caCertificate))
        {
          foundCertificate = true ;
        }
      }


      if (!foundCertificate)
        throw new AuthenticationException(
            "The hash from the certificate is different from the one in the SigningCertificateAttribute");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new AuthenticationException(e.toString());
    }
    catch (ClassCastException e)
    {
      throw new AuthenticationException(e.toString());
    }
    catch (CertificateEncodingException e)
    {
      throw new AuthenticationException(e.toString());
    } 
  }

  /**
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

    // An empty stream is rejected before the certs sequence is opened.
    if (!asn1InputStream.hasMoreData())
      throw new InvalidInputException("unexpected end of stream");

    ASN1SequenceInputStream certIDSeq =
                            new ASN1SequenceInputStream(asn1InputStream);
    // An empty certs sequence is rejected, because index 0 must hold the signing certificate.
    if (certIDSeq.hasMoreData()) // build the list of ESSCertID's
    {
      this.certIDs = new Vector();
      while (certIDSeq.hasMoreData())
      {
        this.certIDs.addElement(new ESSCertID(certIDSeq));        
      }

      if (this.certIDs.size() < 1)
          throw new IOException("Expected non-empty list of CertID's");
      certIDSeq.terminate();
      
      // look for the policies
      if (asn1InputStream.hasMoreData())
      {
          ASN1SequenceInputStream policySeq = new ASN1SequenceInputStream(asn1InputStream);
          if (policySeq.hasMoreData())
          {
              this.policies = new Vector();
              while (policySeq.hasMoreData())
                  this.policies.addElement(new X509PolicyInformation(policySeq));
              // An empty policies sequence also leaves policies null. The object then re-encodes
              // without the field instead of writing an empty sequence.
              if (this.policies.size() < 1)
                  this.policies = null;
          }
          else
              this.policies = null;
          policySeq.terminate();
      }
      else
          this.policies = null;
      // Closes the outer SigningCertificate sequence after certs and the optional policies.
      asn1InputStream.terminate();      
      this.contents = null;
    }
    else
      throw new IOException("Expected non-empty list of CertID's");

  } // end of input

  /**
   * Writes a Signing Certificate Struct from a contents values
   * 
   * @param outputStream -- ASN1 BER formatted output stream
   *
   * @exception IOException thrown when there is an encoding error
   *
   * @see ASN1Object#output
   */
  public void output(OutputStream outputStream)
    throws IOException
  {
    this.toASN1Sequence().output(outputStream);
  }

  /**
   * Gets the length of this object
   */
  public int length()
  {
    return this.toASN1Sequence().length();
  }

  /**
   * Convenience method to create ASN1Sequence
   * Object
   */
  private ASN1Sequence toASN1Sequence()
  {
    if (this.contents == null)
    {
      ASN1Sequence sequence = new ASN1Sequence();

      // certIDs are written in stored order, which keeps the signing certificate first.
      sequence.addElement(new ASN1Sequence(this.certIDs));

      // Omits the OPTIONAL policies field when no policy list exists.
      if (policies != null)
          sequence.addElement(new ASN1Sequence(this.policies));
      this.contents = sequence;
    }

    return this.contents;
  }


}
