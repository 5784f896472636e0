package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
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
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.cms.ESSReceipt;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLData;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.MLReceiptPolicy;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

public class SmimeSignedReceipt implements SmimeSignedObject
{
	private ESSReceipt receipt;
	private boolean createReceipt;
	private CMSSignerInfo signerInfo;
	private ReceiptRequest receiptRequest;
	private Address[] receiptsToAddresses = null;
	private Vector signerSpecs;
	private CMSSignedDataContentInfo sd;
	private Vector certs;
	private Vector crls;
	private byte[] msgSigDigest;

	/** 
	 *	Constructs an SMIME signed receipt.  The receipt is generated based on
	 *	the specified parameters. The smimeSigned parameter must be invokable
	 *	with getCMSContentObject().
	 *<p>
	 *
	 *	@param smimeSigned an original message for which receipt is to be created
	 *	@param signerCert our certificate
	 *	@param messageRecipientAddresses our email addresses
	 *	@exception InvalidInputException if the inputs are invalid
	 */
	public SmimeSignedReceipt(SmimeSignedObject smimeSigned, X509Certificate signerCert,
	                          Address[] messageRecipientAddresses) throws InvalidInputException, ESSException
	{
		this(smimeSigned, signerCert, messageRecipientAddresses, null);
	}

	/** 
	 *	Constructs an SMIME signed receipt.  The receipt is generated based on
	 *	the specified parameters. The smimeSigned parameter must be invokable
	 *	with getCMSContentObject().
	 *<p>
	 *	The optional mlExpansionHistory parameter is non-null if a receipt is
	 *	requested by a mailing list administrator and some or all recipients
	 *	are the mailing list addresses.  The mail receipt policy is checked and
	 *	a determination made whether to send the receipt instead of, or in
	 *	addition to the default recipients, or not to send receipt at all if
	 *	receipt policy is NONE.
	 *
	 *	@param smimeSigned an original message for which receipt is to be created
	 *	@param signerCert our certificate
	 *	@param messageRecipientAddresses our email addresses
	 *	@param mlExpansionHistory handle mailing list verification of receipt
	 *	@exception InvalidInputException if the inputs are invalid
	 */
	public SmimeSignedReceipt(SmimeSignedObject smimeSigned, X509Certificate signerCert,
	                          Address[] messageRecipientAddresses, MLExpansionHistory mlExpansionHistory)
	                    throws InvalidInputException, ESSException
	{
		// check validity of input
		if (smimeSigned instanceof SmimeSignedReceipt) {
			throw new ESSException("smime message is a signed receipt");
		}

		if (smimeSigned instanceof SmimeSigned && ((SmimeSigned) smimeSigned).isSignedReceipt()) {
			throw new ESSException("smime message is a signed receipt");
		}

		// At least one of our addresses is needed to match against the receipt list.
		if (messageRecipientAddresses == null || messageRecipientAddresses.length < 1) {
			throw new InvalidInputException("Recipient Address List can not be NULL or EMPTY");
		}

		// Marks this instance as one under construction, which blocks verifyReceipt.
		this.createReceipt = true;

		// get the contents of the smime object
		CMSSignedDataContentInfo sdc = null;
		CMSDataContentInfo contentInfo = null;

		if (smimeSigned instanceof SmimeSigned) {
			sdc = ((SmimeSigned) smimeSigned).getSD();
			contentInfo = (CMSDataContentInfo) ((SmimeSigned) smimeSigned).getCMSContentObject();
		}
		else if (smimeSigned instanceof SmimeMultipartSigned) {
			sdc = ((SmimeMultipartSigned) smimeSigned).getSD();
			contentInfo = (CMSDataContentInfo) ((SmimeMultipartSigned) smimeSigned).getCMSContentObject();
		}
		else {
			throw new InvalidInputException("Unknown Signed Message Type");
		}

		// make sure that it is the right content
		if (!contentInfo.getContentType().equals(CMS.id_data)) {
			throw new InvalidInputException("Invalid Signed Message Content Type: " + contentInfo.getContentType());
		}

		// get the receipt request from all the signers and make sure they are indentical
		Enumeration signers = sdc.signers();
		Vector receiptRequests = new Vector();

		while (signers.hasMoreElements()) {
			CMSSignerInfo sigInfo = (CMSSignerInfo) signers.nextElement();
			ReceiptRequest rcptReq = null;

			// get the receipt request
			try {
				rcptReq = new ReceiptRequest(sigInfo);
			}
			catch (InvalidInputException ex) {
			}

			if (rcptReq != null) {
				receiptRequests.addElement(rcptReq);
			}

			// get our signature at the same time
			if (signerInfo == null && rcptReq != null) {
				try {
					sigInfo.verifySignature(contentInfo, signerCert.getPublicKey());
					signerInfo = sigInfo;
					receiptRequest = rcptReq;
				}
				catch (AuthenticationException ex) {
				}
				catch (SignatureException ex) {
				}
			}
		}

		// make sure all receipt requests are the same
		if (!(receiptRequests.size() >= 1) || receiptRequest == null) {
			throw new ESSException("No valid ReceiptRequests Found in Message");
		}

		// Every request is compared with the first; any mismatch between signers rejects the whole
		// message.
		for (int i = 1; i < receiptRequests.size(); i++) {
			if (!receiptRequests.elementAt(0).equals(receiptRequests.elementAt(i))) {
				throw new ESSException("ReceiptRequests Found in Message MUST be Identical");
			}
		}

		// get the receiptsTo field of the receipt request
		Vector receiptsTo = receiptRequest.getReceiptsTo();
		Vector rcptAddr = new Vector();

		for (int i = 0; i < receiptsTo.size(); i++) {
			GeneralNames gns = (GeneralNames) receiptsTo.elementAt(i);

			try {
				Vector em = gns.getRFC822Names();

				for (int j = 0; em != null && j < em.size(); j++) {
					rcptAddr.addElement(new InternetAddress((String) em.elementAt(j)));
				}
			}
			catch (AddressException ex) {
				throw new InvalidInputException(ex.toString());
			}
		}

		// get the mailing list receipt details if any
		int mlReceiptPolicyType = -1;
		Vector mlReceiptNames = null;

		// Only the last MLData entry, the most recent mailing list expansion, decides the receipt
		// policy.
		if (mlExpansionHistory != null) {
			MLData mlData = (MLData) mlExpansionHistory.getMLDatas().lastElement();
			MLReceiptPolicy rcptPolicy = mlData.getMLReceiptPolicy();

			if (rcptPolicy != null) {
				mlReceiptPolicyType = rcptPolicy.getMLReceiptPolicyType().getType();

				// check if no receipts are requested
				if (mlReceiptPolicyType == MLReceiptPolicy.PolicyType.NONE.getType()) {
					throw new ESSException("No Receipts will be sent as Mail List Receipt Policy is NONE");
				}

				// get receipients and recipient policy
				if (mlReceiptPolicyType != MLReceiptPolicy.PolicyType.INSTEAD_OF.getType() &&
				        mlReceiptPolicyType != MLReceiptPolicy.PolicyType.IN_ADDITION_TO.getType()) {
					throw new InvalidInputException("Unrecognized Mail Receipt Policy Tag: " + mlReceiptPolicyType);
				}

				mlReceiptNames = rcptPolicy.getReceiptNames();
			}
		}

		// determine the receipt
		if (receiptRequest.getAllOrFirstTier() != null) {
			if (receiptRequest.getAllOrFirstTier().equals(ReceiptRequest.AllOrFirstTier.ALL_RECIPIENTS)) {
				//  create receipt
				receipt = new ESSReceipt(CMS.id_data,
				                         receiptRequest.getSignedContentIdentifier(),
				                         signerInfo.getEncryptedDigest());

				sd = new CMSSignedDataContentInfo(receipt);

				// generate the receipts based on the reciepts_to addresses
				receiptsToAddresses = new Address[rcptAddr.size()];

				for (int z = 0; z < rcptAddr.size(); z++) {
					receiptsToAddresses[z] = (InternetAddress) rcptAddr.elementAt(z);
				}

				try {
					MessageDigest md = MessageDigest.getInstance(CMSUtils.getAlgoName(signerInfo.getDigestAlgID()));
					// msgSigDigest is the digest, under the original signer's own digest
					// algorithm, of that signer's encoded signed attributes; it is later signed
					// into the receipt so the original sender can match it.
					msgSigDigest = md.digest(Utils.toBytes(signerInfo.getSignedAttributes()));
				}
				catch (NoSuchAlgorithmException ex) {
					throw new InvalidInputException(ex.toString());
				}
			}
			else if (receiptRequest.getAllOrFirstTier().equals(ReceiptRequest.AllOrFirstTier.FIRST_TIER_RECIPIENTS)) {
				// A first-tier receipt is only produced when no mailing list expansion history is
				// present; a message that came through a list is not a first-tier delivery.
				if (mlExpansionHistory == null) {
					// create receipt
					receipt = new ESSReceipt(CMS.id_data,
					                         receiptRequest.getSignedContentIdentifier(),
					                         signerInfo.getEncryptedDigest());

					sd = new CMSSignedDataContentInfo(receipt);

					// generate the receipts based on the reciepts_to addresses
					receiptsToAddresses = new Address[rcptAddr.size()];

					for (int z = 0; z < rcptAddr.size(); z++) {
						receiptsToAddresses[z] = (InternetAddress) rcptAddr.elementAt(z);
					}

					try {
						MessageDigest md = MessageDigest.getInstance(CMSUtils.getAlgoName(signerInfo.getDigestAlgID()));
						msgSigDigest = md.digest(Utils.toBytes(signerInfo.getSignedAttributes()));
					}
					catch (NoSuchAlgorithmException ex) {
						throw new InvalidInputException(ex.toString());
					}
				}
				else {
					throw new ESSException("Not a First Tier Recipient - MLExpansionHistory Present ");
				}
			}
			else {
				throw new ESSException("Unrecognized AllOrFirstTier in ReceiptsFrom field of ReceiptRequest: " +
				                       receiptRequest.getAllOrFirstTier().getValue());
			}
		}
		else {
			// With an explicit receipt list, one of our own addresses must appear in it, compared
			// case-insensitively.
			Vector rl = receiptRequest.getReceiptList();

			if (rl == null || rl.size() < 1) {
				throw new ESSException("Missing/Empty ReceiptList in ReceiptsFrom field of ReceiptRequest: ");
			}

			// check to see if the receipient is in the list
			boolean inRecipientList = false;

			for (int i = 0; !inRecipientList && i < rl.size(); i++) {
				GeneralNames gns = (GeneralNames) rl.elementAt(i);
				Vector em = gns.getRFC822Names();

				for (int j = 0; em != null && !inRecipientList && j < em.size(); j++) {
					// Each recipient address is cast to InternetAddress, so other Address kinds
					// fail here with a ClassCastException.
					for (int k = 0; !inRecipientList && k < messageRecipientAddresses.length; k++) {
						if (((InternetAddress) messageRecipientAddresses[k]).getAddress()
						        .equalsIgnoreCase((String) em.elementAt(j))) {
							inRecipientList = true;
						}
					}
				}
			}

			if (!inRecipientList) {
				throw new ESSException("Recipient not present in ReceiptList in ReceiptsFrom field of ReceiptRequest: ");
			}

			// create receipt
			receipt = new ESSReceipt(CMS.id_data,
			                         receiptRequest.getSignedContentIdentifier(),
			                         signerInfo.getEncryptedDigest());

			sd = new CMSSignedDataContentInfo(receipt);

			// The mailing list policy only changes the receipt list in this branch; INSTEAD_OF
			// replaces the receiptsTo addresses, IN_ADDITION_TO appends the list's names after
			// them.
			if (mlExpansionHistory != null) {
				Vector addr = new Vector();

				for (int i = 0; mlReceiptNames != null && i < mlReceiptNames.size(); i++) {
					GeneralNames gns = (GeneralNames) mlReceiptNames.elementAt(i);
					Vector em = gns.getRFC822Names();

					for (int j = 0; em != null && j < em.size(); j++) {
						try {
							addr.addElement(new InternetAddress((String) em.elementAt(j)));
						}
						catch (AddressException ex) {
							throw new InvalidInputException(ex.toString());
						}
					}
				}

				// Internet Addresses to which reciepts are to be sent
				if (mlReceiptPolicyType == MLReceiptPolicy.PolicyType.INSTEAD_OF.getType()) {
					rcptAddr = addr;
				}
				else if (mlReceiptPolicyType == MLReceiptPolicy.PolicyType.IN_ADDITION_TO.getType()) {
					for (int i = 0, vecSize = addr.size(); i < vecSize; i++) {
						rcptAddr.addElement(addr.elementAt(i));
					}
				}
			}

			// generate the receipts based on the reciepts_to addresses
			receiptsToAddresses = new Address[rcptAddr.size()];

			for (int z = 0; z < rcptAddr.size(); z++) {
				receiptsToAddresses[z] = (InternetAddress) rcptAddr.elementAt(z);
			}

			try {
				MessageDigest md = MessageDigest.getInstance(CMSUtils.getAlgoName(signerInfo.getDigestAlgID()));
				msgSigDigest = md.digest(Utils.toBytes(signerInfo.getSignedAttributes()));
			}
			catch (NoSuchAlgorithmException ex) {
				throw new InvalidInputException(ex.toString());
			}
		}
	}

