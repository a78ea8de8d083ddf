/*
 * Spring Data repository over JobEntity whose query methods are derived from their names; the two
 * delete methods are marked transactional because derived deletes must run inside a transaction.
 */
package ru.evsaria.printservice.repository;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

import ru.evsaria.printservice.model.entity.JobEntity;

public interface JobsRepository extends JpaRepository<JobEntity, Long> {

    boolean existsByQueueId(String queueId);

    Optional<JobEntity> findByCupsId(int cupsId);

    List<JobEntity> findByToken(String token);

    @Transactional
    void deleteByCupsId(int cupsId);

    @Transactional
    void deleteByQueueId(String queueId);
}
