/*
 * Contract for downloading a file from storage on a user's behalf.
 */
package ru.evsaria.printservice.client;

import org.springframework.core.io.Resource;

public interface StorageClient {

    Resource getFile(String parentDirectory, String filename, String userName);
}