	/**
	 *	Constructs an existing signed message receipt.
	 *	@param smimeObj the SMIME object representing the signed receipt
	 *	@exception InvalidInputException if the input is invalid
	 */
	public SmimeSignedReceipt(SmimeSignedObject smimeObj) throws InvalidInputException
	{
		// Only an already signed receipt can be wrapped this way; the instance is then read-only
		// for verification.
		if ((smimeObj instanceof SmimeSigned && ((SmimeSigned) smimeObj).isSignedReceipt()) ||
		        smimeObj instanceof SmimeSignedReceipt) {
			this.createReceipt = false;

			if (smimeObj instanceof SmimeSigned) {
				this.sd = ((SmimeSigned) smimeObj).getSD();
			}
			else {
				this.sd = ((SmimeSignedReceipt) smimeObj).getSD();
			}

			this.receipt = (ESSReceipt) sd.getEnclosed();
		}
		else throw new InvalidInputException("Expected signed receipt");
	}

	/**
	 *	Constructs an SMIME signed receipt.
	 *	@param receipt the signed receipt
	 */
	public SmimeSignedReceipt(ESSReceipt receipt, byte[] msgSigDigest, Address[] receiptsToAddresses)
	{
		this.createReceipt = true;
		this.receipt = receipt;
		this.msgSigDigest = msgSigDigest;
		this.receiptsToAddresses = receiptsToAddresses;
		this.sd = new CMSSignedDataContentInfo(receipt);
	}

