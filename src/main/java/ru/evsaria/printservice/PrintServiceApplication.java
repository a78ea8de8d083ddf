/*
 * Starts the Spring Boot print service; @EnableScheduling lets its scheduled polling and reporting
 * tasks run once the context is up.
 */
package ru.evsaria.printservice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class PrintServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(PrintServiceApplication.class, args);
    }
}
