package oracle.security.crypto.smime.ess;

/**
 * <p>ESSException indicates that an <i>Enhanced Security Services</i> error
 * has occurred.
 */
public class ESSException extends Exception
{

    /**
     * Constructs an ESSException that contains no 
     * exception <code>String</code> message.
     */
    public ESSException()
    {
        // With no message, getMessage() returns null.
        super();
    }

    /**
     *  Constructs an ESSException that contains
     *  a message <code>String</code>
     *
     * @param s A <code>String</code> message. 
     */
    public ESSException(String s)
    {
        // The message is kept by Exception and returned by getMessage().
        super(s);
    }

}