	/**
	 *	Constructs a CMS signed receipt given an existing CMS signed receipt.
	 *	@param sd the CMS signed receipt
	 *	@exception InvalidInputException if CMS object is not a signed receipt
	 */
	SmimeSignedReceipt(CMSSignedDataContentInfo sd) throws InvalidInputException
	{
		this.sd = sd;

		// The enclosed content type must be the receipt type before the enclosed object is cast to
		// ESSReceipt.
		if (!sd.getEnclosedContentType().equals(CMS.id_ct_receipt))
			throw new InvalidInputException("expected signed receipt");

		this.receipt = (ESSReceipt) sd.getEnclosed();
		this.createReceipt = false;
	}

	/** 
	 *	Constructs an existing SMIME signed receipt from an input stream.
	 *	@param is an input stream for reading the signed receipt
	 *	@exception IOException if exception occurs during reading
	 */
	public SmimeSignedReceipt(InputStream is) throws IOException
	{
		// Parsing failures and a non-receipt content type both surface as exceptions from the
		// delegated constructor.
		this(new CMSSignedDataContentInfo(is));
	}

	/**
	 *	Adds a certificate to this object.
	 *	@param cert the certificate
	 */
	public void addCertificate(X509Certificate cert)
	{
		sd.addCertificate(cert);
	}

