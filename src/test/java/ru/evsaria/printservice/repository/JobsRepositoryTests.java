/*
 * Checks each derived query and delete of JobsRepository against the in-memory jobs table.
 */
package ru.evsaria.printservice.repository;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ru.evsaria.printservice.ContextTest;
import ru.evsaria.printservice.model.entity.JobEntity;

class JobsRepositoryTests extends ContextTest {

    @Autowired
    JobsRepository jobsRepository;

    @Test
    void derivedQueriesAndDeletesWorkOnTheJobsTable() {
        // The table is shared by every test in the cached context, so it is emptied first.
        jobsRepository.deleteAll();
        jobsRepository.save(JobEntity.builder().queueId("q1").cupsId(1).token("a").build());
        jobsRepository.save(JobEntity.builder().queueId("q2").cupsId(2).token("a").build());

        assertThat(jobsRepository.existsByQueueId("q1")).isTrue();
        assertThat(jobsRepository.findByCupsId(2)).map(JobEntity::getQueueId).contains("q2");
        // Both rows share token a, so the token lookup returns two.
        assertThat(jobsRepository.findByToken("a")).hasSize(2);

        // Deleting one row by queue id and the other by CUPS id must leave the table empty.
        jobsRepository.deleteByQueueId("q1");
        jobsRepository.deleteByCupsId(2);
        assertThat(jobsRepository.findAll()).isEmpty();
    }
}
