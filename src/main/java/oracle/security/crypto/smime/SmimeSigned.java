package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.cms.CMSContentInfo;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.cms.ESSReceipt;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * This class is used to create, sign, and verify S/MIME signed messages.
 */
public class SmimeSigned
    implements SmimeSignedObject
{
    /**
     * The wrapped CMS signed-data holds all of this object's state. Every public method reads or
     * changes it, so the constructors must always leave it non-null.
     */
    private CMSSignedDataContentInfo sd;

    /**
     * Package-private so that classes in this package can wrap an already parsed CMS structure
     * without re-encoding it.
     */
    SmimeSigned(CMSSignedDataContentInfo sd)
    {
        this.sd = sd;
    }

    /**
     * Creates an empty S/MIME signed object.
     */
    public SmimeSigned()
    {
        // An empty data content yields an object with no enclosed bytes. generateContentType then
        // reports certs-only or pkcs7-signature rather than signed-data.
        this.sd = new CMSSignedDataContentInfo(new CMSDataContentInfo());
    }

    /**
     * Creates a new S/MIME signed message from the specified
     * <code>MimeBodyPart</code>.
     *
     * @param content <code>MimeBodyPart</code> containing the information to
     *                be signed
     *
     * @exception oracle.security.crypto.util.InvalidInputException
     *            if the content is zero-length
     */
    public SmimeSigned(MimeBodyPart content)
        throws MessagingException, IOException
    { this(content, false); }

    /**
     * Creates a new S/MIME signed message from the specified
     * <code>MimeBodyPart</code>.  The MIME body part must conform
     * to the specifications of a MIME body part.  A <code>null</code>
     * content creates an empty S/MIME signed object.
     *
     * @param content <code>MimeBodyPart</code> containing the
     *                content to be signed
     * @param useCompression currently not used
     */
    public SmimeSigned(MimeBodyPart content, boolean useCompression)
        throws MessagingException, IOException
    { 
        // A null part gives the same state as the no-argument constructor, so callers can build a
        // certs-only or detached object through this overload.
        if (content == null)  {
            // Empty SmimeSigned object.
            this.sd = new CMSSignedDataContentInfo(new CMSDataContentInfo());
            return;
        }

        // Update the headers
        new BodyPartUpdater(content);

        // Get the content
        byte[] dc = SmimeUtils.toBytes(content);
        
        // An empty encoding is rejected here, before any CMS structure is built, so a failed call
        // leaves no half-built signed object.
        if ((dc == null) || (dc.length < 1)) {
            throw new InvalidInputException(
                "Message content is empty");
        }
       
        // The canonical bytes are embedded as attached content. Signatures added later cover
        // exactly these bytes.
        this.sd = new CMSSignedDataContentInfo(new CMSDataContentInfo(dc)); 
    }

    /**
     * Instantiates a SmimeSigned object from an input stream.  
     * 
     * @param is       <code>InputStream</code> containing the S/MIME signed
     *                 object
     */
    public SmimeSigned(InputStream is)
        throws IOException
    {
        // The stream is parsed fully into a CMS structure by the package-private constructor. Any
        // parse failure surfaces as an IOException.
        this(new CMSSignedDataContentInfo(is));
    }

    /**
     * Adds a certificate to this S/MIME signed object.  
     *
     * @param cert <code>X509Certificate</code> to add to the S/MIME
     *             signed message 
     */
    public void addCertificate(X509Certificate  cert)
    { this.sd.addCertificate(cert); }

    /**
     * Adds a Certificate Revocation List(CRL) to this S/MIME message
     *
     * @param crl <code>CRL</code> to add to the signed message
     */
    public void addCRL(CRL crl)
    { this.sd.addCRL(crl); }

    /**
     * Adds a signature to this S/MIME signed object.
     *
     * @param signerKey           <code>PrivateKey</code> used to create the 
     *                            signature
     * @param signerCert          <code>X509Certificate</code> of the signer
     * @param digestAlgID        <code>AlgorithmIdentifier</code> indicating which digest
     *                            algorithm should be used to generate the digest
     * 
     * @exception java.security.InvalidKeyException 
     *            if the specified key is not suitable for use in performing 
     *            cryptographic operations
     * @exception java.security.NoSuchAlgorithmException 
     *            if the required algorithm is not supported
     * @exception java.security.SignatureException 
     *            if the signature could not be created for technical reasons
     * @exception java.security.cert.CertificateEncodingException 
     *            if the signer's certificate cannot be encoded
     */
    public void addSignature( PrivateKey          signerKey,
                              X509Certificate     signerCert,
                              AlgorithmIdentifier digestAlgID)
        throws InvalidKeyException, SignatureException, 
               NoSuchAlgorithmException, CertificateEncodingException,
               IOException
    { this.addSignature(signerKey, signerCert, digestAlgID, 
                        (AttributeSet)null); }

    /**
     * Adds a signature to this S/MIME signed object.
     *
     * @param signerKey           <code>PrivateKey</code> used to create the 
     *                            signature
     * @param signerCert          <code>X509Certificate</code> of the signer
     * @param digestAlgID        <code>AlgorithmIdentifier</code> that indicates
     *                            which digest algorithm should be used to 
     *                            generate the digest
     * @param timeStamp           Signing time to include in the signed attributes
     * 
     * @exception java.security.InvalidKeyException 
     *            if the specified key is not suitable for use in performing 
     *            cryptographic operations
     * @exception java.security.NoSuchAlgorithmException 
     *            if the required algorithm is not supported
     * @exception java.security.SignatureException 
     *            if the signature could not be created for technical reasons
     * @exception java.security.cert.CertificateEncodingException 
     *            if the signer's certificate cannot be encoded
     */
    public void addSignature( PrivateKey          signerKey,
                              X509Certificate     signerCert,
                              AlgorithmIdentifier digestAlgID,
                              Date                timeStamp)
        throws InvalidKeyException, SignatureException, 
               NoSuchAlgorithmException, CertificateEncodingException,
               IOException 
    { this.addSignature(signerKey, signerCert, digestAlgID, timeStamp, null); }

    /**
     * Adds a signature to this S/MIME signed object.
     *
     * @param signerKey           <code>PrivateKey</code> used to create the 
     *                            signature
     * @param signerCert          <code>X509Certificate</code> of the signer
     * @param digestAlgID        <code>AlgorithmIdentifier</code> that indicates
     *                            which digest algorithm should be used to 
     *                            generate the digest
     * 
     * @param smimeCaps <code>SmimeCapabilities</code> indicating the 
     *                  algorithms supported by the sender
     *                  
     * @exception java.security.InvalidKeyException 
     *            if the specified key is not suitable for use in performing 
     *            cryptographic operations
     * @exception java.security.NoSuchAlgorithmException 
     *            if the required algorithm is not supported
     * @exception java.security.SignatureException 
     *            if the signature could not be created for technical reasons
     * @exception java.security.cert.CertificateEncodingException 
     *            if the signer's certificate cannot be encoded
     */
    public void addSignature( PrivateKey          signerKey,
                              X509Certificate     signerCert,
                              AlgorithmIdentifier digestAlgID,
                              SmimeCapabilities   smimeCaps)
        throws InvalidKeyException, SignatureException, 
               NoSuchAlgorithmException, CertificateEncodingException,
               IOException 
    { 
      // A null signing time with non-null capabilities still produces a signed attribute set
      // holding only the capabilities attribute.
      this.addSignature(signerKey, signerCert, digestAlgID, null, smimeCaps);
    }

    /**
     * Adds a signature to this S/MIME signed object.
     *
     * @param signerKey           <code>PrivateKey</code> used to create the 
     *                            signature
     * @param signerCert          <code>X509Certificate</code> of the signer
     * @param digestAlgID         <code>AlgorithmIdentifier</code> that indicates
     *                            which digest algorithm should be used to 
     *                            generate the digest
     * @param timeStamp           Signing time to include in the signed attributes
     * @param smimeCaps            <code>SmimeCapabilities</code> indicating the 
     *                             algorithms supported by the sender
     * @exception java.security.InvalidKeyException 
     *            if the specified key is not suitable for use in performing 
     *            cryptographic operations
     * @exception java.security.NoSuchAlgorithmException 
     *            if the required algorithm is not supported
     * @exception java.security.SignatureException 
     *            if the signature could not be created for technical reasons
     * @exception java.security.cert.CertificateEncodingException 
     *            if the signer's certificate cannot be encoded
     */
    public void addSignature( PrivateKey          signerKey,
                              X509Certificate     signerCert,
                              AlgorithmIdentifier digestAlgID,
                              Date                timeStamp,
                              SmimeCapabilities   smimeCaps)
        throws InvalidKeyException, SignatureException, 
               NoSuchAlgorithmException, CertificateEncodingException,
               IOException 
    {
        // Stays null when neither a signing time nor capabilities are given. The signature is then
        // added with no caller-built signed attribute set rather than with an empty one.
        AttributeSet authAttribs = null;
 
        // The set is created only when at least one attribute will go into it, so an empty
        // AttributeSet is never passed on.
        if ((timeStamp != null) || (smimeCaps != null)) {
          authAttribs = new AttributeSet();
          if (timeStamp != null)
            authAttribs.addAttribute(CMS.id_signingTime, new ASN1Date(timeStamp));   

          if (smimeCaps != null)
            authAttribs.addAttribute(Smime.smimeCapabilities, smimeCaps);
        }
        // Both convenience overloads end here, so the algorithm checks in the final overload apply
        // to every addSignature variant.
        this.addSignature(signerKey, signerCert, digestAlgID, authAttribs);
    }

    /**
     * Add a signature to the SmimeSigned object.
     *
     * @param signerKey <code>PrivateKey</code> used to create the signature
     * @param signerCert <code>X509Certificate</code> of the signer
     * @param digestAlgID <code>AlgorithmIdentifier</code> used to generate the
     *                    the digest
     * @param signedAttributes  <code>AttributeSet</code> to be included in the
     *                          authenticated attributes of this signed object
     * @exception  java.security.InvalidKeyException if the signing key is not 
     *             valid
     * @exception java.security.SignatureException if the signature could not
     *            be created
     * @exception java.security.NoSuchAlgorithmException if the requested
     *            algorithm is not supported
     * @exception java.security.cert.CertificateEncodingException if the 
     *            signer's certificate could not be encoded
     */
    public void addSignature(PrivateKey signerKey, X509Certificate signerCert,
                             AlgorithmIdentifier digestAlgID,
                             AttributeSet signedAttributes)
        throws InvalidKeyException, SignatureException, 
               NoSuchAlgorithmException, IOException, 
               CertificateEncodingException
    {
        // Derived from the key's algorithm name alone, not from the digest. The digest and key
        // algorithms are recorded separately in the signer info.
        AlgorithmIdentifier digestEncryptionAlgID = null;

        // Checks that the algorithm is available and the key suits it
        Signature s = Signature.getInstance(
            CMSUtils.getSigAlgName(
            signerKey.getAlgorithm(), CMSUtils.getAlgoName(digestAlgID)));

        // initSign throws InvalidKeyException for an unsuitable key at this point, so a bad key
        // leaves the signer list unchanged.
        s.initSign(signerKey);

        digestEncryptionAlgID = CMSUtils.getAlgoID(signerKey.getAlgorithm());
        
        // The actual signing happens inside the CMS object. The final null argument is passed
        // unchanged, and no other value is supplied for it anywhere in this class.
        this.sd.addSignature(signedAttributes, signerKey, signerCert,
                             digestAlgID, digestEncryptionAlgID, null);
    }

    /**
     * Returns the underlying CMS object.
     */
    CMSSignedDataContentInfo getSD()
    { return sd; }

    /**
     * Returns the enclosed CMS object
     */
    CMSContentInfo getCMSContentObject()
    { return this.sd.getEnclosed(); }

    /**
     * Returns the signed receipt in this signed object.  A signed
     * receipt is a special type of S/MIME signed object
     * @return a ESSReceipt, or null if this is not a signed receipt
     */
    public ESSReceipt getReceipt()
    {
        // The cast is only reached when the enclosed content type is the receipt type. For
        // ordinary data content the method returns null instead of throwing.
        if (isSignedReceipt())
          return (ESSReceipt)this.sd.getEnclosed();
        else
          return null;
    }

    /**
     * Returns the enclosed part of a S/MIME body as a MimeBodyPart
     *
     *  @return MimeBodyPart or null if the data is detached
     *  @exception javax.mail.MessagingException
     *  @exception oracle.security.crypto.util.InvalidInputException 
     *             if the content type is not 'data'
     */
    public MimeBodyPart getEnclosedBodyPart()
        throws InvalidInputException, MessagingException
    {
        // Stays null only if the cast below fails, and that case throws before data is used.
        CMSDataContentInfo data = null;
        
        // The enclosed content may be a receipt or another type. A failed cast is reported as
        // InvalidInputException rather than leaking a ClassCastException.
        try {
            data = (CMSDataContentInfo)this.sd.getEnclosed();
        } catch (ClassCastException ex) {
            throw new InvalidInputException("Content-type 'data' expected");
        }

        // A degenerate data content carries no enclosed bytes, which is the detached-signature
        // case, so null is returned rather than an empty part.
        if (data.isDegenerate())
          return null;

        // The part is re-parsed from the canonical bytes stored at signing time, not from the
        // caller's original MimeBodyPart object.
        return new MimeBodyPart(new UnsyncByteArrayInputStream(data.getData()));
    }

    /**
     * Returns a <code>boolean</code> that indicates if this
     * S/MIME signed object is a signed receipt
     * @return true if this signed object is a signed receipt
     */
    public boolean isSignedReceipt()
    { 
        // The object is a signed receipt exactly when the enclosed content type identifier equals
        // the receipt content type. No other property is checked.
        ASN1ObjectID oid = this.sd.getEnclosedContentType();
        
        if (oid.equals(CMS.id_ct_receipt))
          return true;
        else
          return false;
    }

    /**
     * Returns a <code>Vector</code> of <code>X509Certificates</code>.
     * These certificates can be used to verify any of the signatures.
     */
    public Vector getCertificates()
    { return this.sd.getCertificates(); }

    /**
     * Returns a <code>Vector</code> of <code>CRL's</code>. 
     */
    public Vector getCRLs()
    { return this.sd.getCRLs(); }

    /**
     * Returns an <code>Enumeration</code> of all of the signers
     * of this object.
     */
    public Enumeration signers()
    { return this.sd.signers(); }

    /**
     * Verifies the signature of this S/MIME signed object against the
     * provided certificate.  It is assumed that the caller has already
     * verified the certificate.
     *
     * @param signerCert <code>X509Certificate</code> of the signer
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            signature cannot be found for the specified signer
     * @exception java.security.SignatureException if the signature could 
     *            not be verified
     * @see verifySignature(X509Certificate, Address[] senderAddresses)
     */ 
    public void verifySignature(X509Certificate signerCert)
        throws AuthenticationException, SignatureException
    { 
        // Checked failures from the CMS layer are all mapped to AuthenticationException so the
        // method keeps the interface's two exception types. A SignatureException from the CMS
        // layer passes through unchanged.
        try { 
            // Simply verify the signature 
            this.sd.verifySignature(signerCert); 
        } catch (NoSuchAlgorithmException ex) { 
            throw new AuthenticationException(ex.toString());
        } catch (CertificateEncodingException ex) { 
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) { 
            throw new AuthenticationException(ex.toString()); 
        }
    }

    /**
     * Verifies the signature of this S/MIME signed object against the
     * provided certificate.  It is assumed that the caller has already
     * verified the certificate.  The sender's address will be checked
     * against the e-mail address in the subject of the signer's certificate.
     *
     * @param signerCert <code>X509Certificate</code> of the signer
     *
     * @param senderAddresses <code>Address[]</code> for the sender
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            signature cannot be found for the specified signer
     * @exception java.security.SignatureException if the signature could 
     *            not be verified
     * @see SmimeUtils#checkEmailAddress
     */
    public void verifySignature(X509Certificate signerCert,
                                Address[]       senderAddresses) 
        throws AuthenticationException, SignatureException
    { 

       // A null address array is refused outright. An empty array is passed on, and
       // checkEmailAddress then finds no match and throws.
       if (senderAddresses == null) {
           throw new AuthenticationException(
               "No 'sender' or 'from' addresses found."); 
       }

        // Check the sender's email address
         SmimeUtils.checkEmailAddress(signerCert, senderAddresses);

        try { 
            // Simply verify the signature 
            this.sd.verifySignature(signerCert); 
        } catch (NoSuchAlgorithmException ex) { 
            throw new AuthenticationException(ex.toString());
        } catch (CertificateEncodingException ex) { 
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) { 
            throw new AuthenticationException(ex.toString()); 
        }
    }

    /**
     * Verifies this S/MIME signed object for the specified trust policy 
     *
     * @param trustPolicy <code>CertificateTrustPolicy</code> to be used to 
     *                    verify the signed object
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the 
     *            signature cannot be verified
     */
    public void verify(CertificateTrustPolicy trustPolicy)
        throws AuthenticationException
    { this.sd.verify(trustPolicy); }

    /**
     * Verifies this S/MIME signed object for the specified trust policy 
     *
     * @param trustPolicy <code>CertificateTrustPolicy</code> to be used to 
     *                    verify the signed object
     * @param senderAddresses <code>Address[]</code> for the sender of the 
     *                        signed message.
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the 
     *            signature cannot be verified
     */
    public void verify(CertificateTrustPolicy trustPolicy, Address[]
                          senderAddresses) 
        throws AuthenticationException
    {
	// The caller's policy is wrapped so that trust evaluation also takes the sender addresses into
	// account. The object is built anew on every call.
	this.sd.verify(new MailTrustPolicy(trustPolicy, senderAddresses));
    }

    /**
     * Gets the ESS security label for a specified signer.  This method
     * also verifies the the security label.  If the security label was
     * not verified correctly, this method will throw an exception.
     *        
     * @param signerCert <code>X509Certificate</code> to be used for
     *                   finding the correct signature
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            certificate is invalid
     * @exception java.security.SignatureException if the specified certificate 
     *            cannot be located, the signature cannot be verified, or 
     *            the ESSSecurityLabel is not valid
     */
    public ESSSecurityLabel getESSSecurityLabel(X509Certificate signerCert)
        throws AuthenticationException, SignatureException
    {
        // Null until the named signer's label has been parsed. By the time the loop below runs it
        // is always non-null, because every failure path before it throws.
        ESSSecurityLabel vsl = null;
        CMSSignerInfo sigInfo = null;

        // Unlike the other ESS getters, this one looks up the signer info before verifying. Either
        // step failing ends the call before any label is read.
        try {
            // Verify the signature
            sigInfo = this.sd.getSignerInfo(signerCert);
            this.sd.verifySignature(signerCert);

            // A signer with no security label makes this throw InvalidInputException, which is
            // reported as SignatureException. The missing label and a bad label are
            // indistinguishable to the caller.
            vsl = new ESSSecurityLabel(sigInfo);
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthenticationException(ex.toString());
        } catch (InvalidInputException ex) {
            throw new SignatureException(
                "Could not find ESSSecurityLabel with Verifiable Signature");
        } catch (CertificateEncodingException ex) {
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) {
            throw new AuthenticationException(ex.toString()); 
        }

        // Verify that all of the ESSLabelSettings are the same
        Enumeration e = this.sd.signers();

        // The loop also visits the named signer, which trivially equals itself. Every other signer
        // that carries a label must match it exactly, or the whole call fails even though the
        // named signature verified.
        while (e.hasMoreElements()) {
            sigInfo = (CMSSignerInfo) e.nextElement();

            // The constructor's InvalidInputException is how a signer without the attribute is
            // detected. Only such signers are skipped, and the equality check is never reached for
            // them.
            try {
                ESSSecurityLabel sl = new ESSSecurityLabel(sigInfo);

                // Check ESSSecurityLabel 
                if (!vsl.equals(sl)) {
                    throw new AuthenticationException(
                        "ESSSecurityLabel's MUST be identical");
                }
            } catch (InvalidInputException ex) {
                // Signers without a security label are skipped
            }        
        }
        return vsl;
    }

    /**
     * Gets the ESS equivalent labels for a specified signer.  This method
     * also verifies the the equivalent labels.  If the equivalent labels
     * were not verified correctly, this method will throw an exception.
     *
     * @param signerCert <code>X509Certificate</code> to be used for finding
     *                   the correct signature
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            certificate is invalid
     * @exception java.security.SignatureException if the specified certificate
     *            cannot be located
     */
    public EquivalentLabels getEquivalentLabels(X509Certificate signerCert)
        throws AuthenticationException, SignatureException
    {
        // Always non-null once the try block completes, since every failure in it throws. The
        // comparison loop relies on this.
        EquivalentLabels vsl = null;
        CMSSignerInfo sigInfo = null;

        // Here the signature is verified before the signer info is fetched. A verification failure
        // therefore never reaches the attribute lookup.
        try {
            // Verify the signature
            this.sd.verifySignature(signerCert);
            sigInfo = this.sd.getSignerInfo(signerCert);

            vsl = new EquivalentLabels(sigInfo);
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthenticationException(ex.toString());
        } catch (InvalidInputException ex) {
            // A missing EquivalentLabels attribute on the named signer is reported as
            // SignatureException, and the parser's message is appended for detail.
            throw new SignatureException(
                "Could not find EquivalentLabels with Verifiable Signature" + 
                ex.toString());
        } catch (CertificateEncodingException ex) {
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) {
            throw new AuthenticationException(ex.toString()); 
        }

        // Verify that all of the equivalent labels are the same
        Enumeration e = this.sd.signers();

        // As with security labels, all signers carrying the attribute must agree. Signers without
        // it are ignored, so one signer with labels and others without still passes.
        while (e.hasMoreElements()) {
            sigInfo =  (CMSSignerInfo)e.nextElement();

            try {
                EquivalentLabels sl = 
                    new EquivalentLabels(sigInfo);
                
                // Check equivalent labels
                if (!vsl.equals(sl)) {
                    throw new AuthenticationException(
                        "EquivalentLabels MUST be identical");
                }
            } catch (InvalidInputException ex) {
                // Signers without equivalent labels are skipped
            }        
        }
        return vsl;
    }

    /**
     * Gets the signing certificate for a specified signer.  If the signing
     * certificate cannot be retrieved correctly, this method will throw an 
     * exception.
     *
     * @param signerCert <code>X509Certificate</code> to be used for
     *                   finding the correct signature
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the 
     *            certificate is invalid
     * @exception java.security.SignatureException if the specified certificate
     *            cannot be located
     */
    public SigningCertificate getSigningCertificate(X509Certificate signerCert)
        throws AuthenticationException, SignatureException
    {
        // No cross-signer comparison follows. Only the named signer's SigningCertificate attribute
        // is returned.
        CMSSignerInfo sigInfo = null;

        try {
            // Verify the signature
            this.sd.verifySignature(signerCert);
            sigInfo = this.sd.getSignerInfo(signerCert);

            // Parsing happens only after verifySignature succeeded, so the returned attribute
            // always comes from a signature that verified against signerCert.
            return new SigningCertificate(sigInfo);
        } catch (NoSuchAlgorithmException ex) { 
            throw new AuthenticationException(ex.toString());
        } catch (InvalidInputException ex) {
            throw new SignatureException("Could not find SigningCertificate " +
                "with Verifiable Signature " + ex.toString());
        } catch (CertificateEncodingException ex) { 
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) { 
            throw new AuthenticationException(ex.toString()); 
        }
    }

    /**
     * Gets the the list of ML's that the message has passed through
     *
     * @param signerCert <code>X509Certificate</code> to be used for
     *                   finding the correct signature
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            certificate is invalid
     * @exception java.security.SignatureException if the specified certificate
     *            cannot be located, the signature cannot be verified, or
     *            the MLExpansionHistory is no valid
     */
     public MLExpansionHistory getMLExpansionHistory(
         X509Certificate signerCert) 
         throws AuthenticationException, SignatureException
    {
        // Assigned only on success inside the try block, so it is non-null when the comparison
        // loop starts.
        MLExpansionHistory vsl = null;
        CMSSignerInfo         sigInfo = null;

        // Verification comes first. A signer whose signature fails is never searched for an
        // expansion history.
        try {
            this.sd.verifySignature(signerCert);
            sigInfo = this.sd.getSignerInfo(signerCert);

            vsl = new MLExpansionHistory(sigInfo);
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthenticationException(ex.toString());
        } catch (InvalidInputException ex) {
            throw new SignatureException(
                "Could not find MLExpansionHistory with Verifiable Signature" + 
                ex.toString());
        } catch (CertificateEncodingException ex) {
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) {
            throw new AuthenticationException(ex.toString()); 
        }

        // Verify that all of the ML expansion histories are the same
        Enumeration e = this.sd.signers();

        // Every signer that carries an ML expansion history must carry an equal one. Signers
        // without the attribute are skipped.
        while (e.hasMoreElements()) {
            sigInfo = (CMSSignerInfo)e.nextElement();

            try {
                MLExpansionHistory sl = 
                    new MLExpansionHistory(sigInfo);
                
                // Check MLExpansionHistory
                if (!vsl.equals(sl))
                  throw new AuthenticationException(
                      "ESSSecurityLabel's MUST be identical");
            } catch (InvalidInputException ex) {
                // Signers without an ML expansion history are skipped
            }
        }
        return vsl;
    }

    /**
     * Gets the secure mailing list receipt request for a specified signer.  
     * If the receipt request cannot be retrieved correctly, this method will 
     * throw an exception.
     *
     * @param signerCert <code>X509Certificate</code> to be used
     *                   for finding the correct signature
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            certificate is invalid
     * @exception java.security.SignatureException if the specified certificate
     *            cannot be located
     */
    public ReceiptRequest getReceiptRequest(X509Certificate signerCert)
        throws AuthenticationException, SignatureException
    {
        // Non-null once the try block finishes, since any failure there throws before the
        // comparison loop.
        ReceiptRequest vsl = null;
        CMSSignerInfo   sigInfo = null;

        try {
            // Verify the signature
            this.sd.verifySignature(signerCert);
            sigInfo = this.sd.getSignerInfo(signerCert);

            // The named signer must carry a receipt request. Its absence surfaces as
            // InvalidInputException and is reported as SignatureException.
            vsl = new ReceiptRequest(sigInfo);
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthenticationException(ex.toString());
        } catch (InvalidInputException ex) {
            throw new SignatureException("Could not find ReceiptRequest " +
                "with Verifiable Signature " + ex.toString());
        } catch (CertificateEncodingException ex) {
            throw new AuthenticationException(ex.toString()); 
        } catch (IOException ex) {
            throw new AuthenticationException(ex.toString()); 
        }

        // Verify that all of the receipt requests are the same
        Enumeration e = this.sd.signers();

        // All signers that carry a receipt request must ask for the same receipt, so that a single
        // receipt answers every one of them.
        while (e.hasMoreElements()) {
            sigInfo = (CMSSignerInfo) e.nextElement();

            try {
                ReceiptRequest sl = new ReceiptRequest(sigInfo);
                
                // Check ReceiptRequest
                if (!vsl.equals(sl)) {
                    throw new AuthenticationException(
                        "ReceiptRequest's MUST be identical");
                }
            } catch (InvalidInputException ex) {
                // Signers without a receipt request are skipped
            } 
        }
        return vsl;
    }

    /**
      * Returns the content type for this signed data object.  The content type is
      * based on the following criteria:<ul>
      * <li>If the signed object contains data to be signed then
      *     <ul><li><code>application/pkcs7-mime; smime-type=signed-data</code></li></ul>
      * <li>If the signed object contains only signatures 
      *     <ul><li><code>application/pkcs7-signature</code></li></ul>
      * <li>If the signed object contains only certificates 
      *     <ul><li><code>application/pkcs7-mime; smime-type=certs-only</code></li></ul>
      * </ul>
      * @param useStandardContentTypes set to <code>true</code> if the standard S/MIME content 
      *                                types ( <code>application/pkcs7-mime</code>) are to be used,
      *                                <code>false</code> if the non-standard content type
      *                                ( <code>application/x-pkcs7-mime</code>) are to be used.
      */
     public String generateContentType(boolean useStandardContentTypes)
     {
         // The enclosed content is assumed to be data. A signed receipt here would fail the cast
         // with ClassCastException. Non-null bytes mean attached content, which takes precedence
         // over the signer and certificate checks below.
         if (((CMSDataContentInfo)this.sd.getEnclosed()).getData() != null)
             return(useStandardContentTypes ? "application/pkcs7-mime; smime-type=signed-data"
                    : "application/x-pkcs7-mime; smime-type=signed-data");

         // Reached only for detached or empty content. The presence of at least one signer decides
         // between a detached signature and a certificates-only message.
         Enumeration signers = this.sd.signers();
	
	 // With no content and no signers, the object can only carry certificates and CRLs, so it is
	 // labelled certs-only.
	 if (signers != null && signers.hasMoreElements())
 	     return(useStandardContentTypes ? "application/pkcs7-signature" : "application/x-pkcs7-signature");
	 else
             return(useStandardContentTypes ? "application/pkcs7-mime; smime-type=certs-only"
                    : "application/x-pkcs7-mime; smime-type=certs-only");
     }

     /**
      * Returns the standard content type for this signed data object.
      *
      * @see #generateContentType(boolean)
      */
     public String generateContentType()
     { return this.generateContentType(true); }

    /* Writes the encoded signed data object onto an output stream.
     * The OutputStream SHOULD be buffered.
     *
     * @param os OutputStream
     * @param mimeType not used */
    public void writeTo(OutputStream os, String mimeType)
        throws IOException, MessagingException
    { 
      // The mimeType argument is ignored. The output is always the raw CMS encoding, and no MIME
      // headers are written.
      this.sd.output(os);
    } 
}
