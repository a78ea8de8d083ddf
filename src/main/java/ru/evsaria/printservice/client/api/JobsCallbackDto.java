/*
 * Body that sendCallback posts, holding two lists of strings.
 */
package ru.evsaria.printservice.client.api;

import java.util.List;

import lombok.Builder;

@Builder
public record JobsCallbackDto(List<String> completed,
                              List<String> failed) {
}
