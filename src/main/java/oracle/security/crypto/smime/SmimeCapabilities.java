package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;

/** Container class for S/MIME capabilities. */
public class SmimeCapabilities
  implements ASN1Object {

  /**
   * A null parameters field means only the OID is encoded for this capability; it is not encoded
   * as an ASN.1 NULL.
   */
  private static class Capability {
    ASN1ObjectID capabilityID;
    ASN1Object parameters;

    Capability (ASN1ObjectID capabilityID, ASN1Object parameters) {
      this.capabilityID = capabilityID;
      this.parameters = parameters;
    } // Capability

    Capability (ASN1ObjectID capabilityID) {
      this (capabilityID, null);
    } // Capability
  } // Capability

  private Vector capabilities = new Vector ();
  /**
   * Cached encoding, where null means stale. Every change to capabilities must call update(), or
   * output and length would use the old sequence.
   */
  private ASN1Sequence contents;

  /** Do-nothing constructor. */
  public SmimeCapabilities () {
  } // SmimeCapabilities

  /** Add a capability with a simple ID. */
  public void addCapability (ASN1ObjectID capabilityID) {
    capabilities.addElement (new Capability (capabilityID));
    update ();
  } // addCapability

  /** Add a capability with an ID and additional parameters. */
  public void addCapability (ASN1ObjectID capabilityID, ASN1Object parameters) {
    capabilities.addElement (new Capability (capabilityID, parameters));
    update ();
  } // addCapability

  /** Add a capability without additional parameters. */
  public void addCapability (AlgorithmIdentifier algID) {
    capabilities.addElement (new Capability (algID.getOID ()));
    update ();
  } // addCapability

  /** Add a capability with additional integer parameter. */
  public void addCapability (AlgorithmIdentifier algID, int parameter) {
    // The integer becomes the second element of this capability's sequence. For example, 128 is
    // written as an INTEGER right after the OID.
    capabilities.addElement (new Capability (algID.getOID (), new ASN1Integer (parameter)));
    update ();
  } // addCapability

  /** Reads capabilities from an ASN.1 sequence and adds them. */
  public void input (InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream (is);
    // Parsed capabilities are appended to any already held. Duplicates are kept, and insertion
    // order is preserved.
    while (seq.hasMoreData ()) {
      ASN1SequenceInputStream seq1 = new ASN1SequenceInputStream (seq);
      ASN1ObjectID objID = new ASN1ObjectID (seq1);
      ASN1Object obj = null;
      // An inner sequence holding only an OID gets no parameters; at most one object after the OID
      // is read.
      if (seq1.hasMoreData ())
        obj = ASN1Utils.inputASN1Object (seq1);
      seq1.terminate ();
      if (obj == null) {
        capabilities.addElement (new Capability (objID));
      } else {
        capabilities.addElement (new Capability (objID, obj));
      } // else
    } // while

    seq.terminate ();
    update ();
  } // input

  // overrides ASN1Object
  public void output (OutputStream os) throws IOException {
    toASN1Sequence ().output (os);
  } // output

  // overrides ASN1Object
  public int length () {
    return toASN1Sequence ().length ();
  } // length

  private void update () {
    // Clears the cache so the next output or length call rebuilds it.
    contents = null;
  } // update

  private ASN1Sequence toASN1Sequence ()  {
    // Built lazily and reused, so calling length() then output() on an unchanged object encodes it
    // only once.
    if (contents == null) {
      ASN1Sequence s = new ASN1Sequence ();
      int size = capabilities.size ();
      for (int i = 0; i < size; i ++) {
        Capability c = (Capability)capabilities.elementAt (i);
        ASN1Sequence cseq = new ASN1Sequence ();
        cseq.addElement (c.capabilityID);
        if (c.parameters != null)
          cseq.addElement (c.parameters);
        s.addElement (cseq);
      } // for

      contents = s;
    } // if

    return contents;
  } // toASN1Sequence
} // SmimeCapabilities
