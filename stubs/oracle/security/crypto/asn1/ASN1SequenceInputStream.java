// Part of the small working replacement, in stubs/, for the packages this library calls and does not hold.
package oracle.security.crypto.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * Reads a SEQUENCE element by element. The constructor reads the header from the stream; reading
 * from this stream then gives the content octets, so the elements are read from it in turn.
 */
public class ASN1SequenceInputStream extends InputStream {

  private final InputStream in;
  private int remaining;
  /** The next octet once it has been looked at (the tag of the next element), or -1. */
  private int next = -1;

  public ASN1SequenceInputStream (InputStream is) throws IOException {
    this (is, 0x30);
  } // ASN1SequenceInputStream

  ASN1SequenceInputStream (InputStream is, int tag) throws IOException {
    int t = ASN1Utils.read (is);
    if (t != tag)
      throw new IOException ("Expected ASN.1 tag " + tag + ", found " + t);
    remaining = ASN1Utils.readLength (is);
    if (remaining < 0) {
      // an indefinite length: the elements are read ahead, up to the end-of-contents octets
      byte[] contents = ASN1Utils.readToEnd (is);
      is = new UnsyncByteArrayInputStream (contents);
      remaining = contents.length;
    } // if
    in = is;
  } // ASN1SequenceInputStream

  public int read () throws IOException {
    int b = next;
    if (b >= 0)
      next = -1;
    else if (remaining > 0) {
      b = ASN1Utils.read (in);
      remaining--;
    } // else
    return b;
  } // read

  public int available () {
    return remaining + (next >= 0 ? 1 : 0);
  } // available

  public boolean hasMoreData () {
    return available () > 0;
  } // hasMoreData

  /** @return the tag number of the next element, its class and form bits dropped. */
  public int getCurrentTag () throws IOException {
    return peek () & 0x1f;
  } // getCurrentTag

  /** Has the next element read as if it had the universal tag given, as implicit tags need. */
  public void setCurrentTag (int tag) throws IOException {
    next = (peek () & 0x20) | tag;
  } // setCurrentTag

  private int peek () throws IOException {
    if (next < 0 && (next = read ()) < 0)
      throw new EOFException ("No more ASN.1 elements");
    return next;
  } // peek

  /** Checks that the element is used up; the parent stream is then just after it. */
  public void terminate () throws IOException {
    if (hasMoreData ())
      throw new IOException ("Unexpected data at the end of an ASN.1 element");
  } // terminate
} // ASN1SequenceInputStream
