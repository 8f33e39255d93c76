package ru.pelraro.util.log.logger.data;

/**
 * One part of log data: its lines, how many there are, and the file position just past them.
 */
public class DataPart {
    private final long lineCount;
    private final String data;
    private final long filePointerOffset;

    public DataPart(long lineCount, String data, long filePointerOffset) {
        this.lineCount = lineCount;
        this.data = data;
        this.filePointerOffset = filePointerOffset;
    }

    public long getLineCount() {
        return lineCount;
    }

    public long getFilePointerOffset() {
        return filePointerOffset;
    }
}
