/*
 * Sets up Spring Security's OAuth2 client for a single client_credentials registration built from
 * SupPrintProperties. The registration repository feeds the in-memory authorized-client service,
 * and both feed the manager that the interceptors in RestClientConfig call for an access token.
 * The manager first asks the service for a stored token. When none exists or it has expired, the
 * client-credentials provider requests a new one from the token endpoint, and the result is saved
 * back.
 */
package ru.evsaria.printservice.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.InMemoryOAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProvider;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProviderBuilder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;

@Configuration
public class OAuth2Config {

    /**
     * Registration id; RestClientConfig resolves every request to it, so both REST clients share
     * one registration and one cached token.
     */
    public static final String PRINT_CLIENT = "print-client";

    private final SupPrintProperties properties;

    public OAuth2Config(SupPrintProperties properties) {
        this.properties = properties;
    }

    /**
     * Регистрация клиента с client_credentials, собранная из настроек.
     */
    @Bean
    public ClientRegistrationRepository clientRegistrationRepository() {
        // The token endpoint is the configured client url with /oauth2/token appended. The id and
        // secret are sent in an HTTP Basic header, and no user takes part in the grant.
        ClientRegistration registration = ClientRegistration.withRegistrationId(PRINT_CLIENT)
                .clientId(properties.getClient().getId())
                .clientSecret(properties.getClient().getSecret())
                .tokenUri(properties.getClient().getUrl() + "/oauth2/token")
                .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_BASIC)
                .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                .build();

        return new InMemoryClientRegistrationRepository(registration);
    }

    @Bean
    public OAuth2AuthorizedClientService authorizedClientService(
            ClientRegistrationRepository clientRegistrationRepository
    ) {
        // Tokens live only in memory, so a restart loses them and the next call fetches a fresh
        // one.
        return new InMemoryOAuth2AuthorizedClientService(clientRegistrationRepository);
    }

    @Bean
    public OAuth2AuthorizedClientManager authorizedClientManager(
            ClientRegistrationRepository clientRegistrationRepository,
            OAuth2AuthorizedClientService authorizedClientService
    ) {
        // This manager type does not need a servlet request, so code running outside web requests
        // can still obtain tokens.
        var manager = new AuthorizedClientServiceOAuth2AuthorizedClientManager(
                clientRegistrationRepository, authorizedClientService);

        // Only the client-credentials provider is registered, so this is the only grant the
        // manager can authorize. The provider also renews a token once it is within the clock
        // skew, 60 seconds by default, of expiry.
        OAuth2AuthorizedClientProvider provider = OAuth2AuthorizedClientProviderBuilder.builder()
                .clientCredentials()
                .build();

        manager.setAuthorizedClientProvider(provider);
        return manager;
    }
}