	/**
	 *	Adds a CRL to this object.
	 *	@param crl the CRL
	 */
	public void addCRL(CRL crl)
	{
		sd.addCRL(crl);
	}

	/**
	 *	Adds to this SMIME signed receipt a signature.
	 *	@param signerKey the signer's private key
	 *	@param signerCert the signer's certificate
	 *	@param digestAlgID the digest algorithm
	 *	@exception NoSuchAlgorithmException if signature algorithm unknown
	 *	@exception InvalidKeyException if the key is invalid
	 *	@exception SignatureException if exception occurs during signature
	 *	@exception IOException if exception occurs during signature
	 *	@exception CertificateEncodingException if certificate encoding problem
	 */
	public void addSignature(PrivateKey signerKey, X509Certificate signerCert, AlgorithmIdentifier digestAlgID)
	                    throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, IOException,
	                           CertificateEncodingException
	{
		addSignature(signerKey, signerCert, digestAlgID, (AttributeSet) null);
	}

	/**
	 *	Adds to this SMIME signed receipt a signature with attributes.
	 *	@param signerKey the signer's private key
	 *	@param signerCert the signer's certificate
	 *	@param digestAlgID the digest algorithm
	 *	@param timeStamp a signing time
	 *	@exception NoSuchAlgorithmException if signature algorithm unknown
	 *	@exception InvalidKeyException if the key is invalid
	 *	@exception SignatureException if exception occurs during signature
	 *	@exception IOException if exception occurs during signature
	 *	@exception CertificateEncodingException if certificate encoding problem
	 */
	public void addSignature(PrivateKey signerKey, X509Certificate signerCert, AlgorithmIdentifier digestAlgID,
	                         Date timeStamp)
	                    throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, IOException,
	                           CertificateEncodingException
	{
		addSignature(signerKey, signerCert, digestAlgID, timeStamp, null);
	}

	/**
	 *	Adds to this SMIME signed receipt a signature with attributes.
	 *	@param signerKey the signer's private key
	 *	@param signerCert the signer's certificate
	 *	@param digestAlgID the digest algorithm
	 *	@param smimeCaps SMIME capabilities
	 *	@exception NoSuchAlgorithmException if signature algorithm unknown
	 *	@exception InvalidKeyException if the key is invalid
	 *	@exception SignatureException if exception occurs during signature
	 *	@exception IOException if exception occurs during signature
	 *	@exception CertificateEncodingException if certificate encoding problem
	 */
	public void addSignature(PrivateKey signerKey, X509Certificate signerCert, AlgorithmIdentifier digestAlgID,
	                         SmimeCapabilities smimeCaps)
	                    throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, IOException,
	                           CertificateEncodingException
	{
		addSignature(signerKey, signerCert, digestAlgID, null, smimeCaps);
	}

