/*
 * One element of the array getJobs reads. Jackson fills it from JSON, where annotated components
 * take the snake_case keys and the rest match their own names.
 */
package ru.evsaria.printservice.client.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;

/**
 * copies, duplex, fitToPage and printCount are wrapper types, so a missing JSON key leaves them
 * null rather than zero or false.
 */
@Builder
public record JobsResponseDto(@JsonProperty("id") String id,
                              String filename,
                              @JsonProperty("parent_directory") String parentDirectory,
                              String owner,
                              @JsonProperty("paper_format") String paperFormat,
                              Integer copies,
                              String color,
                              Boolean duplex,
                              String pages,
                              String orientation,
                              @JsonProperty("fit_to_page") Boolean fitToPage,
                              @JsonProperty("print_count") Integer printCount,
                              String status,
                              @JsonProperty("printer_token") String printerToken) {
}
