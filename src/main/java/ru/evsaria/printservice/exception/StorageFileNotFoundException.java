/*
 * Unchecked exception built from a message alone, with no wrapped cause.
 */
package ru.evsaria.printservice.exception;

public class StorageFileNotFoundException extends RuntimeException {

    public StorageFileNotFoundException(String message) {
        super(message);
    }
}
