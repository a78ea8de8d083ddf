package ru.evsaria.printservice;

import static org.assertj.core.api.Assertions.assertThat;
import static ru.evsaria.printservice.StandIn.job;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class PrintServiceApplicationTests {

    @Test
    void startedServicePrintsAndReportsQueuedJobsOnSchedule() throws Exception {
        StandIn remote = StandIn.get();
        remote.store("start.txt", "Hello");
        remote.queue(job("start", "start.txt"));

        try (ConfigurableApplicationContext ignored = SpringApplication.run(PrintServiceApplication.class,
                "--spring.datasource.url=jdbc:h2:mem:start", "--sup.print.polling.interval=500",
                "--sup.print.queue-url=" + remote.url(), "--sup.print.storage-url=" + remote.url(),
                "--sup.print.client.url=" + remote.url(), "--sup.print.client.id=test-client",
                "--sup.print.client.secret=test-secret")) {
            for (int i = 0; remote.status("start") == null && i < 100; i++) {
                Thread.sleep(200);
            }
        }
        assertThat(remote.status("start")).isEqualTo("completed");
    }
}
