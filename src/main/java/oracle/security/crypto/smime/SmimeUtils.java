package oracle.security.crypto.smime;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;

/**
 * Utility functions for S/MIME classes.
 *
 */

public class SmimeUtils
{
    /**
     * A digest algorithm name kept as a public constant. Nothing in this class reads it.
     */
    public static final String DEFAULT_Cert_HASH_ALG ="SHA1";

    /**
     * Updates the S/MIME headers of a MimeBodyPart
     *
     * @param bodyPart MimeBodyPart to update
     *
     * @exception javax.mail.MessagingException occurred while updating the 
     *            headers of the input body part
     */
    public static void updateHeaders(MimeBodyPart bodyPart)
        throws MessagingException
    {
        // The updater is constructed only for its effect on the part's headers.
        new BodyPartUpdater(bodyPart);
    }

    /**
     * Generates a byte[] representation of the input MimeBodyPart.  
     * The input MimeBodyPart is canonicalized before it is written.
     *
     * @param bodyPart          Input MimeBodyPart
     *
     * @exception javax.mail.MessagingException if the input 
     *            <code>MimeBodyPart</code> could not be converted to an 
     *            output string
     * @exception java.io.IOException if the input <code>MimeBodyPart</code> 
     *            could not be converted to an output string
     */
    public static byte[] toBytes(MimeBodyPart bodyPart)
        throws MessagingException, IOException
    { 
        // Canonicalize before writing
        canonicalize(bodyPart);

        // Write the body part to the buffer
        UnsyncByteArrayOutputStream buff =
            new UnsyncByteArrayOutputStream();

        // The written bytes include the part's headers as well as its body, after canonicalization
        // has rewritten text content in place.
        bodyPart.writeTo(buff);
        return buff.toByteArray();
    }

    /**
     * Generates a byte[] representation of the input MimeBodyPart.  
     * The input MimeBodyPart is canonicalized before it is written.
     *
     * @param bodyPart          Input MimeBodyPart
     * @param length            Initial size of the output buffer
     *
     * @exception javax.mail.MessagingException if the input 
     *            <code>MimeBodyPart</code> could not be converted to an 
     *            output string
     * @exception java.io.IOException if the input <code>MimeBodyPart</code> 
     *            could not be converted to an output string
     */
     public static byte[] toBytes(MimeBodyPart bodyPart, int length)
        throws MessagingException, IOException
     { 
	// Canonicalize before writing
	canonicalize(bodyPart); 

	// Write the body part to the buffer 
	UnsyncByteArrayOutputStream buff = new UnsyncByteArrayOutputStream(
	length); 

    	// Same output as the one-argument form. The length argument only sizes the initial buffer
    	// and does not limit the output.
    	bodyPart.writeTo(buff); 
    	return buff.toByteArray(); 
    } 


    /**
     * Create a FileDataSource that is based on the given file.
     *
     * @param file <code>File</code> object pointing to the file
     * @param contentTypeHeader <code>String</code> containing the content type of the file
     *
     * @return <code>FileDataSource</code> object
     */
    public static FileDataSource createFileDataSource(File file, String contentTypeHeader)
    {
        // A null header selects the file-only constructor, so the content type comes from whatever
        // MultipartFileDataSource determines by itself.
        if (contentTypeHeader == null)
            return new MultipartFileDataSource(file);

        return new MultipartFileDataSource(file, contentTypeHeader);
    }

    /**
     * Create a FileDataSource that is based on the file with the given name.
     *
     * @param name <code>String</code> containing the path to the file
     * @param contentTypeHeader <code>String</code> containing the content type of the file
     *
     * @return <code>FileDataSource</code> object
     */
    public static FileDataSource createFileDataSource(String name, String contentTypeHeader)
    {
        // Same rule as the File overload, applied to a path name.
        if (contentTypeHeader == null)
            return new MultipartFileDataSource(name);

        return new MultipartFileDataSource(name, contentTypeHeader);
    }

