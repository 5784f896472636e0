package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.cms.CMSCompressedDataContentInfo;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * This class can be used to compress and decompress the content of an S/MIME message with the zlib algorithm.
 * It also has to be used to decompress message with this content-type.
 */
public class SmimeCompressed
  implements SmimeObject {

  private CMSCompressedDataContentInfo cd;

  SmimeCompressed (CMSCompressedDataContentInfo cd) {
    this.cd = cd;
  } // SmimeCompressed

  /**
   * Compresses an S/MIME message with the zlib algorithm.
   *
   * @param content the content of the message to compress
   */
  public SmimeCompressed (MimeBodyPart content)
    throws MessagingException, IOException {
    this (content, Smime.id_alg_zlibCompress);
  } // SmimeCompressed

  /**
   * Compresses an S/MIME message.
   *
   * @param content the content of the message to compress
   * @param contentCompressionAlgID currently, only Smime.id_alg_zlibCompress can be specified for this.
   */
  public SmimeCompressed (MimeBodyPart content, AlgorithmIdentifier contentCompressionAlgID)
    throws MessagingException, IOException {
    if (content == null)
      throw new InvalidInputException ("message content is empty");

    // Only zlib is accepted. A null algorithm fails here with a NullPointerException, not
    // InvalidInputException.
    if (!contentCompressionAlgID.equals (Smime.id_alg_zlibCompress))
      throw new InvalidInputException ("unsupported compression algorithm: " + contentCompressionAlgID);

    // Headers are made consistent before serializing, so the compressed bytes carry the updated
    // headers.
    new BodyPartUpdater (content);
    byte[] dc = SmimeUtils.toBytes (content);
    // Checked again after serializing, because a non-null part can still produce no bytes.
    if (dc == null || dc.length < 1)
      throw new InvalidInputException ("message content is empty");

    try {
      cd = new CMSCompressedDataContentInfo(new CMSDataContentInfo (dc), contentCompressionAlgID);
    } catch (AlgorithmIdentifierException ex) {
      // Only the exception's text is kept in the new exception.
      throw new InvalidInputException (ex.toString ());
    } // catch
  } // SmimeCompressed

  /**
   * Constructs a compressed S/MIME object.
   *
   * @param is inputstream from which a compress message should be read
   */
  public SmimeCompressed (InputStream is)
    throws IOException {

    cd = new CMSCompressedDataContentInfo (is);
  } // SmimeCompressed

  CMSCompressedDataContentInfo getCD () {
    return cd;
  } // getCD

  /**
   * Decompress the compressed content.
   *
   * @return the MimeBodyPart representing the decompressed output.
   */
  public MimeBodyPart getEnclosedBodyPart ()
    throws AlgorithmIdentifierException, InvalidInputException, MessagingException {

    CMSDataContentInfo data;
    try {
      // The enclosed content must be plain data; any other CMS type is reported as
      // InvalidInputException.
      data = (CMSDataContentInfo)cd.getEnclosed ();
    } catch (ClassCastException ex) {
      throw new InvalidInputException ("Content-type 'data' expected");   // unlikely to occur
    } // if

    // The decompressed bytes are parsed as a complete MIME part, headers included.
    return new MimeBodyPart (new UnsyncByteArrayInputStream (data.getData ()));
  } // getEnclosedBodyPart

  /**
   * @return the content compression algorithm. For S/MIME, this can be only Smime.id_alg_zlibCompress.
   */
  public AlgorithmIdentifier getContentCompressionAlgID () {
    return cd.getCompressionAlgID ();
  } // getContentCompressionAlgID

  // overrides SmimeObject
  /**
   * @param useStandardContentTypes whether to use the standard contentType for compressed S/MIME
   * The standard is 'application/pkcs7-mime; smime-type=compressed-data; name="smime.p7m"', the non-standard
   * is 'application/x-pkcs7-mime; smime-type=compressed-data; name="smime.p7m"'
   */
  public String generateContentType (boolean useStandardContentTypes) {
    if (useStandardContentTypes) {
      return "application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7m\"";
    } else {
      return "application/x-pkcs7-mime; smime-type=compressed-data; name=\"smime.p7m\"";
    } // else
  } // generateContentType

  // overrides SmimeObject
  /** Returns the standard contentType for compressed S/MIME. */
  public String generateContentType () {
    return generateContentType (true);
  } // generateContentType

  // overrides SmimeObject
  public void writeTo (OutputStream os, String mimeType)
    throws IOException, MessagingException {

    // Only the CMS structure is written; mimeType has no effect on the output.
    cd.output (os);
  } // writeTo
} // SmimeCompressed
