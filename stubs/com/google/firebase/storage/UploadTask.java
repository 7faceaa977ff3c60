// Stand-in for Firebase Cloud Storage's UploadTask (com.google.firebase.storage.UploadTask): copies a local file into
// the storage folder in chunks, reporting progress, and forwards the Task API to an inner TaskCompletionSource task.
// Progress and the result are posted to the main thread in order, so every progress call comes before the result.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Unlike Firebase's UploadTask, this offers no pause, resume or cancel, and its snapshot holds
 * only the two byte counts, with no metadata, storage reference or upload session.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final File from;
    private final File to;

    UploadTask(File from, File to) {
        this.from = from;
        this.to = to;
    }

    /** Runs on a worker thread. */
    void run() {
        boolean writing = false;
        try (InputStream in = new FileInputStream(from)) {
            long total = from.length();
            to.getParentFile().mkdirs();
            writing = true;
            try (OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    TaskSnapshot progress = new TaskSnapshot(done, total);
                    MAIN.post(() -> {
                        for (OnProgressListener<? super TaskSnapshot> l : progressListeners) {
                            l.onProgress(progress);
                        }
                    });
                }
                TaskSnapshot result = new TaskSnapshot(done, total);
                MAIN.post(() -> source.setResult(result));
            }
        } catch (IOException e) {
            if (writing) {
                to.delete(); // no half-written object is left behind
            }
            MAIN.post(() -> source.setException(e));
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(@NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(@NonNull OnCompleteListener<TaskSnapshot> listener) {
        source.getTask().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWithTask(@NonNull Continuation<TaskSnapshot, Task<R>> continuation) {
        return source.getTask().continueWithTask(continuation);
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    /**
     * This stub has no cancel(), so this always returns false, whereas a cancelled Firebase upload
     * reports true.
     */
    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(@NonNull Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }
}
