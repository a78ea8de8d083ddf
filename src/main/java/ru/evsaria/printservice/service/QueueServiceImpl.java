/*
 * Bridges a remote job queue and the printers. On each tick, pollJobs fetches jobs for the
 * printers PrintService lists, loads each file from storage, prints it and stores a JobEntity.
 * callbackJobs then reads the state of every stored job, reports finished ones back to the queue
 * and deletes their rows. The jobs table is the only state the two share, so a job is reported
 * only after pollJobs has saved it. Both methods run at the same fixed rate, taken from
 * sup.print.polling.interval in milliseconds.
 */
package ru.evsaria.printservice.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.cups4j.JobStateEnum;
import org.springframework.core.io.Resource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.evsaria.printservice.client.QueueClient;
import ru.evsaria.printservice.client.api.JobsCallbackDto;
import ru.evsaria.printservice.client.api.JobsRequestDto;
import ru.evsaria.printservice.client.api.JobsResponseDto;
import ru.evsaria.printservice.dto.PrintJobRequest;
import ru.evsaria.printservice.dto.PrintOptions;
import ru.evsaria.printservice.exception.PrintServiceException;
import ru.evsaria.printservice.model.entity.JobEntity;
import ru.evsaria.printservice.repository.JobsRepository;

@Slf4j
@Service
@RequiredArgsConstructor
public class QueueServiceImpl implements QueueService {

    private final QueueClient queueClient;
    private final StorageService storageService;
    private final PrintService printService;
    private final JobsRepository jobsRepository;

    @Override
    @Scheduled(fixedRateString = "${sup.print.polling.interval}", timeUnit = TimeUnit.MILLISECONDS)
    public void pollJobs() throws PrintServiceException {
        log.info("Polling jobs from queue...");
        JobsRequestDto requestDto = new JobsRequestDto(printService.getPrinters());
        JobsResponseDto[] jobs = queueClient.getJobs(requestDto);

        // Jobs already stored are skipped, so a job that is still printing is not sent again on
        // the next poll. A failure on one job is logged and the loop moves on; that job can be
        // picked up again if the queue still returns it.
        for (JobsResponseDto job : jobs) {
            if (!jobsRepository.existsByQueueId(job.id())) {
                try {

                    Resource file = storageService.loadFile(job.parentDirectory(), job.filename(), job.owner());
                    processAndSaveJob(job, file);
                    log.info("Job {} sent to printer {}", job.id(), job.printerToken());
                } catch (Exception e) {
                    log.warn("Failed to process job {}", job.id(), e);
                }
            }
        }
    }

    @Override
    @Scheduled(fixedRateString = "${sup.print.polling.interval}", timeUnit = TimeUnit.MILLISECONDS)
    public void callbackJobs() {
        log.info("Start callback processing");

        List<JobEntity> jobs = jobsRepository.findAll();

        // Each job's state is fetched once. Jobs that CUPS reports as COMPLETED are sent as
        // completed, ABORTED or CANCELED ones as failed; the rest wait for a later run.
        List<String> completed = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (JobEntity job : jobs) {
            JobStateEnum state = getJobState(job);
            if (state == JobStateEnum.COMPLETED) {
                completed.add(job.getQueueId());
            } else if (state == JobStateEnum.ABORTED || state == JobStateEnum.CANCELED) {
                failed.add(job.getQueueId());
            }
        }

        // No callback is sent when no job has reached a final state.
        if (completed.isEmpty() && failed.isEmpty()) {
            return;
        }

        JobsCallbackDto callbackDto = JobsCallbackDto.builder()
                .completed(completed)
                .failed(failed)
                .build();

        // Rows are deleted only after sendCallback returns. If it throws, the rows stay and the
        // same jobs are reported again on the next run.
        queueClient.sendCallback(callbackDto);

        completed.forEach(jobsRepository::deleteByQueueId);
        failed.forEach(jobsRepository::deleteByQueueId);
        log.info("Callback sent for {} jobs", completed.size() + failed.size());
    }

    /**
     * Returns null when the status lookup throws. Null matches neither branch in callbackJobs, so
     * that job simply waits for the next run.
     */
    private JobStateEnum getJobState(JobEntity job) {
        try {
            return printService.getJobStatus(job.getToken(), job.getCupsId());
        } catch (Exception e) {
            log.warn("Failed to get status for job {}, skipping", job.getQueueId(), e);
            return null;
        }
    }

    /**
     * A null duplex value becomes false through Boolean.TRUE.equals; copies and pages are passed
     * through as received.
     */
    private PrintOptions buildPrintOptions(JobsResponseDto job) {
        return PrintOptions.builder()
                .copies(job.copies())
                .duplex(Boolean.TRUE.equals(job.duplex()))
                .pages(job.pages())
                .build();
    }

    /**
     * The queue job's printer token is used as the printer name. The returned int is the id that
     * callbackJobs later passes to getJobStatus.
     */
    private int sendToPrinter(JobsResponseDto job, Resource file) throws PrintServiceException {
        PrintJobRequest request = PrintJobRequest.builder()
                .file(file)
                .printerName(job.printerToken())
                .options(buildPrintOptions(job))
                .build();
        return printService.printFile(request);
    }

    /**
     * The row is saved only after printing returns an id, so a print failure leaves no row behind.
     */
    private void processAndSaveJob(JobsResponseDto job, Resource file) throws PrintServiceException {
        int cupsId = sendToPrinter(job, file);
        jobsRepository.save(JobEntity.builder()
                .queueId(job.id())
                .cupsId(cupsId)
                .filename(job.filename())
                .parentDirectory(job.parentDirectory())
                .owner(job.owner())
                .token(job.printerToken())
                .build());
    }
}
