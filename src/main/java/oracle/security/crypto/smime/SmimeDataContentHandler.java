/*
 * Connects JavaMail's activation framework to the S/MIME classes. getContent reads a DataSource's
 * content type and parses its stream into the matching S/MIME object or certificate request, and
 * writeTo writes such an object back out. For pkcs7-mime, dispatch happens in two stages: first on
 * the MIME type, then on the CMS structure actually decoded, so the body and not the header
 * decides between signed, enveloped and compressed. No data flavors are offered.
 */
package oracle.security.crypto.smime;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.mail.MessagingException;

import oracle.security.crypto.cert.CertificateRequest;
import oracle.security.crypto.cms.CMSCompressedDataContentInfo;
import oracle.security.crypto.cms.CMSContentInfo;
import oracle.security.crypto.cms.CMSEnvelopedDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.util.InvalidInputException;

/**
 * A <code>SmimeDataContentHandler</code> can be used to support handling of S/MIME
 * objects within the framework of JavaMail.
 */
public class SmimeDataContentHandler
  implements DataContentHandler {

  /** Do-nothing constructor. */
  public SmimeDataContentHandler () {
  } // SmimeDataContentHandler

  // overrides DataContentHandler
  public DataFlavor[] getTransferDataFlavors () {
    // With an empty flavor list, no transfer flavor is advertised, and getTransferData rejects
    // every request.
    return new DataFlavor[0];
  } // getTransferDataFlavors

  // overrides DataContentHandler
  public Object getTransferData (DataFlavor flavor, DataSource source)
    throws UnsupportedFlavorException {

    throw new UnsupportedFlavorException (flavor);
  } // getTransferData

  // overrides DataContentHandler
  public Object getContent (DataSource ds) throws IOException {
    try {
      // A malformed content-type header throws MimeTypeParseException here, which is rewrapped
      // below.
      MimeType contentType = new MimeType (ds.getContentType ());

      // PKCS#7 data
      if (contentType.match ("application/pkcs7-mime") || contentType.match ("application/x-pkcs7-mime")) {
        // Null when the header has no smime-type parameter; it is only consulted for signed data.
        String smimeTypeParam = contentType.getParameter ("smime-type");

        // The stream is parsed before dispatch, so a header that disagrees with the body still
        // yields the object the body encodes, or an exception for other CMS types.
        CMSContentInfo ci = CMSContentInfo.inputInstance (ds.getInputStream ());

        if (ci instanceof CMSSignedDataContentInfo) {
          // a signed receipt is recognized by its smime-type parameter
          if (smimeTypeParam != null && smimeTypeParam.equals ("signed-receipt")) {
            return new SmimeSignedReceipt ((CMSSignedDataContentInfo)ci);
          } else {
            return new SmimeSigned ((CMSSignedDataContentInfo)ci);
          } // else
        } else if (ci instanceof CMSEnvelopedDataContentInfo) {
          return new SmimeEnveloped ((CMSEnvelopedDataContentInfo)ci);
        } else if (ci instanceof CMSCompressedDataContentInfo) {
          return new SmimeCompressed ((CMSCompressedDataContentInfo)ci);
        } else
          throw new InvalidInputException ("Illegal CMS content type in S/MIME.");

      // SignedData with detached signatures
      } else if (contentType.match ("application/pkcs7-signature") || contentType.match ("application/x-pkcs7-signature")) {
        // A detached signature part is read directly as SignedData, with no second dispatch.
        return new SmimeSigned (new CMSSignedDataContentInfo (ds.getInputStream ()));

      // PKCS#10
      } else if (contentType.match ("application/pkcs10") || contentType.match ("application/x-pkcs10")) {
        return new CertificateRequest (ds.getInputStream ());

      // multipart
      } else if (contentType.match ("multipart/signed")) {
        // Unlike the other branches, the whole DataSource is handed on rather than its input
        // stream.
        return new SmimeMultipartSigned (ds);
      } else
        throw new InvalidInputException ("Unrecognized MIME content type (" + contentType + ").");
    } catch (MimeTypeParseException ex) {
      // Parse and messaging failures are both rewrapped as InvalidInputException, leaving
      // IOException as the only checked exception the method declares.
      throw new InvalidInputException (ex);
    } catch (MessagingException ex) {
      throw new InvalidInputException (ex);
    } // catch
  } // getContent

  // overrides DataContentHandler
  public void writeTo (Object obj, String mimeType, OutputStream os)
    throws IOException {

    // Each S/MIME object writes its own encoding; mimeType is passed through unchanged.
    if (obj instanceof SmimeObject) {
      try {
        ((SmimeObject)obj).writeTo (os, mimeType);
      } catch (MessagingException ex) {
        // Only the message text is kept; the MessagingException is not attached as a cause.
        throw new IOException (ex.toString ());
      } // catch

    // PKCS#10
    } else if (obj instanceof CertificateRequest) {
      ((CertificateRequest)obj).output (os);
    } else
      throw new IOException ("Object not supported by data content handler.");
  } // writeTo
} // SmimeDataContentHandler
