/*
 * Unchecked exception holding only a message, with no cause constructor.
 */
package ru.evsaria.printservice.exception;

public class StorageUnauthorizedException extends RuntimeException {

    public StorageUnauthorizedException(String message) {
        super(message);
    }
}
