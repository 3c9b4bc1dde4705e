// Stand-in for Firebase Cloud Storage's download task (com.google.firebase.storage.FileDownloadTask): an HTTP GET from the stand-in server.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

/**
 * Fetches {@code <server.url>/<object path>} into the file on a background thread. It fails, through
 * the failure listeners, when server.url is not set, the server cannot be reached or does not have
 * the object. Listeners added without an executor are called on the main looper.
 */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();

    /** The state of the download when it ended. */
    public class TaskSnapshot {
    }

    /**
     * The download starts at once on its own thread and has no cancel, pause or progress, unlike
     * Firebase Storage's task, which StorageReference.getFile starts.
     */
    FileDownloadTask(final String path, final File destination) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(path, destination);
                    // The snapshot carries nothing, unlike Firebase's TaskSnapshot, which reports
                    // the bytes transferred and the total byte count.
                    source.setResult(new TaskSnapshot());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }, "storage-download");
        thread.setDaemon(true);
        thread.start();
    }

    private static void download(String path, File destination) throws IOException {
        String base = System.getProperty("server.url");
        if (base == null || base.isEmpty()) {
            throw new IOException("No storage server: the system property server.url is not set");
        }
        StringBuilder url = new StringBuilder(base.replaceAll("/+$", ""));
        for (String segment : path.split("/")) {
            url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Failures here are plain IOExceptions, whereas Firebase Storage reports a
                // StorageException with an error code.
                throw new IOException("Storage server answered " + code + " for " + path);
            }
            File parent = destination.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // no half-written file is left behind
                destination.delete();
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @NonNull
    @Override
    public FileDownloadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public FileDownloadTask addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public FileDownloadTask addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public FileDownloadTask addOnFailureListener(@NonNull OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public FileDownloadTask addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public FileDownloadTask addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }
}
