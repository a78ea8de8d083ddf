/*
 * Builds the two named RestClient beans that QueueClientImpl and StorageClientImpl inject by
 * qualifier. Each has its own base URL but uses the same authorized-client manager, so every
 * outgoing request carries a bearer token for the print-client registration.
 */
package ru.evsaria.printservice.config;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpRequest;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.web.client.OAuth2ClientHttpRequestInterceptor;
import org.springframework.web.client.RestClient;

@RequiredArgsConstructor
@Configuration
public class RestClientConfig {

    private final SupPrintProperties properties;
    private final OAuth2AuthorizedClientManager authorizedClientManager;

    @Bean("queueRestClient")
    public RestClient queueRestClient() {
        return buildOAuthRestClient(properties.getQueueUrl());
    }

    @Bean("storageRestClient")
    public RestClient storageRestClient() {
        return buildOAuthRestClient(properties.getStorageUrl());
    }

    /**
     * Each client gets its own interceptor, which asks the manager for a token before every
     * request and sets the Authorization Bearer header. Relative URIs such as /api/files/...
     * resolve against baseUrl.
     */
    private RestClient buildOAuthRestClient(String baseUrl) {
        var interceptor = new OAuth2ClientHttpRequestInterceptor(authorizedClientManager);
        // A fixed resolver is needed because these requests carry no registration-id attribute; it
        // maps every request to PRINT_CLIENT.
        interceptor.setClientRegistrationIdResolver((HttpRequest request) -> OAuth2Config.PRINT_CLIENT);

        return RestClient.builder()
                .baseUrl(baseUrl)
                .requestInterceptor(interceptor)
                .build();
    }
}
