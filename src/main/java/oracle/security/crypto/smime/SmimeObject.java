package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;

/**
 * SmimeObject is an interface of common methods that must
 * be implemented by all Smime objects.
 *
 */
public interface SmimeObject {

  /**
   * Returns a content type appropriate for the object type. 
   *
   * @param useStandardContentTypes if <code>true</code>, the newer
   * 'application/pkcs7-*' content types are used. If <code>false</code> the
   * older 'application/x-pkcs7-*' content types are used.
   */
  public String generateContentType(boolean useStandardContentTypes);

  /**
   * Returns a content type appropriate for the object type. 
   *
   * This method is identical to generateContentType(true).
   */
  public String generateContentType();

  /**
   * Writes the message data to an output stream.
   *
   * @param out the output stream the message is written to.
   * @param contentType the valid content-type for the object.
   *
   * @exception java.io.IOException on low level I/O errors.
   * @exception javax.mail.MessagingException if a
   * MIME specific error occurs.
   */
  void writeTo(OutputStream out, String contentType)
    throws IOException, MessagingException;
  
}
