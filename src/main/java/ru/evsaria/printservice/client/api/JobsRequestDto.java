/*
 * Body that getJobs posts, with the printer list under the JSON key printers.
 */
package ru.evsaria.printservice.client.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Builder;

@Builder
public record JobsRequestDto(@JsonProperty("printers") List<String> printers) {
}
