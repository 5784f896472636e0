package oracle.security.crypto.smime;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * Makes sure that the MIME headers of the body part are consistent. To do this, a simple
 * multi-part is created around the body part and its headers are updated; the multi-part
 * itself is not kept.
 */
class BodyPartUpdater extends MimeMultipart {
  BodyPartUpdater (MimeBodyPart bodyPart) throws MessagingException {
    addBodyPart(bodyPart);
    // updateHeaders rewrites the headers of the added part. Callers keep only the part, not this
    // multipart.
    updateHeaders();
  } // BodyPartUpdater
} // BodyPartUpdater
