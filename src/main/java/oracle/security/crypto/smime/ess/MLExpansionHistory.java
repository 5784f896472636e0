/*
 * Holds the ordered list of MLData entries for the mailing-list expansion history attribute and
 * converts it to and from its DER SEQUENCE OF MLData form. Entries come from a stream, from the
 * single-valued signed attribute of a CMS signer, from one MLData or from a Vector, and can be
 * appended later under the UB_ML_EXPANSION_HISTORY bound. The encoded sequence is built lazily and
 * cached in contents, and the add methods and input clear that cache so the next output, length,
 * equals or hashCode re-encodes.
 */
package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/** Class for MLExpansionHistory.
 */

/********************************************************************
 *                                                                  *
 * Class MLExpansionHistory                                          *
 *                                                                  *
 * MLExpansionHistory ::= SEQUENCE SIZE (1..ub-ml-expansion-history) OF MLData *    
 *                                                                  *
 * MLData ::= SEQUENCE {                                            *  
 *              entityIdentifier     EntityIdentifier,              *
 *              expansionTime        GeneralizedTime,               *  
 *              mlReceiptPolicy      MLReceiptPolicy OPTIONAL }     *
 *                                                                  *
 * EntityIdentifier ::= CHOICE {                                    *
 *              issuerAndSerialNumber         IssuerAndSerialNumber,*
 *              subjectKeyIdentifier          SubjectKeyIdentifier }*
 *                                                                  * 
 * MLReceiptPolicy ::= CHOICE {                                     *
 *              none                  [0] NULL,                     *
 *              insteadOf             [1] GeneralNames,             *
 *              inAdditionTo          [2] GeneralNames }            *
 *                                                                  *
 ********************************************************************/  


public class MLExpansionHistory implements ASN1Object{
  

  /**
   * Live list of MLData elements in encoding order; getMLDatas hands out this same Vector.
   */
  private Vector vect;

  //contructors:
  public MLExpansionHistory(InputStream is) throws IOException {
    // input resets contents and throws when the stream holds no MLData or more than 64, so a
    // history built here has 1 to 64 elements.
    input(is);
    this.contents = null;
  }

  /**
   * Reads the history from the signer's signed attributes: the attribute must exist and hold
   * exactly one value, whose DER bytes are then decoded again through input.
   */
  public MLExpansionHistory(CMSSignerInfo si) throws InvalidInputException{
    //get the authenticated attributes in ASN1Format
    try{
      if(si==null){ throw new InvalidInputException("No SignerInfo Present"); }
      Attribute vals= si.getSignedAttributes().getAttribute(Smime.id_aa_mlExpandHistory);
      if(vals==null){ throw new InvalidInputException("mlExpansionHistory Values is NULL"); }
      else if(vals.getValues().size()!=1){
	throw new InvalidInputException("mlExpansionHistory Must Be Single Valued");     
      }
      else{
	vect = new Vector();
	try{
	  // The single value is cast to ASN1Sequence, encoded to bytes and parsed back, so a value of
	  // another type raises ClassCastException, which is turned into InvalidInputException below.
	  input(new UnsyncByteArrayInputStream(Utils.toBytes((ASN1Sequence)vals.getValues().elementAt(0))));
	}catch(IOException ex){ throw new InvalidInputException(ex.toString()); } 
	
	// Bounds on the decoded element count, 1 to UB_ML_EXPANSION_HISTORY.
	if(vect.size()<1){
	  throw new InvalidInputException("mlExpansionHistory MUST NOT be Empty");
	}
	else if(vect.size()>UB_ML_EXPANSION_HISTORY){
	  throw new InvalidInputException("mlExpansionHistory Mamimum allowed size exceeded");
	}
      }
      this.contents = null;
    }catch(ClassCastException ex){
      // Runtime failures while unpacking the attribute value are reported as InvalidInputException
      // carrying the original exception text.
      throw new InvalidInputException(ex.toString());
    }catch(ArrayIndexOutOfBoundsException ex){
      throw new InvalidInputException(ex.toString());
    }
  }
  

  /**
   * Does not check mlData for null, unlike addMLData(MLData).
   */
  public MLExpansionHistory(MLData mlData){
    vect = new Vector();
    vect.addElement(mlData);
    this.contents = null;    
  }

