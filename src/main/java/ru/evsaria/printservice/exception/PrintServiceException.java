/*
 * Unchecked exception that carries a message together with the underlying cause it wraps.
 */
package ru.evsaria.printservice.exception;

public class PrintServiceException extends RuntimeException {

    public PrintServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
