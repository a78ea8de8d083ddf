/*
 * Drives QueueService end to end. pollJobs takes queued jobs from the remote server, loads each
 * file from storage, prints it through CUPS and records a row holding the queue id, CUPS id,
 * printer token and owner. callbackJobs reports finished jobs back to the queue and deletes their
 * rows. Further tests check that the queue and storage clients carry the token they obtain and
 * that storage failures map to their own exceptions. Several tests replace jobs.json, so each test
 * queues its own jobs.
 */
package ru.evsaria.printservice.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static ru.evsaria.printservice.StandIn.PRINTER;
import static ru.evsaria.printservice.StandIn.job;

import java.util.List;
import java.util.Map;

import org.cups4j.CupsClient;
import org.cups4j.JobStateEnum;
import org.cups4j.PrintJobAttributes;
import org.cups4j.WhichJobsEnum;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.web.client.RestClient;

import ru.evsaria.printservice.ContextTest;
import ru.evsaria.printservice.StandIn;
import ru.evsaria.printservice.client.QueueClient;
import ru.evsaria.printservice.client.StorageClientImpl;
import ru.evsaria.printservice.client.api.JobsRequestDto;
import ru.evsaria.printservice.client.api.JobsResponseDto;
import ru.evsaria.printservice.dto.PrintJobRequest;
import ru.evsaria.printservice.dto.PrintOptions;
import ru.evsaria.printservice.exception.StorageFileNotFoundException;
import ru.evsaria.printservice.exception.StorageUnauthorizedException;
import ru.evsaria.printservice.model.entity.JobEntity;
import ru.evsaria.printservice.repository.JobsRepository;

class QueueServiceImplTests extends ContextTest {

    @Autowired
    QueueService queueService;
    @Autowired
    PrintService printService;
    @Autowired
    StorageService storageService;
    @Autowired
    QueueClient queueClient;
    @Autowired
    JobsRepository jobsRepository;
    @Autowired
    CupsClient cupsClient;

    StandIn remote;

    @BeforeEach
    void setUp() throws Exception {
        remote = StandIn.get();
        // Rows left by other tests in the shared context would otherwise be seen by the next poll
        // or callback.
        jobsRepository.deleteAll();
    }

    @Test
    void pollPrintsQueuedJobsOnceAndSkipsMissingFiles() throws Exception {
        remote.store("letter.txt", "Dear Alice");
        remote.queue(job("poll-1", "letter.txt"), job("poll-2", "missing.txt"));

        queueService.pollJobs();

        JobEntity row = jobsRepository.findAll().stream().filter(j -> j.getQueueId().equals("poll-1"))
                .findFirst().orElseThrow();
        assertThat(row.getToken()).isEqualTo(PRINTER);
        assertThat(row.getOwner()).isEqualTo("alice");
        assertThat(printService.getJobs(PRINTER, WhichJobsEnum.ALL))
                .extracting(PrintJobAttributes::getJobID).contains(row.getCupsId());
        // The job whose file is not in storage gets no row, and the poll still prints the other
        // job.
        assertThat(jobsRepository.existsByQueueId("poll-2")).isFalse();

        // A second poll over the same queue must print nothing new and add no row, since poll-1
        // already has a row and poll-2 still has no file.
        int printed = printService.getJobs(PRINTER, WhichJobsEnum.ALL).size();
        queueService.pollJobs();
        assertThat(printService.getJobs(PRINTER, WhichJobsEnum.ALL)).hasSize(printed);
        assertThat(jobsRepository.findAll()).hasSize(1);
    }

    @Test
    void callbackReportsAndDeletesCompletedAndCanceledJobs() throws Exception {
        // The files of these jobs are never stored; only their queue ids and statuses matter,
        // because the CUPS jobs are printed directly below.
        remote.queue(job("done", "a.txt"), job("held", "b.txt"), job("canceled", "d.txt"), job("lost", "c.txt"));
        int done = print(Map.of());
        // The job-hold-until indefinite attribute keeps the job held in CUPS, so it stays
        // unfinished.
        int held = print(Map.of("job-attributes", "job-hold-until:keyword:indefinite"));
        int canceled = print(Map.of("job-attributes", "job-hold-until:keyword:indefinite"));
        // Cancelling the second held job gives it the canceled state without it ever printing.
        cupsClient.cancelJob(cupsClient.getPrinter(PRINTER), canceled);
        // Waits up to 100 × 100 ms for the unheld job to complete before any row is saved.
        for (int i = 0; printService.getJobStatus(PRINTER, done) != JobStateEnum.COMPLETED && i < 100; i++) {
            Thread.sleep(100);
        }
        save("done", done);
        save("held", held);
        save("canceled", canceled);
        // Uses a CUPS id taken to be unknown to the server, for a row whose job cannot be found.
        save("lost", 999_999);

        queueService.callbackJobs();

        // The completed job is reported as completed and the canceled one as failed; the held job
        // and the one CUPS does not know get no status and keep their rows.
        assertThat(remote.status("done")).isEqualTo("completed");
        assertThat(remote.status("held")).isNull();
        assertThat(remote.status("canceled")).isEqualTo("failed");
        assertThat(remote.status("lost")).isNull();
        assertThat(jobsRepository.findAll()).extracting(JobEntity::getQueueId)
                .containsExactlyInAnyOrder("held", "lost");
    }

    @Test
    void queueAndStorageCallsCarryTheIssuedToken() throws Exception {
        remote.store("token.txt", "x");
        remote.queue(job("token", "token.txt"));

        assertThat(queueClient.getJobs(new JobsRequestDto(List.of(PRINTER))))
                .extracting(JobsResponseDto::id).containsExactly("token");
        assertThat(storageService.loadFile("docs", "token.txt", "alice").getContentAsByteArray())
                .isEqualTo("x".getBytes());
    }

    @Test
    void storageErrorsHaveTheirOwnExceptions() {
        assertThatThrownBy(() -> storageService.loadFile("docs", "token.txt", "bob"))
                .isInstanceOf(StorageFileNotFoundException.class);
        // A client built on a bare RestClient sends no token, so storage rejects the request.
        var withoutToken = new StorageClientImpl(RestClient.create(remote.url()));
        assertThatThrownBy(() -> withoutToken.getFile("docs", "token.txt", "alice"))
                .isInstanceOf(StorageUnauthorizedException.class);
    }

    private int print(Map<String, String> attributes) {
        return printService.printFile(PrintJobRequest.builder()
                .file(new ByteArrayResource("page".getBytes()))
                .printerName(PRINTER)
                .options(PrintOptions.builder().copies(1).options(attributes).build())
                .build());
    }

    private void save(String queueId, int cupsId) {
        // Rows carry only the queue id, the CUPS id and the printer token; the owner stays unset.
        jobsRepository.save(JobEntity.builder().queueId(queueId).cupsId(cupsId).token(PRINTER).build());
    }
}
