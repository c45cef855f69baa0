/*
 * Background thread that downloads one URL into a file in a directory, making up to getMaxAttempts
 * attempts with a pause after each failed one. Each attempt makes at most ten requests and follows
 * redirects by hand. A 416 resets the destination and other non-2xx codes go to handleHttpError. A
 * 2xx with a positive Content-Length records the size in a ".info" file and streams the body into
 * a ".download" file, which is renamed to the final name at the end. Progress and the final
 * outcome go to the DownloadListener. Subclasses can override the protected hooks for name,
 * directory, URL, attempts and error handling.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.utils.InterruptibleThread;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends InterruptibleThread
{
    private static final Logger logger = Logger.createNamed(FileDownloader.class.getSimpleName());
    protected DownloadListener listener;
    protected String url;
    protected String fileName;
    protected String directory;
    protected long totalBytes;
    protected long downloadedBytes;
    private NetworkManager requestConfigurer;
    private Document document;

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * Accumulates the bytes but reports to the listener only when the total is positive, so
     * listeners never get a zero or unknown total.
     */
    protected void advanceProgress(int bytes) {
        setDownloadedBytes(downloadedBytes + bytes);
        if (listener != null && totalBytes > 0) {
            listener.onProgress(document, downloadedBytes, totalBytes);
        }
    }

    /**
     * Default attempt limit for doWork's retry loop; subclasses may override it.
     */
    protected int getMaxAttempts() {
        return 40;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Records the server's Content-Length. Only a positive length writes the ".info" file and lets
     * the body be saved. With -1 (unknown) or 0 nothing is written, and doWork counts the attempt
     * as failed.
     */
    protected boolean acceptContentLength(final int contentLength)
    {
        setTotalBytes(contentLength);
        final boolean sizeChanged = contentLength > 0;
        if (sizeChanged) saveResumeInfo();
        return sizeChanged;
    }

    /**
     * Called on HTTP 416. It deletes the file at the final name, not the ".download" file, sets
     * downloaded bytes to 0 and marks the size unknown with -1.
     */
    protected void resetDownload()
    {
        final File destinationFile = new File(getDirectory(), getFileName());
        if (destinationFile.exists()) destinationFile.delete();
        setDownloadedBytes(0);
        setTotalBytes(-1);
    }

    /**
     * Only 404 does anything here, calling wake(). Every other non-2xx code is ignored, and the
     * attempt counts as failed and is retried.
     */
    protected void handleHttpError(int responseCode)
    {
        switch(responseCode)
        {
            case HttpURLConnection.HTTP_NOT_FOUND:
                wake();
        }
    }

    protected String getFileName()
    {
        return fileName;
    }

    protected String getDirectory()
    {
        return directory;
    }

    protected String getUrl()
    {
        return url;
    }

    /**
     * Writes totalBytes as decimal text to "<fileName>.info", replacing old content, and syncs it
     * to disk; a length of 1048576 writes the seven characters "1048576". Any failure, including a
     * directory that can't be created, is logged and not rethrown.
     */
    protected void saveResumeInfo()
    {
        try
        {
            final File directoryFile = new File(getDirectory());
            if (!directoryFile.exists())
            {
               if (!directoryFile.mkdirs()) throw new IOException("Can't create dirs "+directoryFile);
            }
            final File infoFile = new File(getDirectory(), getFileName() + ".info");
            //noinspection WriteOnlyObject
            FileOutputStream infoStream = new FileOutputStream(infoFile, false);
            try
            {
                String infoString = Long.toString(totalBytes);
                infoStream.write(infoString.getBytes());
                infoStream.getFD().sync();
            }
            finally
            {
                infoStream.close();
            }
        }
        catch (Exception e)
        {
            logger.logException(e);
        }
    }

    @Override
    protected void doWork()
    {
        // The loop ends on success, after the maximum number of attempts, or when running is
        // cleared by an interrupted pause.
        running = true;
        File destinationFile, partialFile;
        boolean done = false;

        for (int attempt = 0; attempt < getMaxAttempts() && !done && running; attempt++)
        {
            HttpURLConnection connection = null;
            try
            {
                // java.net.URL doesn't encode spaces, so they are replaced with %20; other
                // characters pass through unchanged.
                URL downloadUrl = new URL(getUrl().replace(" ", "%20"));
                // Seeding with a 3xx code makes the redirect loop run at least once, and that
                // first pass makes the initial request.
                int responseCode = HttpURLConnection.HTTP_MULT_CHOICE;
                int redirects = 0;
                // redirects++ < 10 allows ten passes: the first request plus up to nine redirects.
                // A 3xx still present after that falls through to handleHttpError.
                while (responseCode / 100 == 3 && redirects++ < 10)
                {
                    // Each checkInterrupted call is a point where a cancellation can leave the
                    // attempt. The InterruptedException catch then ends all attempts without
                    // pausing.
                    checkInterrupted();
                    if (connection != null)
                    {
                        String newUrl = connection.getHeaderField("Location");
                        // Location may be relative, so it is resolved against the current URL. The
                        // previous connection is closed before the next one opens.
                        downloadUrl = new URL(downloadUrl, newUrl != null ? newUrl.replace(" ", "%20") : newUrl);
                        connection.disconnect();
                    }
                    connection = (HttpURLConnection) downloadUrl.openConnection();
                    if (requestConfigurer != null) requestConfigurer.configureConnection(connection);
                    // Automatic redirects are turned off so this loop can apply the space encoding
                    // and the request limit itself.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("GET");
                    checkInterrupted();
                    connection.connect();
                    checkInterrupted();
                    responseCode = connection.getResponseCode();
                    checkInterrupted();
                }

                // 416: requested range not satisfiable
                if (responseCode == 416)
                {
                    // done stays false, so the next attempt requests the whole file again.
                    resetDownload();
                }
                else if (responseCode / 100 != 2)
                {
                    handleHttpError(responseCode);
                }
                else
                {
                    // A missing or zero Content-Length skips the body; the attempt fails and is
                    // retried.
                    if (acceptContentLength(connection.getContentLength()))
                    {
                        final File directoryFile = new File(getDirectory());
                        if (!directoryFile.exists())
                        {
                            if (!directoryFile.mkdirs()) throw new IOException("Can't create dirs "+directoryFile);
                        }

                        partialFile = new File(getDirectory(), getFileName() + ".download");
                        // Each attempt rewrites the ".download" file from byte 0 because append is
                        // false, so the byte count restarts with it.
                        setDownloadedBytes(0);
                        //noinspection WriteOnlyObject
                        FileOutputStream fileStream = new FileOutputStream(partialFile, false);
                        try
                        {
                            OutputStream outStream = new BufferedOutputStream(fileStream, 8196);
                            try
                            {
                                InputStream inStream = connection.getInputStream();
                                byte[] buffer = new byte[8196];
                                checkInterrupted();
                                int bytesRead;
                                while((bytesRead = inStream.read(buffer)) != -1)
                                {
                                    checkInterrupted();
                                    outStream.write(buffer, 0, bytesRead);
                                    fileStream.getFD().sync();
                                    advanceProgress(bytesRead);
                                    checkInterrupted();
                                    Thread.yield();
                                }
                                outStream.flush();
                                destinationFile = new File(getDirectory(), getFileName());
                                // Runs only after the stream has been read to its end, so a
                                // partial body is never moved under the final name.
                                partialFile.renameTo(destinationFile);
                            }
                            finally
                            {
                                outStream.close();
                            }
                        }
                        finally
                        {
                            fileStream.close();
                        }
                        done = true;
                    }
                }
            }
            catch (InterruptedException ex)
            {
                // An interruption ends all attempts at once. The listener still gets onFinished,
                // with done false.
                break;
            }
            catch (Exception ex)
            {
                // Other failures, such as I/O errors or a malformed URL, are logged and the loop
                // moves on to the next attempt.
                logger.logException(ex);
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            // No pause after success, after an interruption, or once running is cleared.
            if (!done && !interrupted && running)
            {
                try
                {
                    pause(1000);
                }
                catch (InterruptedException ex)
                {
                    // An interrupted pause stops the loop by clearing running.
                    running = false;
                }
            }
        }
        // Runs once per doWork call, whether the download succeeded or not.
        if (listener != null)
        {
            listener.onFinished(document, done);
        }
    }

    /**
     * Only subclasses can construct it, and they must supply the URL, file name and directory
     * through the protected fields or getters.
     */
    protected FileDownloader()
    {
        super(null);
    }
}
