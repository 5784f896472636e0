/*
 * Builds a message whose text has line ends of a bare CR, a bare LF, CRLF and a blank line. The
 * text sits two multiparts deep, beside an HTML part. The test checks that SmimeUtils.toBytes
 * turns every line end in both parts into CRLF.
 */
package oracle.security.crypto.smime;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

public class SmimeUtilsTest {

  @Test
  public void canonicalizeMakesEveryLineEndCrLfInNestedTextParts () throws Exception {
    MimeBodyPart text = new MimeBodyPart ();
    text.setText ("a\rb\nc\r\nd\n\ne");
    MimeMultipart inner = new MimeMultipart ();
    inner.addBodyPart (text);
    MimeBodyPart innerPart = new MimeBodyPart ();
    innerPart.setContent (inner);
    MimeMultipart outer = new MimeMultipart ();
    outer.addBodyPart (innerPart);
    MimeBodyPart html = new MimeBodyPart ();
    html.setContent ("<p>x</p>\n<p>y</p>", "text/html");
    outer.addBodyPart (html);
    MimeBodyPart part = new MimeBodyPart ();
    part.setContent (outer);
    SmimeUtils.updateHeaders (part);

    // ISO-8859-1 maps each byte to one char, so CR and LF bytes appear in the string exactly as
    // written.
    String out = new String (SmimeUtils.toBytes (part), StandardCharsets.ISO_8859_1);
    assertTrue (out, out.contains ("a\r\nb\r\nc\r\nd\r\n\r\ne"));
    assertTrue (out, out.contains ("<p>x</p>\r\n<p>y</p>"));
    // Removing each CRLF pair and finding no CR or LF left shows that no bare line end survives
    // anywhere in the output.
    assertFalse (out, out.replace ("\r\n", "").contains ("\r") || out.replace ("\r\n", "").contains ("\n"));
  }
}