	/**
	 *	Adds to this SMIME signed receipt a signature with attributes.
	 *	@param signerKey the signer's private key
	 *	@param signerCert the signer's certificate
	 *	@param digestAlgID the digest algorithm
	 *	@param timeStamp a signing time
	 *	@param smimeCaps SMIME capabilities
	 *	@exception NoSuchAlgorithmException if signature algorithm unknown
	 *	@exception InvalidKeyException if the key is invalid
	 *	@exception SignatureException if exception occurs during signature
	 *	@exception IOException if exception occurs during signature
	 *	@exception CertificateEncodingException if certificate encoding problem
	 */
	public void addSignature(PrivateKey signerKey, X509Certificate signerCert, AlgorithmIdentifier digestAlgID,
	                         Date timeStamp, SmimeCapabilities smimeCaps)
	                    throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, IOException,
	                           CertificateEncodingException
	{
		AttributeSet authAttribs = null;

		// An attribute set is created only when there is something to put in it; otherwise null is
		// passed and the delegate creates an empty set.
		if (timeStamp != null || smimeCaps != null) {
			authAttribs = new AttributeSet();

			if (timeStamp != null) {
				authAttribs.addAttribute(CMS.id_signingTime, new ASN1Date(timeStamp));
			}

			if (smimeCaps != null) {
				authAttribs.addAttribute(Smime.smimeCapabilities, smimeCaps);
			}
		}

		// delegate to the AttributeSet variant
		addSignature(signerKey, signerCert, digestAlgID, authAttribs);
	}

	/**
	 *	Adds to this SMIME signed receipt a signature with attributes.<p>
	 *	This method is used to add signatures with custom attributes.
	 *	@param signerKey the signer's private key
	 *	@param signerCert the signer's certificate
	 *	@param digestAlgID the digest algorithm
	 *	@param signedAttributes a list of signed attributes
	 *	@exception NoSuchAlgorithmException if signature algorithm unknown
	 *	@exception InvalidKeyException if the key is invalid
	 *	@exception SignatureException if exception occurs during signature
	 *	@exception IOException if exception occurs during signature
	 *	@exception CertificateEncodingException if certificate encoding problem
	 */
	public void addSignature(PrivateKey signerKey, X509Certificate signerCert, AlgorithmIdentifier digestAlgID,
	                         AttributeSet signedAttributes)
	                    throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, IOException,
	                           CertificateEncodingException
	{
		// The signature algorithm name combines the key's algorithm with the requested digest
		// algorithm.
		Signature signature = Signature.getInstance(
		                                            CMSUtils.getSigAlgName(signerKey.getAlgorithm(),
		                                                                   CMSUtils.getAlgoName(digestAlgID)));
		signature.initSign(signerKey);
		AlgorithmIdentifier digestEncryptionAlgID = CMSUtils.getAlgoID(signerKey.getAlgorithm());
		// Add to the authAttributes the msgSigDigest
		AttributeSet authAttribs = signedAttributes == null ? new AttributeSet()
		                                                    : (AttributeSet) signedAttributes.clone();
		// msgSigDigest is always added on top of any caller attributes; the set is cloned first so
		// the caller's AttributeSet is not changed by this call.
		authAttribs.addAttribute(Smime.id_aa_msgSigDigest, new ASN1OctetString(msgSigDigest));
		sd.addSignature(authAttribs, signerKey, signerCert, digestAlgID,
		                digestEncryptionAlgID, null);
	}

	/**
	 *	Gets the underlying CMS SignedData object.
	 *	@return the underlying CMS SignedData object
	 */
	CMSSignedDataContentInfo getSD()
	{
		return sd;
	}

	/**
	 *	Gets the recipients of this receipt.
	 *	@return the receiptTo recipients
	 */
	public Address[] getReceiptsToAddresses()
	{
		return receiptsToAddresses;
	}

	/**
	 *	Gets the receipt object.
	 */
	public ESSReceipt getEnclosedReceipt()
	{
		return receipt;
	}

	/**
	 *	Gets the enclosed receipt as a body part.
	 *	@return the receipt as a body part
	 *	@exception InvalidInputException if the receipt cannot be read
	 *	@exception MessagingException if messaging exception occurs
	 */
	public MimeBodyPart getEnclosedBodyPart()
	                                 throws InvalidInputException, MessagingException
	{
		// The encoded receipt bytes are parsed as a MIME body part.
		return new MimeBodyPart(new UnsyncByteArrayInputStream(Utils.toBytes(receipt)));
	}

	/**
	 *	Gets the set of certificates of the signed receipt.
	 *	@return a Vector of Certificate objects in this SMIME signed receipt
	 */
	public Vector getCertificates()
	{
		if (sd == null)
			return null;
		else return sd.getCertificates();
	}

