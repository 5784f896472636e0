/*
 * Models the ML receipt policy choice (none, insteadOf or inAdditionTo) with its list of
 * GeneralNames, and converts it to and from DER. Decoding reads the context tag byte, pushes back
 * the matching universal tag and parses the body as a plain NULL or SEQUENCE; encoding wraps the
 * names in a constructed [1] or [2], or writes a primitive [0] NULL. The encoded form is cached in
 * contents, which the constructors, add and remove methods and input clear, and equals and
 * hashCode work on that encoding.
 */
package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.util.Utils;

/** Class for MLReceiptPolicy.<br>See MLExpansionHistory 
 */
public class MLReceiptPolicy implements ASN1Object{
  
  /**
   * Selects the CHOICE branch and so decides whether generalNames is encoded at all.
   */
  private PolicyType policyType;
  /**
   * Stays null when no names were given; for NONE it is not encoded and getReceiptNames hides it.
   */
  private Vector generalNames;

  //contructor:
  /** WARNING: If policyType is either inAdditionTo or inInsteadOf then GeneralNames MUST be present
   */ 
  public MLReceiptPolicy(PolicyType policyType){ 
    this.policyType = policyType;
    this.generalNames = null; 
    this.contents = null;  
  }

  /* A single GeneralNames object */
  public MLReceiptPolicy(PolicyType policyType, GeneralNames generalNames){
    this.policyType = policyType;
    // A null GeneralNames leaves the list null, so output of INSTEAD_OF or IN_ADDITION_TO then
    // throws.
    if(generalNames != null){ this.generalNames = new Vector(); this.generalNames.addElement(generalNames); }	
    this.contents = null;    
  }


  public MLReceiptPolicy(PolicyType policyType, Vector generalNames){
    this.policyType = policyType;
    // Null or empty input leaves the list null; otherwise element references are copied into a new
    // Vector, each cast to GeneralNames.
    if(generalNames != null && generalNames.size()>0){
      this.generalNames = new Vector();
      int j = generalNames.size();
      for(int i=0; i < j; i++){ this.generalNames.addElement((GeneralNames)generalNames.elementAt(i)); } 
    }
    this.contents = null;    
  }

  public MLReceiptPolicy(InputStream is) throws IOException { 
    input(is);
    this.contents = null;
  }

  public boolean equals(Object o){  
    if(!(o instanceof MLReceiptPolicy)){ return false; }
    else { return Utils.areEqual(Utils.toBytes(this),Utils.toBytes((MLReceiptPolicy)o)); }
  }
  
  
  public int hashCode(){  return (new String(Utils.toBytes(this))).hashCode(); }

  /** Add more GeneralNames objects */
  public void addReceiptPolicyValues(GeneralNames generalNames){
    // The list is created on first add, so names can be attached after construction with a type
    // only.
    if(this.generalNames == null) this.generalNames = new Vector();
    this.generalNames.addElement(generalNames);
    this.contents = null;    
  }

  /** Add multiple GeneralNames objects */
  public void addReceiptPolicyValues(Vector generalNames){
    if(this.generalNames == null) this.generalNames = new Vector();
    int j = generalNames.size();
    // Unlike the Vector constructor, elements are added here without a GeneralNames cast.
    for(int i=0; i < j; i++){ this.generalNames.addElement(generalNames.elementAt(i));}
    this.contents = null;    
  }


  /** Remove one of multiple GeneralNames objects */
  public boolean removeReceiptPolicyValues(GeneralNames generalNames){
    if(generalNames==null){ return false; }
    this.contents = null;    
    // Removes the first element equal to generalNames and reports whether one was found; the cache
    // is cleared even when nothing is removed.
    return this.generalNames.removeElement(generalNames);
  }

  /** Remove one or more GeneralNames objects */
  public boolean removeReceiptPolicyValues(Vector generalNames){
    if(generalNames==null){ return false; }
    this.contents = null;    
    boolean res = false;
    if(generalNames.size()>0){
      int j = generalNames.size();
      for(int i=0; i < j; i++){
	// res becomes true once any element is removed, and later elements are still removed. Example:
	// removing [a, b] where only b is present returns true.
	if(!res){ res = this.generalNames.removeElement(generalNames.elementAt(i)); }
	else{ this.generalNames.removeElement(generalNames.elementAt(i)); }
      } 
    }
    return res;
  }

  /* Accessors */

  /** Returns policy or NULL */
  public PolicyType getMLReceiptPolicyType(){ return policyType; }


  /** Returns a vector of GeneralNames objects or NULL */
  public Vector getReceiptNames(){
    // For NONE this returns null even when names were stored.
    if(policyType.equals(PolicyType.NONE)) return null;
    else return generalNames; 
  }
  
