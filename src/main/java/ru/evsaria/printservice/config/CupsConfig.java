/*
 * Builds the single CupsClient bean from the CUPS host, port and user in SupPrintProperties; if
 * the client cannot be created, context startup fails.
 */
package ru.evsaria.printservice.config;

import org.cups4j.CupsClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CupsConfig {

    @Bean
    public CupsClient cupsClient(SupPrintProperties properties) throws Exception {
        SupPrintProperties.Cups cups = properties.getCups();
        return new CupsClient(cups.getHost(), cups.getPort(), cups.getUser());
    }
}
