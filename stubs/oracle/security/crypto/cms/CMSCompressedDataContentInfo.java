// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.util.InvalidInputException;

/** Content of type id-ct-compressedData (RFC 3274 CompressedData). */
public class CMSCompressedDataContentInfo extends CMSContentInfo {

  public CMSCompressedDataContentInfo (CMSDataContentInfo content, AlgorithmIdentifier compressionAlgID)
    throws AlgorithmIdentifierException, IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSCompressedDataContentInfo

  public CMSCompressedDataContentInfo (InputStream is) throws IOException {
    throw new UnsupportedOperationException ("not yet written");
  } // CMSCompressedDataContentInfo

  CMSCompressedDataContentInfo () {
  } // CMSCompressedDataContentInfo

  oracle.security.crypto.asn1.ASN1Object getContent () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContent

  void inputContent (InputStream is) {
    throw new UnsupportedOperationException ("not yet written");
  } // inputContent

  public ASN1ObjectID getContentType () {
    throw new UnsupportedOperationException ("not yet written");
  } // getContentType

  public CMSContentInfo getEnclosed () throws AlgorithmIdentifierException, InvalidInputException {
    throw new UnsupportedOperationException ("not yet written");
  } // getEnclosed

  public AlgorithmIdentifier getCompressionAlgID () {
    throw new UnsupportedOperationException ("not yet written");
  } // getCompressionAlgID
} // CMSCompressedDataContentInfo
