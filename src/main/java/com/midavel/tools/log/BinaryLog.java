/*
 * Keeps an append-only file of timestamped byte records in a "logs" subdirectory, where each
 * record starts with a seven-byte marker and an intact file ends with one more copy of that marker
 * as a trailer. write() opens the file for writing, first rotating it to a numbered backup once it
 * reaches 1 MiB, then appends one record and closes again, so each call stands alone. open(),
 * read() and close() are the reader's sequence over the shared channel field. At a writable open,
 * a missing trailer means a write was cut short, and the file is cut back to the last record that
 * reads through whole.
 */
package com.midavel.tools.log;

import android.support.annotation.NonNull;
import android.util.Log;

import com.midavel.tools.Asserts;
import com.midavel.tools.functional.Fn;
import com.midavel.tools.io.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess WeakerAccess")
public class BinaryLog
{
    private static final int LOG_MAX_SIZE = 1024;
    private static final int LOG_BIG_FILE_SIZE_THRESHOLD_PERCENT = 100;
    private static final int LOG_MAX_BACKUP_FILES = 5;
    /**
     * Fills the slot at the start of every record and the trailer at the end of the file; its
     * length, seven bytes, sets the size of every marker slot.
     */
    private static final byte[] VERSION_ID_V1 = "BBLv1.1".getBytes();
    /**
     * Shared sentinel returned by read(true); callers only test it against null, so it carries no
     * date or data.
     */
    private static final Entry DUMMY_ENTRY = new Entry(null, null);

    private final File outputFile;
    private final File logDirectory;
    /**
     * Non-null only between an open and its close; open refuses to run while it is set.
     */
    private FileChannel channel = null;

    public BinaryLog(@NonNull String baseFileName, File fileDir)
    {
        Asserts.assertNotNull(baseFileName, "fileName");
        // Rotation later lists this directory to find the numbered siblings of the output file.
        logDirectory = new File(fileDir, "logs");
        //noinspection ResultOfMethodCallIgnored
        logDirectory.mkdirs();
        outputFile = new File(logDirectory, baseFileName);
    }

    public synchronized void open() throws IOException, LogException
    {
        open(false);
    }

    @SuppressWarnings("ConstantConditions")
    private synchronized void openForWriting() throws IOException, LogException
    {
        // At 1048576 bytes or more, the current file is renamed to a numbered backup, so the open
        // below creates a fresh empty file.
        if (outputFile.length() >= getMaxFileSize())
        {
            rotateLogs();
        }
        open(true);
    }

    @SuppressWarnings("ConstantConditions")
    private synchronized void open(boolean writingEnabled) throws IOException, LogException
    {
        if (channel != null)
        {
            throw new IOException(String.format("file is already open | %s", outputFile));
        }
        // The mode is "r" or "rw". With "rw" a missing file is created empty, and an empty file
        // passes the marker check below because that check is skipped at size zero.
        channel = new RandomAccessFile(outputFile, "r" + (writingEnabled ? "w" : "")).getChannel();

        boolean opened = false;
        try
        {
            try
            {
                // Confirms the trailer and then restores the position, which is zero on a fresh
                // channel.
                checkVersionIdAtTheEnd(PositionAfterCheck.INITIAL);
            }
            catch (MarkerException e)
            {
                // file is not properly closed last time, recovery possible
                e.printStackTrace();
                // Writes the marker right after the last record that reads back completely. A
                // read-only channel is left as it is and reads as far as the records allow.
                if (writingEnabled)
                {
                    setPositionAfterLastGoodEntry();
                }
            }
            opened = true;
        }
        finally
        {
            // Any exception from the check or the recovery leaves opened false. Closing here
            // clears channel so that a later open is not refused as already open.
            if (!opened)
            {
                close();
            }
        }
    }

    public synchronized void close() throws IOException
    {
        // Does nothing when already closed, so both write's finally and a later close by a caller
        // can run.
        if (channel != null)
        {
            channel.close();
            channel = null;
        }
    }

