/*
 * Downloads a file from the storage service through storageRestClient, which adds the bearer
 * token. The user name travels in a header, and 401 and 404 replies are turned into this service's
 * own exceptions.
 */
package ru.evsaria.printservice.client;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

import ru.evsaria.printservice.exception.StorageFileNotFoundException;
import ru.evsaria.printservice.exception.StorageUnauthorizedException;

@Service
public class StorageClientImpl implements StorageClient {

    private final RestClient restClient;

    public StorageClientImpl(@Qualifier("storageRestClient") RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public Resource getFile(String parentDirectory, String filename, String userName) {
        // For parentDirectory "docs" and filename "report.pdf" the URI is
        // /api/files/report.pdf?path=docs, while a null parentDirectory drops the parameter and
        // gives /api/files/report.pdf. The filename fills the template variable, so the builder
        // encodes it.
        return restClient.get()
                .uri(uriBuilder -> uriBuilder.path("/api/files/{fileName}")
                        .queryParamIfPresent("path", Optional.ofNullable(parentDirectory))
                        .build(filename))
                .header("X-User-Name", userName)
                .retrieve()
                .onStatus(status -> status == HttpStatus.UNAUTHORIZED, (request, response) -> {
                    // These handlers are checked before the default one; other 4xx and 5xx codes
                    // still raise RestClient's standard exceptions.
                    throw new StorageUnauthorizedException("Unauthorized access to storage service");
                })
                .onStatus(status -> status == HttpStatus.NOT_FOUND, (request, response) -> {
                    throw new StorageFileNotFoundException("File not found in storage: " + filename);
                })
                .body(Resource.class);
    }
}