    /**
     * Canonicalizes the MimeParts.  This is so that a hash on one 
     * machine or OS will be the same on all.
     */
    public static void canonicalize(MimePart mp)
        throws MessagingException 
    {
        // Lower-casing makes the prefix checks below case-insensitive. For text parts, the
        // lower-cased value is also written back as the Content-Type header.
        String contentType = mp.getContentType().toLowerCase();

        if (contentType == null)
            return;

        try {
            // Text content must come back from getContent as a String, or the cast throws. The
            // part is replaced by its CRLF-normalized form, with the same type string.
            if (contentType.startsWith("text/")) {
                mp.setContent(canonicalizeText((String)mp.getContent()), contentType);
                mp.setHeader("Content-Type", contentType);
            } 
            else if (contentType.startsWith("multipart/")) {
                // Multiparts are not rewritten themselves. Each MimePart child is canonicalized
                // recursively, so nested text at any depth ends up with CRLF line endings.
                MimeMultipart mmp = (MimeMultipart)mp.getContent();
                int nParts = mmp.getCount();

                for (int i = 0; i < nParts; i++) {
                    Object o = mmp.getBodyPart(i);
                    if (o instanceof MimePart)
                        canonicalize((MimePart)o);
                }
            } 
            else if (contentType.startsWith("message/")) 
            {
                // An embedded message is recursed into only when getContent yields a MimePart. Any
                // other content object is left unchanged.
                Object o = mp.getContent();

                if (o instanceof MimePart)
                    canonicalize((MimePart)o);
            }
        } catch (IOException ex) {
            // IOException from reading content is rewrapped so callers only need to handle
            // MessagingException. Only the exception text is kept.
            throw new MessagingException(ex.toString());
        }
    }

    /**
     * Converts all line endings (CR, LF or CRLF) to CRLF.
     */
    private static String canonicalizeText(String s)
    {
        StringBuffer      sb = new StringBuffer();
        // Set on CR and kept for exactly one following character. It is how the LF of a CRLF pair
        // is recognized and dropped, because the CR has already emitted CRLF.
        boolean           gotCR = false;
        // Marks the iteration in which CR was seen, so the end-of-loop check does not clear gotCR
        // before the next character is examined.
        boolean           thisLoop = false;

        // Example: "a\rb\nc\r\nd" becomes "a\r\nb\r\nc\r\nd". Each bare CR, bare LF and CRLF pair
        // yields exactly one CRLF.
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);

            if (c == '\r') 
            {
                gotCR = true;
                thisLoop = true;
                // CR always emits the full pair at once. An LF that follows it must therefore be
                // swallowed, not appended.
                sb.append("\r\n");
            }
            else if (c == '\n') 
            {
                // Only an LF directly after a CR is dropped. Clearing gotCR means a further LF, as
                // in "\r\n\n", produces a second line break.
                if (gotCR) 
                    gotCR = false;
                else 
                    sb.append("\r\n");
            }
            else 
            {
                sb.append(c);
            }
            
            // If gotCR survives past the character right after the CR, a later LF would be wrongly
            // swallowed. It is cleared on the second iteration after being set.
            if (gotCR) 
            {
                if (thisLoop) 
                    thisLoop = false;
                else
                    gotCR = false;
            }
        }

        return sb.toString();
    }

    static void checkEmailAddress(X509Certificate cert, Address[] addresses)
	throws AuthenticationException
    {

        try {
            // Converted to the library's own X509 type to read the subject e-mail. An encoding
            // failure is reported as AuthenticationException below.
            X509 certX509 = CMSUtils.convertX509(cert);
            String email = certX509.getSubject().getEmail();
            // A certificate without a subject e-mail can never match, so it fails before the
            // addresses are examined.
            if (email == null) 
                throw new AuthenticationException(
                    "Certificate does not contain an email address.");
            
            boolean found = false;

            for (int i = 0; i < addresses.length; i++) 
            {
                String addr;
                
                // For internet addresses only the bare address is compared, without any personal
                // name. Other address types are compared through toString.
                if (addresses[i] instanceof InternetAddress)
                    addr = ((InternetAddress) addresses[i]).getAddress();
                else
                    addr = (addresses[i]).toString();
                // Letter case is ignored, as it is when receipt lists are matched.
                if (email.equalsIgnoreCase(addr))
                { 
                    found = true;
                    break;
                }
            }

            if (!found)
                throw new AuthenticationException("E-mail address on " + 
                                                  "certificate is not correct");
        } catch (CertificateEncodingException e) {
            throw new AuthenticationException(
		"Error while encoding the certificate");
	}
    }
}
