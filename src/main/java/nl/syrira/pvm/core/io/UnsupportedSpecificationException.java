package nl.syrira.pvm.core.io;

/**
 * Exception that is thrown when an unsupported file is detected given a spec
 */
public class UnsupportedSpecificationException extends Exception {

    /**
     * Automatically generated id.
     */
    private static final long serialVersionUID = -3434048695894399082L;

    /**
     * Constructs a new <tt>UnsupportedSpecificationException</tt> with the
     * given message.
     *
     * @param message
     *            The message.
     */
    public UnsupportedSpecificationException(String message) {
        // The message is what getMessage returns. InputContainerFactoryImpl puts the rejected
        // filename in it.
        super(message);
    }

}
