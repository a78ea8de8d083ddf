package ru.evsaria.printservice.dto;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * Print settings of one job; options holds further CUPS job attributes and is never null.
 */
@Getter
@Builder
public class PrintOptions {

    private int copies;
    private boolean duplex;
    private String pages;
    @Builder.Default
    private Map<String, String> options = Map.of();
}
