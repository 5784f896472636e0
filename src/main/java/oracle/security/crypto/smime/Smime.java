/*
 * Gathers S/MIME constants in one interface: object identifiers for attributes and content types,
 * and algorithm identifiers for content encryption, signatures and digests. Most fields are static
 * final references to CMS or AlgID constants, so the S/MIME name and the CMS name point to the
 * same object. The rest are built here by appending arcs to ASN1Utils.pkcsID. The S/MIME classes
 * read these when they generate or interpret messages.
 */
package oracle.security.crypto.smime;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;

/**
 * Definitions of S/MIME constants. This interface is used in the S/MIME classes
 * that are used to interpret and generate MIME messages.
 */
public interface Smime {
  /**
   * Same object as CMS.id_signingTime, so either name can be used when looking up the attribute.
   */
  public static final ASN1ObjectID signingTime = CMS.id_signingTime;

  // S/MIME capabilities stuff

  public static final ASN1ObjectID smimeCapabilities =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 15);

  /**
   * Content-encryption algorithm identifiers; dES_CBC comes from AlgID and the other two come from
   * CMS.
   */
  public static final AlgorithmIdentifier dES_CBC      = AlgID.desCBC;
  public static final AlgorithmIdentifier dES_EDE3_CBC = CMS.des_ede3_cbc;
  public static final AlgorithmIdentifier rC2_CBC      = CMS.rc2_cbc;

  /**
   * Signature algorithm identifiers, all from CMS, including an older DSA-with-SHA1 form kept
   * alongside the current one.
   */
  public static final AlgorithmIdentifier dsaWithSHA1    = CMS.id_dsa_with_sha_1;
  public static final AlgorithmIdentifier dsaWithSHA     = CMS.dsaWithSHA;
  public static final AlgorithmIdentifier dsaWithSHA1Old = CMS.dsaWithSHA1Old;
  public static final AlgorithmIdentifier rsaEncryption  = CMS.rsaEncryption;

  public static final AlgorithmIdentifier md5   = CMS.md5;
  public static final AlgorithmIdentifier sha_1 = CMS.sha_1;

  // S/MIME ASN.1 messaging stuff

  public static final ASN1ObjectID id_envelopedData = CMS.id_envelopedData;
  public static final ASN1ObjectID id_signedData    = CMS.id_signedData;
  public static final ASN1ObjectID id_data          = CMS.id_data;

  /**
   * Built here rather than taken from CMS; the id_aa_ identifiers built here all continue pkcsID
   * with 9, 16, 2, while id_ct_receipt continues with 9, 16, 1.
   */
  public static final ASN1ObjectID id_aa_receiptRequest =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 1);

  public static final ASN1ObjectID id_aa_contentIdentifier = CMS.id_aa_contentIdentifier;

  public static final ASN1ObjectID id_ct_receipt =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 1, 1);

  public static final ASN1ObjectID id_aa_contentHint =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 4);

  public static final ASN1ObjectID id_aa_msgSigDigest =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 5);

  public static final ASN1ObjectID id_aa_contentReference =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 10);

  public static final ASN1ObjectID id_aa_securityLabel =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 2);

  public static final ASN1ObjectID id_aa_equivalentLabels =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 9);

  public static final ASN1ObjectID id_aa_mlExpandHistory =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 3);

  public static final ASN1ObjectID id_aa_signingCertificate =
    new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 12);

  /**
   * SmimeCompressed's constructor rejects any compression identifier other than this one.
   */
  public static final AlgorithmIdentifier id_alg_zlibCompress = CMS.id_alg_zlibCompress;
} // Smime
