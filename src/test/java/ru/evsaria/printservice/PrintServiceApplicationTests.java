/*
 * Runs the whole application as a process would, configured only by command-line arguments, and
 * checks that a queued job is printed and reported back without any test calling the scheduled
 * tasks.
 */
package ru.evsaria.printservice;

import static org.assertj.core.api.Assertions.assertThat;
import static ru.evsaria.printservice.StandIn.job;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class PrintServiceApplicationTests {

    @Test
    void startedServicePrintsAndReportsQueuedJobsOnSchedule() throws Exception {
        StandIn remote = StandIn.get();
        remote.store("start.txt", "Hello");
        remote.queue(job("start", "start.txt"));

        Stream<String> settings = remote.properties().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue());
        // The arguments are the remote settings plus a separate in-memory database and a 500 ms
        // polling interval, each prefixed with -- so that Spring reads them as properties.
        String[] args = Stream.concat(settings, Stream.of("spring.datasource.url=jdbc:h2:mem:start",
                "sup.print.polling.interval=500")).map(arg -> "--" + arg).toArray(String[]::new);

        try (ConfigurableApplicationContext ignored = SpringApplication.run(PrintServiceApplication.class, args)) {
            // Waits up to 100 × 200 ms, about 20 s, for any status to appear on the job.
            for (int i = 0; remote.status("start") == null && i < 100; i++) {
                Thread.sleep(200);
            }
        }
        assertThat(remote.status("start")).isEqualTo("completed");
    }
}
