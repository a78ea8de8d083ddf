/*
 * Contract for fetching new print jobs from a queue and reporting their outcomes back.
 */
package ru.evsaria.printservice.service;

import ru.evsaria.printservice.exception.PrintServiceException;

public interface QueueService {

    void pollJobs() throws PrintServiceException;

    void callbackJobs();
}
