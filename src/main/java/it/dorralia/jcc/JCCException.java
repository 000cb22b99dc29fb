/*
 * Checked exception that reports coverage-run failures, built either from a message or by wrapping
 * another exception.
 */
package it.dorralia.jcc;

public class JCCException extends Exception {

    private static final long serialVersionUID = 1L;

    public JCCException(String message) {
        super(message);
    }

    public JCCException(Exception e) {
        super(e);
    }

}
