/*
 * JPA entity for the jobs table. Each row links a queue job's id to the id the printer returned
 * for it, and keeps the file location, owner and printer token needed to check that job's state
 * later.
 */
package ru.evsaria.printservice.model.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Entity
@Table(name = "jobs")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Both ids are unique, so saving a second row with an id already stored fails at the database.
     */
    @Column(unique = true)
    private Integer cupsId;
    @Column(unique = true)
    private String queueId;
    private String filename;
    private String parentDirectory;
    private String owner;
    private String token;
}