	/**
	 *	Gets the set of CRLs.
	 *	@return a Vector of CRL objects in this SMIME signed receipt
	 */
	public Vector getCRLs()
	{
		if (sd == null)
			return null;
		else return sd.getCRLs();
	}

	/**
	 *	Gets an enumeration of signers of this signed receipt.
	 *
	 *	@return a Enumeration of signers in this SMIME signed receipt. Each item contained
	 *	in this Enumeration is representative of class SignerInfo.
	 */
	public Enumeration signers()
	{
		if (sd == null)
			return null;
		else return sd.signers();
	}

	/**
	 *	Verifies signature with a public key.
	 *	@param signerCert the certificate of sender
	 *	@exception AuthenticationException if the signature is not valid
	 *	@exception SignatureException when the signature cannot be verified
	 */
	public void verifySignature(X509Certificate signerCert)
	                     throws AuthenticationException, SignatureException
	{
		try {
			sd.verifySignature(signerCert);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}
	}

	/**
	 *	Verifies signature with a public key, and email address.
	 *	@param signerCert the certificate of sender
	 *	@param senderAddresses the addresses of sender
	 *	@exception AuthenticationException if the signature is not valid
	 *	@exception SignatureException when the signature cannot be verified
	 */
	public void verifySignature(X509Certificate signerCert, Address[] senderAddresses)
	                     throws AuthenticationException, SignatureException
	{
		// A null address array is refused; an empty one is passed on to the address check.
		if (senderAddresses == null) {
			throw new AuthenticationException("No 'sender' or 'from' addresses found.");
		}

		SmimeUtils.checkEmailAddress(signerCert, senderAddresses);

		try {
			sd.verifySignature(signerCert);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}
	}

	/**
	 *	Verifies the signer's public key.
	 *	@param trustPolicy the certification trust policy of the certificates so that
	 *	a determination can be made as to whether to trust the certificate to verify
	 *	the signature
	 *	@exception AuthenticationException if the signature is not valid
	 */
	public void verify(CertificateTrustPolicy trustPolicy) throws AuthenticationException
	{
		sd.verify(trustPolicy);
	}

	/**
	 *	Verifies the signer's public key & RFC822 address.
	 *	@param trustPolicy the certification trust policy of the certificates so that
	 *	a determination can be made as to whether to trust the certificate to verify
	 *	the signature
	 *	@param senderAddresses the addresses of sender
	 *	@exception AuthenticationException if the signature is not valid
	 */
	public void verify(CertificateTrustPolicy trustPolicy, Address[] senderAddresses)  throws AuthenticationException
	{
		// The trust policy is wrapped so the sender's addresses are checked along with the
		// certificate chain.
		sd.verify(new MailTrustPolicy(trustPolicy, senderAddresses));
	}

