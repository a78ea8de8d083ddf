/*
 * Contract for fetching a file as a Resource by directory, file name and user.
 */
package ru.evsaria.printservice.service;

import org.springframework.core.io.Resource;

public interface StorageService {

    Resource loadFile(String path, String fileName, String userName);
}
