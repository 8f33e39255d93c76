package ru.pelraro.util.log.logger.data;

/**
 * A source of log data handed out in parts until none is left.
 */
public interface Data {
    DataPart getNextDataPart();

    boolean hasMoreData();
}
