// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;

/** CMS object identifiers (RFC 5652, RFC 2634, RFC 3274, RFC 3370). */
public interface CMS {

  public static final ASN1ObjectID id_data          = new ASN1ObjectID (ASN1Utils.pkcsID, 7, 1);
  public static final ASN1ObjectID id_signedData    = new ASN1ObjectID (ASN1Utils.pkcsID, 7, 2);
  public static final ASN1ObjectID id_envelopedData = new ASN1ObjectID (ASN1Utils.pkcsID, 7, 3);
  public static final ASN1ObjectID id_ct_receipt    = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 1, 1);
  public static final ASN1ObjectID id_ct_compressedData = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 1, 9);

  public static final ASN1ObjectID id_contentType   = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 3);
  public static final ASN1ObjectID id_messageDigest = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 4);
  public static final ASN1ObjectID id_signingTime   = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 5);
  public static final ASN1ObjectID id_aa_contentIdentifier = new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 2, 7);

  public static final AlgorithmIdentifier md5 =
    new AlgorithmIdentifier (new ASN1ObjectID (1, 2, 840, 113549, 2, 5), new ASN1Null ());
  public static final AlgorithmIdentifier sha_1 = new AlgorithmIdentifier (new ASN1ObjectID (1, 3, 14, 3, 2, 26));

  public static final AlgorithmIdentifier rsaEncryption =
    new AlgorithmIdentifier (new ASN1ObjectID (ASN1Utils.pkcsID, 1, 1), new ASN1Null ());
  public static final AlgorithmIdentifier id_dsa_with_sha_1 =
    new AlgorithmIdentifier (new ASN1ObjectID (1, 2, 840, 10040, 4, 3));
  public static final AlgorithmIdentifier dsaWithSHA = new AlgorithmIdentifier (new ASN1ObjectID (1, 3, 14, 3, 2, 13));
  public static final AlgorithmIdentifier dsaWithSHA1Old = new AlgorithmIdentifier (new ASN1ObjectID (1, 3, 14, 3, 2, 27));

  public static final AlgorithmIdentifier des_ede3_cbc = new AlgorithmIdentifier (new ASN1ObjectID (1, 2, 840, 113549, 3, 7));
  public static final AlgorithmIdentifier rc2_cbc = new AlgorithmIdentifier (new ASN1ObjectID (1, 2, 840, 113549, 3, 2));

  public static final AlgorithmIdentifier id_alg_zlibCompress =
    new AlgorithmIdentifier (new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 3, 8));
} // CMS