  /**
   * Copies the references from mlDatas into a fresh Vector, so later changes to the caller's
   * Vector do not affect this history; a non-MLData element throws ClassCastException. Example: a
   * Vector of 65 entries fails the bound check before anything is copied.
   */
  public MLExpansionHistory(Vector mlDatas) throws InvalidInputException{
    if(mlDatas==null || mlDatas.size()<1){ throw new InvalidInputException("Null or Empty MLData elements"); }
    int j = mlDatas.size();
    if(j>UB_ML_EXPANSION_HISTORY){
      throw new InvalidInputException("Maximum number of MLData elements will be exceeded: "+
				      String.valueOf(UB_ML_EXPANSION_HISTORY));
    }
    vect = new Vector();
    for(int i=0; i < j; i++){ vect.addElement((MLData)mlDatas.elementAt(i)); }
    this.contents = null;    
  }

  /**
   * Two histories are equal when their DER encodings match byte for byte, so element order
   * matters; hashCode hashes the same encoding turned into a String with the platform charset.
   */
  public boolean equals(Object o){  
    if(!(o instanceof MLExpansionHistory)){ return false; }
    else { return Utils.areEqual(Utils.toBytes(this),Utils.toBytes((MLExpansionHistory)o)); }
  }
  
  
  public int hashCode(){  return (new String(Utils.toBytes(this))).hashCode(); }

  /** add one MLData value */
  public void addMLData(MLData mlData) throws InvalidInputException{
    // The bound test counts the new element: with 64 entries already present, size()+1 is 65 and
    // the add is refused.
    if(mlData==null){ throw new InvalidInputException("Null MLData Element"); }
    else if(vect.size()+1>UB_ML_EXPANSION_HISTORY){
      throw new InvalidInputException("Maximum number of MLData elements will be exceeded: "+
				      String.valueOf(UB_ML_EXPANSION_HISTORY));
    }
    vect.addElement(mlData);
    this.contents = null;    
  }


  /** add multiple MLData values */
  public void addMLData(Vector mlDatas) throws InvalidInputException{
    // The combined count is checked before adding anything; if an element then fails the MLData
    // cast partway, the elements before it stay added.
    if(mlDatas==null) throw new InvalidInputException("Null MLData Elements");
    else if(vect.size()+mlDatas.size()>UB_ML_EXPANSION_HISTORY){
      throw new InvalidInputException("Maximum number of MLData elements will be exceeded: "+
				      String.valueOf(UB_ML_EXPANSION_HISTORY));
    }
    int j = mlDatas.size();
    for(int i=0; i < j; i++){ vect.addElement((MLData)mlDatas.elementAt(i)); }
    this.contents = null;    
  }
  
  /** Get Vector of MLData elements */
  public Vector getMLDatas(){ return vect; } 

  /** Get Enumeration of MLData elements */
  public Enumeration mldatas(){
    // Returns null, not an empty Enumeration, when there are no elements.
    if(vect==null || vect.size()<1){ return null; }
    else{ return vect.elements(); }
  }

  /** Make human readable string */
  public String toString(){
    return "MLExpansionHistory contains "+vect.size()+ " mailing list data elements";
  }

  //ASN1Object implementation:
  public void input(InputStream is) throws IOException {
    // A new list is built only when the sequence has elements; each MLData parses its own element
    // from the shared sequence stream until no data remains.
    ASN1SequenceInputStream seq = new ASN1SequenceInputStream(is);        
    contents = null;
    if(seq.hasMoreData()){
      //this is MLExpansionHistory sequence contents
      vect = new Vector();
      while(seq.hasMoreData()){ vect.addElement(new MLData(seq)); }
    }
    // terminate finishes the outer sequence before the count checks run.
    seq.terminate();
    if(vect==null || vect.size()<1){
      throw new InvalidInputException("mlExpansionHistory MUST NOT be Empty");
    }
    else if(vect.size()>UB_ML_EXPANSION_HISTORY){
      throw new InvalidInputException("mlExpansionHistory Mamimum allowed size exceeded");
    } 
  }

  public void output(OutputStream os) throws IOException {
    // Refuses to encode an empty history; length() performs no such check.
    if(vect==null || vect.size()<1){
      throw new InvalidInputException("mlExpansionHistory MUST NOT be Empty");
    }
    this.toASN1Sequence().output(os);
  }

  public int length(){ return toASN1Sequence().length(); }
  
  private ASN1Sequence contents;
  private ASN1Sequence toASN1Sequence(){
    // Built once from vect and reused until an add method or input sets contents back to null.
    if(contents==null) contents = new ASN1Sequence(vect);
    return contents;
  }


  /** the maximum number of mlData elements allowed.
   */
  public static final int UB_ML_EXPANSION_HISTORY = 64;


} /* end class MLExpansionHistory */
