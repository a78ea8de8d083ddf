/*
 * Talks to the queue service through the queueRestClient bean, whose base URL and bearer-token
 * interceptor come from RestClientConfig. getJobs posts a printer list and reads back a JSON array
 * of jobs, and sendCallback posts completed and failed lists and ignores any reply body.
 */
package ru.evsaria.printservice.client;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

import ru.evsaria.printservice.client.api.JobsCallbackDto;
import ru.evsaria.printservice.client.api.JobsRequestDto;
import ru.evsaria.printservice.client.api.JobsResponseDto;

@Service
public class QueueClientImpl implements QueueClient {

    private final RestClient restClient;

    public QueueClientImpl(@Qualifier("queueRestClient") RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public JobsResponseDto[] getJobs(JobsRequestDto request) {
        // retrieve() keeps RestClient's default status handling, so a 4xx or 5xx reply throws a
        // RestClientResponseException subtype instead of returning.
        return restClient.post()
                .uri("/api/queue/printers/jobs")
                .body(request)
                .retrieve()
                .body(JobsResponseDto[].class);
    }

    @Override
    public void sendCallback(JobsCallbackDto callback) {
        // toBodilessEntity is the call that runs the exchange and discards any body; retrieve()
        // alone sends nothing.
        restClient.post()
                .uri("/api/queue/printers/callback")
                .body(callback)
                .retrieve()
                .toBodilessEntity();
    }
}
