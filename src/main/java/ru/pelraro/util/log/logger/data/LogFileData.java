/*
 * Reads a log file in chunks of lines and deletes each chunk from the file once it is read, so the
 * file is drained from its head. getNextDataPart reads lines from the start until about 100 KB and
 * wraps them, with their count and end offset, in a DataPart. It then trims the file by copying
 * everything past that offset into a temporary file that is renamed over the original. Protected
 * hooks can change the start position, the end limit and how lines are appended.
 */
package ru.pelraro.util.log.logger.data;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class LogFileData implements Data {

    private final long mDataPartSize = 100 * 1024; // 100 Kb
    private String mFilePath;

    public LogFileData(String filePath) {
        mFilePath = filePath;
    }

    protected String getFilePath() {
        return mFilePath;
    }

    protected long getDataPartSize() {
        return mDataPartSize;
    }

    @Override
    public DataPart getNextDataPart() {
        // Null is returned only when reading fails; if the trim fails after a good read, the part
        // is still returned and its lines stay in the file.
        DataPart dataPart = null;
        try {
            dataPart = readLogFilePart(mFilePath);
            onPartReaded(dataPart.getFilePointerOffset());
            Log.d(LogFileData.class.toString(), mFilePath + " lineCount="+dataPart.getLineCount());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataPart;
    }

    protected void onPartReaded(long offset) throws IOException {
        // cut file
        trimFile(offset);
    }

    private void trimFile(long offset) throws IOException {
        // An offset of zero means nothing was read, so the file is left untouched.
        if (offset > 0) {
            File tmpFile = new File(mFilePath + "_tmp");
            copyFile(new File(mFilePath), offset, tmpFile);
            tmpFile.renameTo(new File(mFilePath));
        }
    }

    @Override
    public boolean hasMoreData() {
        File file = new File(mFilePath);
        // File.length() is 0 for a missing file too, so a missing file also reports no data.
        boolean hasData = file.length() > 0;
        return hasData;
    }

    protected void addLineToResult(StringBuilder result, String line) {
        result.append(line);
        result.append(System.getProperty("line.separator"));
    }

    private DataPart readLogFilePart(String filePath) throws IOException {
        RandomAccessFile randomAccessFile = null;
        StringBuilder linesCollected = new StringBuilder();
        long lineCount = 0;
        try {
            randomAccessFile = new RandomAccessFile (filePath, "rw");
            setOffset(randomAccessFile);
            if (randomAccessFile != null) {
                // The limit is an absolute file position and is checked before each line, so a
                // part can overrun it by one line: a pointer at 102000 followed by a 500-byte line
                // ends the part at 102500.
                while (randomAccessFile.getFilePointer() < getPartEndPointer(randomAccessFile)) {
                    String line = randomAccessFile.readLine();
                    if (line != null) {
                        addLineToResult(linesCollected,
                                new String(line.getBytes("ISO-8859-1"), "UTF-8"));
                        lineCount++;
                    } else {
                        break;
                    }
                }
            }
            return new DataPart(lineCount, linesCollected.toString(),
                    randomAccessFile.getFilePointer());
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected long getPartEndPointer(RandomAccessFile randomAccessFile) {
        return mDataPartSize;
    }

    /**
     * Empty here, so each read starts at position 0.
     */
    protected void setOffset(RandomAccessFile randomAccessFile) throws IOException {
    }

    public static void copyFile(File sourceFile, long offset,
                                File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // When the offset is at or past the end, nothing is copied and the destination is left
            // empty, because opening the output stream truncates it.
            if (source.size() > offset) {
                source.transferTo(offset, source.size() - offset, destination);
            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
}
