package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.util.Utils;

/** Class for MLData.<br>See MLExpansionHistory 
 */
public class MLData implements ASN1Object{
  
  private IssuerAndSerialNo iasn; 
  private byte[] ski;
  private ASN1Date expansionTime;
  private MLReceiptPolicy policy;

  //contructor:
  /** IASN is present */
  public MLData(X509Certificate cert, Date time) 
    throws CertificateEncodingException, IOException {
    iasn = new IssuerAndSerialNo(new X509(cert.getEncoded())); 
    ski = null;
    expansionTime = new ASN1Date(time,true);
    // The encoding is cached in contents and built lazily by toASN1Sequence; it starts empty so
    // the first output or length builds it.
    this.contents = null;    
  }

  /** SPKI is present: 64-bit if isSKI64 is true, otherwise 160-bit */
  public MLData(X509Certificate cert, Date time, boolean isSKI64) 
    throws NoSuchAlgorithmException {
    iasn = null; 
    if (isSKI64) {
      ski = oracle.security.crypto.cms.CMSUtils.generateSPKI64(cert);
    }
    else {
      ski =  oracle.security.crypto.cms.CMSUtils.generateSPKI160(cert);
    }
    expansionTime = new ASN1Date(time,true);
    this.contents = null;  
  }
  
  /** IASN is present */
  public MLData(X509Certificate cert, Date time, MLReceiptPolicy policy) 
    throws CertificateEncodingException, IOException {
    iasn = new IssuerAndSerialNo(new X509(cert.getEncoded())); 
    ski = null;
    expansionTime = new ASN1Date(time,true);
    this.policy = policy;
    this.contents = null;    
  }

  /** SPKI is present: 64-bit if isSKI64 is true, otherwise 160-bit */
  public MLData(X509Certificate cert, Date time, boolean isSKI64, MLReceiptPolicy policy) 
    throws NoSuchAlgorithmException { 
    iasn = null; 
    if (isSKI64) {
      ski =  oracle.security.crypto.cms.CMSUtils.generateSPKI64(cert);
    }
    else {
      ski =  oracle.security.crypto.cms.CMSUtils.generateSPKI160(cert);     }
    expansionTime = new ASN1Date(time,true);
    this.policy = policy;
    this.contents = null;  
  }

  public MLData(InputStream is) throws IOException { 
    input(is);
    this.contents = null;
  }

  /**
   * Equality compares DER encodings, so two objects built differently but encoding the same bytes
   * are equal.
   */
  public boolean equals(Object o){  
    if(!(o instanceof MLData)){ return false; }
    else { return Utils.areEqual(Utils.toBytes(this),Utils.toBytes((MLData)o)); }
  }
  
  
  /**
   * Hashes the encoded bytes decoded with the default charset; this stays consistent with equals
   * because equal encodings give equal strings.
   */
  public int hashCode(){  return (new String(Utils.toBytes(this))).hashCode(); }

  //Accessors:
  /** Returns IssuerAndSerialNo if present, otherwise returns NULL */
  public IssuerAndSerialNo getIASN(){  return iasn; }
  
  /** Returns the subject key identifier if present, otherwise returns NULL */
  public byte[] getSKI(){  return ski; } 

  public ASN1Date getExpansionTime(){  return expansionTime; }

  /** Returns MLReceiptPolicy if present, otherwise returns NULL */
  public MLReceiptPolicy getMLReceiptPolicy() { return policy; }
  
  //ASN1Object implementation:
  public void input(InputStream is) throws IOException {
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream(is);   
    contents = null;
    policy = null;
    // Tag 16 is SEQUENCE, which selects issuerAndSerialNumber; tag 4 is OCTET STRING, which
    // selects subjectKeyIdentifier. Any other tag fails the whole MLData.
    if(seq.getCurrentTag() == 16) {
      //ASN1Sequence => IASN
      iasn = new IssuerAndSerialNo(seq);
      ski = null;
    }
    else if(seq.getCurrentTag() == 4) {
      //ASN1OCTET_STRING primitive => SubjectKeyIdentifier/SPKI
      iasn = null;
      ski = ASN1OctetString.inputValue(seq);
    }
    else
      throw new IOException("Unknown/Unsupported Entity Identifier Tag: "+
			    seq.getCurrentTag());

    expansionTime = new ASN1Date(seq);

    // mlReceiptPolicy is OPTIONAL and last, so any data left after expansionTime is read as the
    // policy; otherwise policy stays null.
    if(seq.hasMoreData()) policy = new MLReceiptPolicy(seq);

    // Ends the outer SEQUENCE so the caller's stream is positioned after this MLData.
    seq.terminate();
  }

  private ASN1Sequence contents;
  private ASN1Sequence toASN1Sequence(){
    // The cached sequence is never cleared here; only input() replaces the fields and clears it.
    if(contents==null){
      ASN1Sequence seq = new ASN1Sequence();
      // Exactly one EntityIdentifier choice is written: ski wins when set, otherwise iasn is
      // written.
      if(ski==null )seq.addElement(iasn);
      else seq.addElement(new ASN1OctetString(ski));
      seq.addElement(expansionTime);
      if(policy!=null)seq.addElement(policy);
      contents = seq;
    }
    return contents;
  }
  
  public void output(OutputStream os) throws IOException {
    toASN1Sequence().output(os);
  }

  public int length(){  return toASN1Sequence().length(); }
  
  /** Make human readable string */
  public String toString() {
    StringBuffer sb = new StringBuffer("Entity Identifier: ");   
    // When iasn is null, ski is printed as hex.
    if(iasn != null) sb.append("IASN - "+iasn.toString());
    else sb.append("SPKI - "+Utils.toHexString(ski));
    sb.append("\nExpansion Time: "+expansionTime.getValue());
    sb.append("\nMLReceiptPolicy: "+policy);
    return sb.toString();
  }
} /* end class MLData */