  public Enumeration receiptNames(){
    // Compares policyType with NONE by reference, while getReceiptNames uses equals, which
    // compares the type number.
    if(generalNames==null || policyType==PolicyType.NONE){ return null; }
    else{ return generalNames.elements(); }    
  } 
   
  
  //ASN1Object implementation:
  public void input(InputStream is) throws IOException {   
    //because of the tagged object, we cant just let it recurse;
    //the implicit tag is replaced by the universal tag of the underlying type
    PushbackInputStream body_pbin = new PushbackInputStream(is);      

    int ch = body_pbin.read();    
    // 0x80 is context tag [0] primitive; it is pushed back as 0x05, the universal NULL tag, so
    // ASN1Null can read the rest of the element.
    if(ch == 128 ) {// none
      body_pbin.unread(5);
      policyType = PolicyType.NONE;
      generalNames = null;
      new ASN1Null(body_pbin);
    } 
    else  if(ch == 161 ) {// instead of 
      // 0xA1 is context tag [1] constructed; pushing back 0x30, the universal SEQUENCE tag, lets
      // ASN1SequenceInputStream read the body, each of whose elements is a GeneralNames.
      body_pbin.unread(48);
      policyType = PolicyType.INSTEAD_OF;
      ASN1SequenceInputStream gns = new ASN1SequenceInputStream(body_pbin);
      // An empty name list is rejected.
      if(!gns.hasMoreData()) throw new IOException("unexpected end of stream which reading MLReceiptPolicy");
      generalNames = new Vector();
      while(gns.hasMoreData()) generalNames.addElement(new GeneralNames(gns));
      gns.terminate();
    } 
    else  if(ch == 162 ) {// in addition to 
      // Same as the [1] branch, for context tag [2] constructed (0xA2).
      body_pbin.unread(48);
      policyType = PolicyType.IN_ADDITION_TO;
      ASN1SequenceInputStream gns = new ASN1SequenceInputStream(body_pbin);
      if(!gns.hasMoreData()) throw new IOException("unexpected end of stream which reading MLReceiptPolicy");
      generalNames = new Vector();
      while(gns.hasMoreData()) generalNames.addElement(new GeneralNames(gns));
      gns.terminate();	
    }
    else throw new IOException("Unrecognized MLReceiptPolicyType: "+(ch&0x1f));

    this.contents = null; 
   }

  private ASN1Object contents;
  private ASN1Object toASN1(){
    if(contents==null){ 
      // INSTEAD_OF and IN_ADDITION_TO wrap the whole names Vector in a constructed element tagged
      // [1] or [2]; any other type, NONE included, becomes a primitive [0] holding a NULL.
      if(policyType.equals(PolicyType.INSTEAD_OF)){
	contents = new ASN1GenericConstructed(generalNames, 1);
      }
      else if(policyType.equals(PolicyType.IN_ADDITION_TO)){
	contents = new ASN1GenericConstructed(generalNames, 2);
      }
      else {//NONE
	contents = new ASN1GenericPrimitive(new ASN1Null(), 0);
      }
    }
    return contents;
  }
  
  public void output(OutputStream os) throws IOException {
    // Encoding goes ahead when at least one name is present or the type is neither INSTEAD_OF nor
    // IN_ADDITION_TO; for example INSTEAD_OF with a null list throws, while NONE with a null list
    // writes [0] NULL.
    if( (generalNames != null && generalNames.size()>= 1) || 
	(!policyType.equals(PolicyType.INSTEAD_OF) && !policyType.equals(PolicyType.IN_ADDITION_TO)) ){
      this.toASN1().output(os);
    }
    else{ throw new IOException("MLReceiptPolicy is not NONE: list of GeneralNames MUST be Present"); }
  }

  /**
   * Unlike output, length does not check for missing names.
   */
  public int length(){  return toASN1().length(); }
  
  /** Make human readable string */
  public String toString(){
    StringBuffer sb = new StringBuffer("MLReceiptPolicy: ");
    sb.append("\nType: "+policyType);
    sb.append("GeneralNames: "+(generalNames==null ? "None\n" : generalNames.toString()));
    return sb.toString();
  }

  //Helper class
  /** Receipt Policy Types */ 
  public static class PolicyType{
    /**
     * The choice number: 0 none, 1 insteadOf, 2 inAdditionTo, matching the tags used in toASN1.
     */
    int type;
    PolicyType(int type){ this.type = type; }
    public int getType(){ return type; }
    
    public String toString(){
      // Any number other than 1 or 2 prints as NONE.
      if(type==2) return "ML Receipt Policy: IN_ADDITION_TO";
      if(type==1) return "ML Receipt Policy: INSTEAD_OF";
      else return "ML Receipt Policy: NONE"; 
    }
 
    /**
     * Equality and hash use only the number, so two PolicyType objects with the same number are
     * equal.
     */
    public boolean equals(Object o){  
      if(!(o instanceof PolicyType)){ return false; }
      else{ return type == ((PolicyType)o).getType(); }
    }
    public int hashCode(){ return type; }
    public static final PolicyType NONE = new PolicyType(0);
    public static final PolicyType INSTEAD_OF = new PolicyType(1);
    public static final PolicyType IN_ADDITION_TO = new PolicyType(2);
  }

} /* end class MLReceiptPolicy */