	/**
	 *	Verifies this signed receipt against the original signed message.
	 *	@param originalSmimeSignedObject  the object for which the signed receipt is being verified
	 *	@param signerCert the signer's certificate
	 *	@exception AuthenticationException if the signature is not valid
	 */
	public void verifyReceipt(SmimeSignedObject originalSmimeSignedObject, X509Certificate signerCert)
	                   throws AuthenticationException
	{
		// A receipt being built here has no signer info of its own to check, so verification is
		// only possible on an instance read from an existing signed receipt.
		if (this.createReceipt) {
			throw new AuthenticationException("not allowed: receipt is being created");
		}

		byte[] osv = null;
		byte[] origMsgSigDigest = null;
		ReceiptRequest receiptRequest = null;
		Enumeration e = originalSmimeSignedObject.signers();

		// find the original signer whose receipt request matches this receipt
		while (receiptRequest == null && e.hasMoreElements()) {
			CMSSignerInfo origSignerInfo = (CMSSignerInfo) e.nextElement();

			try {
				receiptRequest = new ReceiptRequest(origSignerInfo);
				osv = origSignerInfo.getEncryptedDigest();

				// Try to get msgSigDigest from the /original messages/ signer
				// info for each signer of the original messages.
				try {
					MessageDigest md = MessageDigest.getInstance(CMSUtils.getAlgoName(origSignerInfo.getDigestAlgID()));
					origMsgSigDigest = md.digest(Utils.toBytes(origSignerInfo.getSignedAttributes()));
				}
				catch (NoSuchAlgorithmException ex) {
					// origMsgSigDigest stays null; refused below if this is the matching signer
				}

				// A message may carry several signers; only the one whose signedContentIdentifier
				// equals the receipt's own is the request being answered, so any other match is
				// discarded and the search goes on.
				if (!Utils.areEqual(receiptRequest.getSignedContentIdentifier(),
				                    this.receipt.getSignedContentIdentifier())) {
					// Signed Content Identifier do not match...
					// This is not the right signed info... reset..)
					receiptRequest = null;
					osv = null;
					origMsgSigDigest = null;
				}
			}
			catch (InvalidInputException ex) {}
		}

		if (receiptRequest == null) {
			throw new AuthenticationException("The receipt received and the receipt request contained in the original SmimeSignedObject do not correspond i.e. signed content identifier do not match");
		}

		if (origMsgSigDigest == null) {
			throw new AuthenticationException("The digest algorithm of the original signer is not available");
		}

		try {
			// get our IssuerAndSerialNo
			IssuerAndSerialNo iasn = new IssuerAndSerialNo(new X509(signerCert.getEncoded()));
			CMSSignerInfo si = null;
			Enumeration receiptSigners = sd.signers();

			// find the signer info matching the certificate
			while (receiptSigners.hasMoreElements()) {
				CMSSignerInfo candidate = (CMSSignerInfo) receiptSigners.nextElement();

				if (candidate.getIssuer().equals(iasn.getIssuer()) &&
				        candidate.getSerialNo().equals(iasn.getSerialNo())) {
					si = candidate;
				}
			}

			if (si == null) {
				throw new AuthenticationException("signer is unknown");
			}

			try {
				// The receipt signature is checked over the enclosed receipt content with the
				// given certificate's key.
				si.verifySignature(sd.getEnclosed(), signerCert.getPublicKey());
			}
			catch (Exception ex) {
				throw new AuthenticationException("Unable to verify Receipt Signature:  " + ex.toString());
			}

			// check the receipt fields now; the original may be opaque or clear signed
			CMSSignedDataContentInfo osd = originalSmimeSignedObject instanceof SmimeMultipartSigned
			        ? ((SmimeMultipartSigned) originalSmimeSignedObject).getSD() : ((SmimeSigned) originalSmimeSignedObject).getSD();

			if (!osd.getEnclosedContentType().equals(receipt.getReceiptContentType())) {
				throw new AuthenticationException("The receipt received and the receipt request contained in the " +
				                                  "original SmimeSignedObject do not have matching Content Type Values");
			}

			// The receipt must repeat the signature value of the original signer that asked for
			// it.
			if (!Utils.areEqual(osv, receipt.getOriginatorSignatureValue())) {
				throw new AuthenticationException("The receipt received and the receipt request contained in the " +
				                                  "original SmimeSignedObject do not have matching " +
				                                  "Originator Signature Values");
			}

			// Get msgSigDigest
			// extract attributes from the new messages's signerinfo
			Attribute vals = si.getSignedAttributes().getAttribute(Smime.id_aa_msgSigDigest);

			if (vals == null) {
				throw new AuthenticationException("SignedAttribute msgSigDigest Values is NULL");
			}

			// msgSigDigest must hold exactly one value; zero or several values are rejected.
			if (vals.getValues().size() != 1) {
				throw new AuthenticationException("SignedAttribute msgSigDigest Must Be Single Valued");
			}

			byte[] receiptMsgSigDigest = ((ASN1OctetString) vals.getValues().elementAt(0)).getValue();

			// The digest recomputed from the original signer's signed attributes must equal the
			// msgSigDigest the receipt signer stored, which ties the receipt to that exact
			// signer's attribute set and not only to its signature value.
			if (!Utils.areEqual(receiptMsgSigDigest, origMsgSigDigest)) {
				throw new AuthenticationException("The receipt received and the receipt request contained in the " +
				                                  "original SmimeSignedObject do not have matching " +
				                                  "msgSigDigest Values");
			}
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
	}

	public ESSSecurityLabel getESSSecurityLabel(X509Certificate signerCert) throws AuthenticationException, SignatureException
	{
		ESSSecurityLabel vsl = null;

		// get this ESSSecurityLabel attribute
		try {
			sd.verifySignature(signerCert);
			CMSSignerInfo sigInfo = sd.getSignerInfo(signerCert);
			vsl = new ESSSecurityLabel(sigInfo);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (InvalidInputException ex) {
			throw new SignatureException("Could not find ESSSecurityLabel's with Verifiable Signature");
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}

		// get the ESSSecurityLabels from all the signers and make sure they are indentical
		Enumeration e = sd.signers();

		while (e.hasMoreElements()) {
			CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();

			try {
				ESSSecurityLabel sl = new ESSSecurityLabel(sigInfo);

				if (!vsl.equals(sl)) {
					throw new AuthenticationException("ESSSecurityLabels MUST be identical");
				}
			}
			catch (InvalidInputException ex) { // if could not get the ESSSecurityLabel
				continue;
			}
		}

		return vsl;
	}

	public EquivalentLabels getEquivalentLabels(X509Certificate signerCert) throws AuthenticationException, SignatureException
	{
		EquivalentLabels vsl = null;

		// get this EquivalentLabels attribute
		try {
			sd.verifySignature(signerCert);
			CMSSignerInfo sigInfo = sd.getSignerInfo(signerCert);
			vsl = new EquivalentLabels(sigInfo);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (InvalidInputException ex) {
			throw new SignatureException("Could not find EquivalentLabels with Verifiable Signature");
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}

		// get the EquivalentLabels from all the signers and make sure they are indentical
		Enumeration e = sd.signers();

		while (e.hasMoreElements()) {
			CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();

			try {
				EquivalentLabels sl = new EquivalentLabels(sigInfo);

				if (!vsl.equals(sl)) {
					throw new AuthenticationException("EquivalentLabels MUST be identical");
				}
			}
			catch (InvalidInputException ex) { // if could not get the EquivalentLabel
				continue;
			}
		}

		return vsl;
	}

	public SigningCertificate getSigningCertificate(X509Certificate signerCert) throws AuthenticationException, SignatureException
	{
		// get this SigningCertificate attribute
		try {
			sd.verifySignature(signerCert);
			CMSSignerInfo sigInfo = sd.getSignerInfo(signerCert);
			return new SigningCertificate(sigInfo);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (InvalidInputException ex) {
			throw new SignatureException("Could not find SigningCertificate with Verifiable Signature");
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}
	}

	public MLExpansionHistory getMLExpansionHistory(X509Certificate signerCert) throws AuthenticationException, SignatureException
	{
		MLExpansionHistory vsl = null;

		// get this MLExpansionHistory attributes
		try {
			sd.verifySignature(signerCert);
			CMSSignerInfo sigInfo = sd.getSignerInfo(signerCert);
			vsl = new MLExpansionHistory(sigInfo);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (InvalidInputException ex) {
			throw new SignatureException("Could not find MLExpansionHistory's with Verifiable Signature");
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}

		// get the MLExpansionHistory from all the signers and make sure they are indentical
		Enumeration e = sd.signers();

		while (e.hasMoreElements()) {
			CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();

			try {
				MLExpansionHistory sl = new MLExpansionHistory(sigInfo);

				if (!vsl.equals(sl)) {
					throw new AuthenticationException("MLExpansionHistory MUST be identical");
				}
			}
			catch (InvalidInputException ex) { // if could not get the MLExpansionHistory
				continue;
			}
		}

		return vsl;
	}

	public ReceiptRequest getReceiptRequest(X509Certificate signerCert) throws AuthenticationException, SignatureException
	{
		ReceiptRequest vsl = null;

		try {
			sd.verifySignature(signerCert);
			CMSSignerInfo sigInfo = sd.getSignerInfo(signerCert);
			vsl = new ReceiptRequest(sigInfo);
		}
		catch (NoSuchAlgorithmException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (InvalidInputException ex) {
			throw new SignatureException("Could not find ReceiptRequest's with Verifiable Signature" + ex.toString());
		}
		catch (CertificateEncodingException ex) {
			throw new AuthenticationException(ex.toString());
		}
		catch (IOException ex) {
			throw new AuthenticationException(ex.toString());
		}

		// get the ReceiptRequest from all the signers and make sure they are indentical
		Enumeration e = sd.signers();

		while (e.hasMoreElements()) {
			CMSSignerInfo sigInfo = (CMSSignerInfo) e.nextElement();

			try {
				ReceiptRequest sl = new ReceiptRequest(sigInfo);

				if (!vsl.equals(sl)) {
					throw new AuthenticationException("ReceiptRequest MUST be identical");
				}
			}
			catch (InvalidInputException ex) { // if could not get the ReceiptRequest continue
				continue;
			}
		}

		return vsl;
	}

	/**
	 *	Generates the Content-Type for this signed object (either
	 *	application/pkcs7-mime or application/x-pkcs7-mime).
	 *	@param useStandardContentTypes if true use application/pkcs7-mime, if
	 *	false use application/x-pkcs7-mime
	 *	@return the content type describing this object
	 */
	public String generateContentType(boolean useStandardContentTypes)
	{
		// The smime-type parameter is always signed-receipt; only the media type prefix varies.
		if (useStandardContentTypes) return "application/pkcs7-mime; smime-type=signed-receipt";
		else  return "application/x-pkcs7-mime; smime-type=signed-receipt";
	}

	/**
	 *	Generates the Content-Type for this signed object (application/pkcs7-mime).
	 *	@return the content type describing this object
	 */
	public String generateContentType()
	{
		return generateContentType(true);
	}

	/**
	 *	Writes this SMIME signed receipt to the specified output stream.
	 *	@param os output stream to which the signed receipt should be written
	 *	@param mimeType the mime type of this message
	 *	@exception IOException if exception occurs when writing data
	 *	@exception MessagingException when exception occurs using the mail APIs
	 */
	public void writeTo(OutputStream os, String mimeType)
	             throws IOException, MessagingException
	{
		// Only the CMS SignedData encoding is written; the mime type argument does not affect the
		// output.
		sd.output(os);
	}
}
