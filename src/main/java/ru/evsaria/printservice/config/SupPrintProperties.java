/*
 * Binds settings under the sup.print prefix into this bean and its nested classes, using relaxed
 * names: sup.print.queue-url fills queueUrl, and sup.print.client.id fills client.id.
 */
package ru.evsaria.printservice.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@AllArgsConstructor
@NoArgsConstructor
@Configuration
@ConfigurationProperties(prefix = "sup.print")
@Data
public class SupPrintProperties {

    private Cups cups;
    /**
     * Base URL for queueRestClient in RestClientConfig.
     */
    private String queueUrl;
    private Polling polling;
    /**
     * Base URL for storageRestClient in RestClientConfig.
     */
    private String storageUrl;
    /**
     * Read by OAuth2Config for the client id, secret and token endpoint base.
     */
    private Client client;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Cups {
        private String host;
        /**
         * Primitive fields such as port and pollInterval become 0 when unset instead of null.
         */
        private int port;
        private long pollInterval;
        private String user;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Polling {
        private long interval;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Client {
        private String id;
        private String secret;
        private String url;
    }
}
