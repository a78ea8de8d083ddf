package ru.evsaria.printservice.dto;

import org.springframework.core.io.Resource;

import lombok.Builder;

/**
 * A file to print, the CUPS printer to print it on and how.
 */
@Builder
public record PrintJobRequest(Resource file,
                              String printerName,
                              PrintOptions options) {
}
