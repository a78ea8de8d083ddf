/*
 * Exercises PrintService against the real CUPS server. Printing returns a CUPS job id, which then
 * appears in the printer's job list with a status. For a printer that CUPS does not know, printing
 * and status lookups throw, while the job list simply comes back empty.
 */
package ru.evsaria.printservice.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static ru.evsaria.printservice.StandIn.PRINTER;

import org.cups4j.PrintJobAttributes;
import org.cups4j.WhichJobsEnum;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;

import ru.evsaria.printservice.ContextTest;
import ru.evsaria.printservice.dto.PrintJobRequest;
import ru.evsaria.printservice.dto.PrintOptions;
import ru.evsaria.printservice.exception.PrintServiceException;

class PrintServiceImplTests extends ContextTest {

    @Autowired
    PrintService printService;

    /**
     * Asks for two duplex copies of page 1 of a small in-memory file, sent to the given printer.
     */
    static PrintJobRequest request(String printer) {
        return PrintJobRequest.builder()
                .file(new ByteArrayResource("page".getBytes()))
                .printerName(printer)
                .options(PrintOptions.builder().copies(2).duplex(true).pages("1").build())
                .build();
    }

    @Test
    void printedJobIsListedOnItsPrinter() {
        // The PRINTER queue must exist on the CUPS server before anything is printed to it.
        assertThat(printService.getPrinters()).contains(PRINTER);

        int id = printService.printFile(request(PRINTER));

        assertThat(printService.getJobs(PRINTER, WhichJobsEnum.ALL))
                .extracting(PrintJobAttributes::getJobID).contains(id);
        assertThat(printService.getJobStatus(PRINTER, id)).isNotNull();
    }

    @Test
    void unknownPrinterFails() {
        assertThatThrownBy(() -> printService.printFile(request("nowhere")))
                .isInstanceOf(PrintServiceException.class);
        assertThatThrownBy(() -> printService.getJobStatus("nowhere", 1))
                .isInstanceOf(PrintServiceException.class);
        // Unlike the other two calls, listing the jobs of an unknown printer does not throw.
        assertThat(printService.getJobs("nowhere", WhichJobsEnum.ALL)).isEmpty();
    }
}
