/*
 * Lets the user send the stored log by email. sendLogEmail builds an ACTION_SEND intent with a
 * recipient and body from resources, a subject from buildEmailSubject, and a zip attachment made
 * by createLogZip, then opens a chooser. createLogZip gets the whole log text from the database
 * through getLogText. The class's own logger comes from createNamed, so errors it records are not
 * written. Every member is static, and the private constructor prevents instances.
 */
package com.zenveria.android.analytics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.User;
import com.zenveria.android.video.escomedytv.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogEmailSender {
    private static final Logger log = Logger.createNamed(LogEmailSender.class
            .getSimpleName());

    private LogEmailSender() {
    }

    public static String getLogText() {
        return Zenveria.getDatabase().readLogMessages();
    }

    /**
     * With no current context, the subject is the plain send-log title. Otherwise the user is
     * found through the context's content source slug and user id. The subject then reads
     * log_from, display name, account name in parentheses, device model, SDK level and local time
     * in the pattern yyyy-MM-dd HH:mmZ.
     */
    private static String buildEmailSubject(Resources res) {
        ContextId currentContext = Zenveria.getInstance().getStorageManager()
                .getCurrentContext();
        String emailSubject;
        if (currentContext == null) {
            emailSubject = res.getString(R.string.send_log_title);
        } else {
            String sourceSlug = currentContext.getContentSourceSlug();
            User currentUser = Zenveria.getContentSources()
                    .getShowBySlug(sourceSlug).findUser(currentContext.getUser());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mmZ",
                    Locale.US);
            String timestamp = sdf.format(new Date());
            emailSubject = new StringBuilder(res.getString(R.string.log_from))
                    .append(currentUser.getDisplayName()).append('(')
                    .append(currentUser.accountName).append("), ")
                    .append(Build.MODEL).append(", ")
                    .append(Build.VERSION.SDK_INT).append(", ").append(timestamp)
                    .toString();
        }
        return emailSubject;
    }

    public static void sendLogEmail(Context context) {
        Resources res = context.getResources();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{res.getString(R.string.send_log_recipient)});
        intent.putExtra(Intent.EXTRA_SUBJECT, buildEmailSubject(res));
        intent.putExtra(Intent.EXTRA_TEXT,
                res.getString(R.string.send_log_body_start));
        intent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(createLogZip(context)));
        // If no app can take the intent, a short toast is shown instead of an error.
        try {
            context.startActivity(Intent.createChooser(intent,
                    res.getString(R.string.send_log_title)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_email_clients_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the whole log as a single entry named log.txt inside log.zip in the app's external
     * files directory. The stream opens without append, so any earlier content is replaced.
     */
    private static File createLogZip(Context context) {
        final String logText = getLogText();
        File zipFile = new File(context.getExternalFilesDir(null), "log.zip");
        OutputStream os = null;
        ZipOutputStream zos = null;
        try {
            if (!zipFile.exists())
                zipFile.createNewFile();
            os = new FileOutputStream(zipFile, false);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            // getBytes uses the platform default charset.
            byte[] data = logText.getBytes();
            ZipEntry entry = new ZipEntry("log.txt");
            zos.putNextEntry(entry);
            zos.write(data);
            zos.closeEntry();
        } catch (FileNotFoundException ex) {
            log.logException(ex);
        } catch (IOException ex) {
            log.logException(ex);
        } finally {
            // Closing the zip stream also closes the streams it wraps. os is then closed in its
            // own try, so a failure in either close is only logged.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    log.logException(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    log.logException(e);
                }
            }
        }
        // The File is returned whether or not writing succeeded.
        return zipFile;
    }
}
