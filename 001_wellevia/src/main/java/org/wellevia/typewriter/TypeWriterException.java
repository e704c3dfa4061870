/*
 * Unchecked exception for this package, with an optional message.
 */
package org.wellevia.typewriter;

public class TypeWriterException extends RuntimeException {

    public TypeWriterException() {}

    public TypeWriterException(String msg) {
        super(msg);
    }

}
