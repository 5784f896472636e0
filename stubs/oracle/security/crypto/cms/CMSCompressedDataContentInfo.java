// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;

/**
 * Content of type id-ct-compressedData: CompressedData ::= SEQUENCE { version CMSVersion,
 *   compressionAlgorithm CompressionAlgorithmIdentifier, encapContentInfo EncapsulatedContentInfo }
 * (RFC 3274), compressed with zlib; the encapsulated content is data.
 */
public class CMSCompressedDataContentInfo extends CMSContentInfo {

  private AlgorithmIdentifier compressionAlgID;
  /** The compressed octets, as the encapsulated data. */
  private CMSDataContentInfo compressed;

  CMSCompressedDataContentInfo () {
  } // CMSCompressedDataContentInfo

  /** @exception AlgorithmIdentifierException unless the algorithm is zlib */
  public CMSCompressedDataContentInfo (CMSDataContentInfo content, AlgorithmIdentifier compressionAlgID)
    throws AlgorithmIdentifierException, IOException {
    checkAlgorithm (compressionAlgID);
    this.compressionAlgID = compressionAlgID;
    UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream ();
    DeflaterOutputStream zlib = new DeflaterOutputStream (os);
    zlib.write (content.getData ());
    zlib.close ();
    compressed = new CMSDataContentInfo (os.toByteArray ());
  } // CMSCompressedDataContentInfo

  /** Reads a ContentInfo of type id-ct-compressedData. */
  public CMSCompressedDataContentInfo (InputStream is) throws IOException {
    input (is);
  } // CMSCompressedDataContentInfo

  private static void checkAlgorithm (AlgorithmIdentifier algID) throws AlgorithmIdentifierException {
    if (!algID.getOID ().equals (CMS.id_alg_zlibCompress.getOID ()))
      throw new AlgorithmIdentifierException ("Unsupported compression algorithm " + algID);
  } // checkAlgorithm

  public ASN1ObjectID getContentType () {
    return CMS.id_ct_compressedData;
  } // getContentType

  /** @return the decompressed content. */
  public CMSContentInfo getEnclosed () throws AlgorithmIdentifierException, InvalidInputException {
    checkAlgorithm (compressionAlgID);
    try {
      InputStream zlib = new InflaterInputStream (new UnsyncByteArrayInputStream (compressed.getData ()));
      UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream ();
      byte[] b = new byte[4096];
      for (int n; (n = zlib.read (b)) > 0; )
        os.write (b, 0, n);
      return new CMSDataContentInfo (os.toByteArray ());
    } catch (IOException ex) {
      throw new InvalidInputException (ex);
    } // catch
  } // getEnclosed

  public AlgorithmIdentifier getCompressionAlgID () {
    return compressionAlgID;
  } // getCompressionAlgID

  ASN1Object getContent () throws IOException {
    ASN1Sequence cd = new ASN1Sequence ();
    cd.addElement (new ASN1Integer (0));
    cd.addElement (compressionAlgID);
    cd.addElement (compressed.toASN1Sequence (true));
    return cd;
  } // getContent

  void inputContent (InputStream is) throws IOException {
    ASN1SequenceInputStream cd = new ASN1SequenceInputStream (is);
    new ASN1Integer (cd);
    compressionAlgID = new AlgorithmIdentifier (cd);
    CMSContentInfo encapsulated = inputInstance (cd, true);
    if (!(encapsulated instanceof CMSDataContentInfo))
      throw new InvalidInputException ("Compressed content other than data");
    compressed = (CMSDataContentInfo)encapsulated;
    cd.terminate ();
  } // inputContent
} // CMSCompressedDataContentInfo
