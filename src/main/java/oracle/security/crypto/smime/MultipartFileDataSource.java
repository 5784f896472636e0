package oracle.security.crypto.smime;

import java.io.File;

import javax.activation.FileDataSource;

/**
 * This <code>DataSource</code> uses a supplied content type for a multipart datasources.
 */
class MultipartFileDataSource
  extends FileDataSource {

  private final String contentTypeHeader;

  /**
   * Default header for multipart files. Its boundary parameter is fixed, so files read with this
   * default must separate their parts with that boundary.
   */
  private static final String DEFAULT_CONTENT_TYPE_HEADER =
    "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"SMS:FZUGIiu8BpSU1eqjxkVdZeLSFJk=\"";

  /**
   * Creates a new <code>MultipartFileDataSource</code> from a File.
   *
   * @param file the file to use
   */
  public MultipartFileDataSource (File file) {
    this (file, DEFAULT_CONTENT_TYPE_HEADER);
  } // MultipartFileDataSource

  /**
   * Creates a new <code>MultipartFileDataSource</code> from a File.
   *
   * @param file the file to use
   * @param contentTypeHeader value of the content type header, use this if you want to
   * support a specific version of the specification.
   */
  public MultipartFileDataSource (File file, String contentTypeHeader) {
    super (file);
    this.contentTypeHeader = contentTypeHeader;
  } // MultipartFileDataSource

  /**
   * Creates a new <code>MultipartFileDataSource</code> from a file name.
   *
   * @param name name identifying file
   */
  public MultipartFileDataSource(String name) {
    this (name, DEFAULT_CONTENT_TYPE_HEADER);
  } // MultipartFileDataSource

  /**
   * Creates a new <code>MultipartFileDataSource</code> from a file name.
   *
   * @param name name identifying file
   * @param contentTypeHeader value of the content type header, use this if you want to
   * support a specific version of the specification.
   */
  public MultipartFileDataSource(String name, String contentTypeHeader) {
    super (name);
    this.contentTypeHeader = contentTypeHeader;
  } // MultipartFileDataSource
  
  /**
   * Get content type. Override from FileDataSource.
   * This version replaces the content type of multi-part message with that provided.
   */
  public String getContentType() {
    String s = super.getContentType();
    // Only types starting with "multipart" are replaced, and the test is case-sensitive. Every
    // other type is returned as FileDataSource reports it.
    if (s.startsWith ("multipart"))
      return contentTypeHeader;
    else
      return s;
  } // getContentType
} // MultipartFileDataSource
