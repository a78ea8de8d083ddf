/*
 * Submits files to CUPS printers and reads printer names, job lists and job states through the
 * injected CupsClient, using the CUPS user from the configured properties. Each operation on one
 * printer first resolves it through getPrinterByName, which asks the server for the whole printer
 * list on every call. Errors become PrintServiceException, except in getJobs, which returns an
 * empty list instead.
 */
package ru.evsaria.printservice.service;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.cups4j.CupsClient;
import org.cups4j.CupsPrinter;
import org.cups4j.JobStateEnum;
import org.cups4j.PrintJob;
import org.cups4j.PrintJobAttributes;
import org.cups4j.PrintRequestResult;
import org.cups4j.WhichJobsEnum;
import org.springframework.stereotype.Service;

import ru.evsaria.printservice.config.SupPrintProperties;
import ru.evsaria.printservice.dto.PrintJobRequest;
import ru.evsaria.printservice.dto.PrintOptions;
import ru.evsaria.printservice.exception.PrintServiceException;

/**
 * Сервис печати на основе CUPS.
 * Управляет взаимодействием с принтерами через CUPS-сервер.
 */
@Service
@RequiredArgsConstructor
public class PrintServiceImpl implements PrintService {

  /** Клиент CUPS для взаимодействия с сервером. */
  private final CupsClient cupsClient;
  /** Конфигурация сервиса печати. */
  private final SupPrintProperties properties;

  @Override
  public int printFile(PrintJobRequest request) throws PrintServiceException {
    // The stream stays open until print returns and is closed when the try block exits; any
    // exception inside, including one from printer lookup, is rethrown as a PrintServiceException.
    try (InputStream inputStream = request.file().getInputStream()) {
      // Находим выбранный принтер
      CupsPrinter selectedPrinter = getPrinterByName(request.printerName());

      // Подготовка опций печати
      PrintOptions options = request.options();

      // Настраиваем атрибуты печати
      Map<String, String> attributes = new HashMap<>(options.getOptions());

      // Page ranges, copies and duplex come from the request options, and the extra options map is
      // copied into a new HashMap and sent as raw attributes; the job name is fixed.
      PrintJob job = new PrintJob.Builder(inputStream)
          .jobName("Print Job")
          .userName(properties.getCups().getUser())
          .pageRanges(options.getPages())
          .copies(options.getCopies())
          .duplex(options.isDuplex())
          .attributes(attributes)
          .build();

      // Отправляем задание на печать
      PrintRequestResult result = selectedPrinter.print(job);
      return result.getJobId();
    } catch (Exception e) {
      throw new PrintServiceException("Failed to submit print job", e);
    }
  }

  @Override
  public List<String> getPrinters() throws PrintServiceException {
    try {
      return cupsClient.getPrinters().stream()
          .map(CupsPrinter::getName)
          .toList();
    } catch (Exception e) {
      throw new PrintServiceException("Unable to fetch printers", e);
    }
  }

  @Override
  public List<PrintJobAttributes> getJobs(String printerName, WhichJobsEnum jobType) {
    try {
      // Jobs are requested for the configured CUPS user, the same user printFile submits under.
      return getPrinterByName(printerName).getJobs(jobType, properties.getCups().getUser(), false);
    } catch (Exception e) {
      // Any failure, including an unknown printer, yields an empty list, so callers cannot tell an
      // error from a printer with no jobs.
      return Collections.emptyList();
    }
  }

  @Override
  public JobStateEnum getJobStatus(String printerName, int jobId) throws PrintServiceException {
    try {
      CupsPrinter printer = getPrinterByName(printerName);
      return printer.getJobStatus(jobId);
    } catch (Exception e) {
      throw new PrintServiceException("Failed to fetch job status", e);
    }
  }

  /**
   * Получает принтер по его имени.
   *
   * @param printerName название принтера
   * @return объект принтера CUPS
   * @throws PrintServiceException если принтер не найден
   */
  private CupsPrinter getPrinterByName(String printerName) throws PrintServiceException {
    try {
      // Matching is exact and case-sensitive; an unknown or null name leaves the stream empty, so
      // orElseThrow raises NoSuchElementException, which the catch turns into a
      // PrintServiceException naming the printer.
      return cupsClient.getPrinters()
          .stream()
          .filter(p -> p.getName().equals(printerName))
          .findFirst()
          .orElseThrow();
    } catch (Exception e) {
      throw new PrintServiceException("Failed to get printer: " + printerName, e);
    }
  }
}