    public void write(String message, Object... args) throws IOException, LogException
    {
        // The message is formatted with String.format and encoded in the platform default charset,
        // then stored as one record.
        write(String.format(message, args).getBytes());
    }

    public synchronized void write(byte[] data) throws IOException, LogException
    {
        // Each write opens its own channel and its finally closes it. Calling write while open()
        // holds the file therefore fails with "already open".
        openForWriting();
        try
        {
            if (channel == null)
            {
                throw new IOException(String.format("log file is not opened, cannot write | %s", outputFile));
            }

            try
            {
                // Leaves the position on the trailer's first byte, so the new record overwrites
                // the old trailer.
                checkVersionIdAtTheEnd(PositionAfterCheck.BEFORE_MARKER);
            }
            catch (MarkerException e)
            {
                throw new LogException(String.format("failed to write | %s", outputFile), e);
            }

            final long startPosition = channel.position();
            // A zero-filled slot takes the place of the record's leading marker until the rest of
            // the record is on disk. If writing stops before the real marker lands, the file has
            // neither that marker nor a trailer, and the next writable open truncates back to the
            // previous record.
            channel.write(ByteBuffer.wrap(new byte[VERSION_ID_V1.length]));

            channel.force(false);

            final ByteBuffer calendarBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
            // Stored as whole seconds in a big-endian long; for example, 5999 ms becomes 5.
            calendarBuffer.putLong(Calendar.getInstance().getTimeInMillis() / 1000);
            calendarBuffer.rewind();
            channel.write(calendarBuffer);
            // read() parses what follows as a four-byte big-endian length and then that many
            // payload bytes.
            IoUtils.serializeByteArray(channel, data);

            // The header and payload reach the disk before the real marker replaces the
            // placeholder.
            channel.force(false);

            channel.position(startPosition);
            channel.write(ByteBuffer.wrap(VERSION_ID_V1));

            channel.force(false);

            // The trailer goes after the payload, which restores an intact file ending in a marker
            // now that the old trailer was overwritten.
            channel.position(channel.size());
            channel.write(ByteBuffer.wrap(VERSION_ID_V1));

            channel.force(false);
        }
        finally
        {
            close();
        }
    }

    public Entry read() throws IOException, LogException
    {
        return read(false);
    }

