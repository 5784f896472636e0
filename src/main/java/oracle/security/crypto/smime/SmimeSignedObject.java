package oracle.security.crypto.smime;

import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;

/**
 * This interface represents an S/MIME signed object.
 *
 */
public interface SmimeSignedObject
    extends SmimeObject
{
    /**
     * Returns an <code>Enumeration</code> of all of the signers
     * of this object.
     */
    public Enumeration signers();

    /**
     * Returns a <code>Vector</code> of <code>X509Certificates</code>.
     * These certificates can be used to verify any of the signatures.
     */
    public Vector getCertificates();

    /**
     * Returns a <code>Vector</code> of <code>CRL's</code>.
     */
    public Vector getCRLs();

    /**
     * Get the data object from the CMS message as a MIME part.
     *
     * @exception oracle.security.crypto.util.InvalidInputException 
     *            if the data could not be extracted from the object
     * @exception javax.mail.MessagingException 
     *            if the data could not be extracted from the object
     *
     * @return Signed data or null if the data is detached.
     * @see javax.mail.internet.MimeBodyPart
     */
    public MimeBodyPart getEnclosedBodyPart()
        throws InvalidInputException, MessagingException;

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
     */
    public void verifySignature(X509Certificate signerCert)
        throws AuthenticationException, SignatureException;

    /**
     * Verifies the signature of this S/MIME signed object against the
     * provided certificate.  It is assumed that the caller has already
     * verified the certificate.
     *
     * @param signerCert <code>X509Certificate</code> of the signer
     *
     * @param senderAddresses <code>Address[]</code> for the sender
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            signature cannot be found for the specified signer
     * @exception java.security.SignatureException if the signature could 
     *            not be verified
     */
    public void verifySignature(X509Certificate signerCert,
                                Address[]       senderAddresses)
        throws AuthenticationException, SignatureException;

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
        throws AuthenticationException;

    /**
     * Verifies this S/MIME signed object for the specified trust policy
     *
     * @param trustPolicy <code>CertificateTrustPolicy</code> to be used to
     *                    verify the signed object
     * @param senderAddresses <code>Address[]</code> for the sender's or from
     *                      address(s) of the signed message
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            signature cannot be verified
     */
    public void verify(CertificateTrustPolicy trustPolicy,
                       Address[]  senderAddresses)
       throws AuthenticationException;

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
     *            cannot be located
     */
    public ESSSecurityLabel getESSSecurityLabel(X509Certificate signerCert)
        throws AuthenticationException, SignatureException;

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
        throws AuthenticationException, SignatureException;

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
        throws AuthenticationException, SignatureException;

    /**
     * Gets the the list of ML's that the message has passed through
     *
     * @param signerCert <code>X509Certificate</code> to be used for
     *                   finding the correct signature
     *
     * @exception oracle.security.crypto.core.AuthenticationException if the
     *            certificate is invalid
     * @exception java.security.SignatureException if the specified certificate
     *            cannot be located
     */
    public MLExpansionHistory getMLExpansionHistory(X509Certificate signerCert)
        throws AuthenticationException, SignatureException;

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
        throws AuthenticationException, SignatureException;
}
