package ru.evsaria.printservice.service;

import java.util.List;

import org.cups4j.JobStateEnum;
import org.cups4j.PrintJobAttributes;
import org.cups4j.WhichJobsEnum;

import ru.evsaria.printservice.dto.PrintJobRequest;
import ru.evsaria.printservice.exception.PrintServiceException;

/**
 * Интерфейс сервиса печати.
 * Определяет основные операции для работы с принтерами и заданиями на печать.
 */
public interface PrintService {

  /**
   * Отправляет файл на печать.
   *
   * @param request запрос на печать, содержащий файл и параметры
   * @return идентификатор созданного задания печати
   * @throws PrintServiceException при ошибке отправки задания
   */
  int printFile(PrintJobRequest request) throws PrintServiceException;

  /**
   * Получает список доступных принтеров.
   *
   * @return список названий принтеров
   * @throws PrintServiceException при ошибке получения списка
   */
  List<String> getPrinters() throws PrintServiceException;

  /**
   * Получает список заданий печати.
   *
   * @param printerName название принтера
   * @param jobType тип заданий (активные, завершённые и т.д.)
   * @return список заданий печати
   * @throws PrintServiceException при ошибке получения списка
   */
  List<PrintJobAttributes> getJobs(String printerName, WhichJobsEnum jobType)
      throws PrintServiceException;

  /**
   * Получает статус задания печати.
   *
   * @param printerName название принтера
   * @param jobId идентификатор задания
   * @return статус задания
   * @throws PrintServiceException при ошибке получения статуса
   */
  JobStateEnum getJobStatus(String printerName, int jobId) throws PrintServiceException;
}
