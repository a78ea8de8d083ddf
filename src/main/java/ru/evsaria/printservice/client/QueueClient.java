/*
 * Contract for polling the queue service for jobs by printer list and posting back which jobs
 * completed or failed.
 */
package ru.evsaria.printservice.client;

import ru.evsaria.printservice.client.api.JobsCallbackDto;
import ru.evsaria.printservice.client.api.JobsRequestDto;
import ru.evsaria.printservice.client.api.JobsResponseDto;

public interface QueueClient {

    /**
     * Sends the printer list and returns the jobs the queue service replies with.
     */
    JobsResponseDto[] getJobs(JobsRequestDto request);

    void sendCallback(JobsCallbackDto callback);
}
