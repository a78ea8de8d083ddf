/*
 * Storage service that passes every load straight to StorageClient. It hands on the directory,
 * file name and user unchanged and returns the client's Resource as is.
 */
package ru.evsaria.printservice.service;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

import ru.evsaria.printservice.client.StorageClient;

@Service
@RequiredArgsConstructor
public class StorageServiceImpl implements StorageService {

    private final StorageClient storageClient;

    @Override
    public Resource loadFile(String path, String fileName, String userName) {
        return storageClient.getFile(path, fileName, userName);
    }
}