    private boolean readSkippingData()
    {
        try
        {
            return read(true) != null;
        }
        catch (LogException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads one record from the current position: marker, seconds, length, payload. It returns
     * null at end of file, and also when the marker it read is the trailer, because nothing
     * follows the trailer.
     */
    private synchronized Entry read(boolean skipData) throws IOException, LogException
    {
        if (channel == null)
        {
            throw new LogException(String.format("log file is not opened, cannot read | %s", outputFile));
        }

        // A position equal to the size means the trailer was already consumed or the file is
        // empty.
        if (channel.position() == channel.size())
        {
            return null;
        }

        Exception readException = null;
        long initialPosition = channel.position();
        Date date = null;
        byte[] data = null;
        try
        {
            checkVersionId();

            if (channel.position() == channel.size())
            {
                return null;
            }

            final Calendar calendar = Calendar.getInstance();
            // The stored value is in seconds, so it is scaled back to milliseconds.
            calendar.setTimeInMillis(readDate() * 1000);
            if (!skipData)
            {
                date = calendar.getTime();
            }

            final ByteBuffer lengthBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
            channel.read(lengthBuffer);
            lengthBuffer.rewind();

            final int messageLength = lengthBuffer.getInt();

            if (messageLength < 0)
            {
                throw new InvalidDataException("messageLength is negative");
            }

            final long initialOffset = channel.position();

            if (!skipData)
            {
                data = new byte[messageLength];
                final ByteBuffer messageBuffer = ByteBuffer.wrap(data);
                channel.read(messageBuffer);
            }
            // The position is set from the stored length, not from the bytes actually read, so
            // skipping and reading land on the same next record.
            channel.position(initialOffset + messageLength);
        }
        catch (IOException e)
        {
            readException = e;
        }
        catch (MarkerException e)
        {
            readException = e;
        }
        catch (InvalidDataException e)
        {
            e.printStackTrace();
        }

        if (readException != null)
        {
            readException.printStackTrace();

            // A failed marker check or I/O error rewinds to the record's start, leaving the
            // caller's position unchanged. Marker failures surface as a LogException that wraps
            // the cause.
            channel.position(initialPosition);
            if (readException instanceof IOException)
            {
                throw (IOException) readException;
            }
            else
            {
                throw new LogException(String.format("failed to read | %s'", outputFile), readException);
            }
        }

        return skipData ? DUMMY_ENTRY : new Entry(date, data);
    }

    /**
     * Walks the records from offset 0 without loading payloads until one fails, then writes a
     * trailer there and truncates everything after it. For example, if records at 0 and 40 are
     * complete and the record at 80 has a zeroed header, the check fails and the position returns
     * to 80. The trailer then fills bytes 80 to 86 and the file is cut to 87 bytes.
     */
    private void setPositionAfterLastGoodEntry() throws IOException
    {
        channel.position(0);
        boolean result;
        do
        {
            final long oldPosition = channel.position();
            result = readSkippingData();
            if (!result)
            {
                // When read returned null after consuming a lone marker, rewinding here makes the
                // new trailer replace that marker instead of following it.
                channel.position(oldPosition);
            }
        }
        while (result);
        channel.write(ByteBuffer.wrap(VERSION_ID_V1));
        channel.truncate(channel.position());
        channel.force(false);
    }

    /**
     * Throws MarkerException unless the last seven bytes equal the marker; an empty file passes.
     * INITIAL restores the previous position, while BEFORE_MARKER leaves it on the trailer for
     * overwriting. On a mismatch the position is left at the end of the file.
     */
    private void checkVersionIdAtTheEnd(PositionAfterCheck positionAfterCheck) throws IOException, MarkerException
    {
        if (channel.size() > 0)
        {
            final long oldPosition = channel.position();
            final long newPosition = channel.size() - VERSION_ID_V1.length;
            channel.position(channel.size() - VERSION_ID_V1.length);
            checkVersionId();

            switch (positionAfterCheck)
            {
                case INITIAL:
                    channel.position(oldPosition);
                    break;
                case BEFORE_MARKER:
                    channel.position(newPosition);
                    break;
            }
        }
    }

    private void checkVersionId() throws IOException, MarkerException
    {
        final byte[] idFromFile = readVersionId();

        if (!Arrays.equals(idFromFile, VERSION_ID_V1))
        {
            throw new MarkerException(String.format("missing the version ID marker at the end of file | %s", outputFile));
        }
    }

    /**
     * A single read may return fewer bytes near the end of the file; the unfilled bytes stay zero
     * and then fail the comparison.
     */
    private byte[] readVersionId() throws IOException
    {
        final byte[] idFromFile = new byte[VERSION_ID_V1.length];
        channel.read(ByteBuffer.wrap(idFromFile));
        return idFromFile;
    }

    private long readDate() throws IOException
    {
        final ByteBuffer calendarBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        channel.read(calendarBuffer);
        calendarBuffer.rewind();
        return calendarBuffer.getLong();
    }

    /**
     * Deletes oversized and surplus files, then shifts the output file and its numbered siblings
     * up by one number, so the output name is free afterwards.
     */
    private void rotateLogs()
    {
        // Matches the base name alone or followed by a dot and digits, such as "app.bin" and
        // "app.bin.3", but not "app.bin.old".
        final Pattern logFilenamePattern = Pattern.compile(Pattern.quote(outputFile.getName()) + "(\\.\\d+)?$");

        Log.d("BinaryLog", ".");
        Log.d("BinaryLog", String.format("Rotating logs, pattern is '%s'", logFilenamePattern));

        final File[] logFiles = logDirectory.listFiles(file -> logFilenamePattern.matcher(file.getName()).matches());

        List<File> fileList = new LinkedList<>(Arrays.asList(logFiles));

        Log.d("BinaryLog", String.format("Found %s log files (sorted by age):%s", fileList.size(), makePrintableFileList(fileList)));

        // Descending name order puts higher numbers first (log.3, log.2, log.1, log). Each rename
        // below therefore targets a name already moved away.
        Collections.sort(fileList, (lhs, rhs) -> {
            int result = -lhs.compareTo(rhs);
            if (result == 0)
            {
                if (lhs.lastModified() < rhs.lastModified())
                {
                    result = -1;
                }
                else if (lhs.lastModified() > rhs.lastModified())
                {
                    result = 1;
                }
                else
                {
                    result = 0;
                }
            }
            return result;
        });

        // With 100 percent, the threshold is twice the rotation size, 2097152 bytes, and larger
        // files are deleted outright.
        final int bigFileSizeThreshold = (int) (getMaxFileSize() * (1.0 + Math.max(0, LOG_BIG_FILE_SIZE_THRESHOLD_PERCENT) / 100.0));
        final LinkedList<File> deletedFiles = new LinkedList<>();
        for (File file : fileList)
        {
            if (file.length() > bigFileSizeThreshold)
            {
                Log.d("BinaryLog", String.format("Log file is too large, deleting: %s (%.1f KiB)", file.getName(), file.length() / 1024.0));
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                deletedFiles.add(file);
            }
        }

        fileList.removeAll(deletedFiles);

        final int maxBackupFiles = Math.max(0, LOG_MAX_BACKUP_FILES);
        if (fileList.size() > maxBackupFiles)
        {
            // Keeps the last five of the sorted list, which are the lowest numbers plus the base
            // file; for example, log through log.6 loses log.6 and log.5.
            final List<File> toDelete = fileList.subList(0, fileList.size() - maxBackupFiles);
            fileList = fileList.subList(fileList.size() - maxBackupFiles, fileList.size());

            Log.d("BinaryLog", String.format("Deleting %s files:%s", toDelete.size(), makePrintableFileList(toDelete)));
            for (File file : toDelete)
            {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }

        if (!fileList.isEmpty())
        {
            Log.d("BinaryLog", String.format("Renaming %s files:", fileList.size()));

            for (int i = 0; i < fileList.size(); ++i)
            {
                final File file = fileList.get(i);
                // The first kept file gets the highest number and the base file, last in the
                // order, gets .1; for example, log.2, log.1 and log become log.3, log.2 and log.1.
                final String newName = String.format("%s.%s", outputFile.getName(), fileList.size() - i);
                Log.d("BinaryLog", String.format("%s -> %s", file.getName(), newName));
                //noinspection ResultOfMethodCallIgnored
                file.renameTo(new File(logDirectory, newName));
            }
        }
    }

    /**
     * Builds one string with each file name on its own indented line, for the debug output.
     */
    private static String makePrintableFileList(Collection<File> files)
    {
        return StringUtils.join(Fn.map(files, new Fn.Unary<String, File>()
        {
            @Override
            public String apply(File file)
            {
                return "\n  " + file.getName();
            }
        }), "");
    }

    /**
     * 1024 * 1024 = 1048576 bytes; rotation triggers at this size.
     */
    private static int getMaxFileSize()
    {
        return 1024 * 1024;
    }

    private enum PositionAfterCheck
    {
        INITIAL,
        BEFORE_MARKER,
    }

    public static class LogException extends Exception
    {
        public LogException(String detailMessage)
        {
            super(detailMessage);
        }

        public LogException(String detailMessage, Throwable throwable)
        {
            super(detailMessage, throwable);
        }
    }

    public static class MarkerException extends Exception
    {
        public MarkerException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    public static class InvalidDataException extends Exception
    {
        public InvalidDataException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    /**
     * Both fields are null in the sentinel, and data holds the payload exactly as stored.
     */
    public static class Entry
    {
        public final Date date;
        public byte[] data;

        Entry(Date date, byte[] data)
        {
            this.date = date;
            this.data = data;
        }
    }
}
