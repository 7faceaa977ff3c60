// Stand-in for Firebase Cloud Storage's StorageReference (com.google.firebase.storage.StorageReference): a path in the
// local folder of FirebaseStorage. Results are completed on the main thread, as the real SDK delivers them.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    File file() {
        return new File(storage.root, path);
    }

    /** Copies the file at uri (a file:// Uri) to this path. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(new File(uri.getPath()), file());
        storage.worker.execute(task::run);
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        storage.worker.execute(() -> {
            File stored = file();
            if (stored.isFile()) {
                Uri uri = Uri.fromFile(stored);
                MAIN.post(() -> source.setResult(uri));
            } else {
                MAIN.post(() -> source.setException(notFound()));
            }
        });
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        storage.worker.execute(() -> {
            if (file().isFile() && file().delete()) {
                MAIN.post(() -> source.setResult(null));
            } else {
                MAIN.post(() -> source.setException(notFound()));
            }
        });
        return source.getTask();
    }

    private Exception notFound() {
        // The real SDK fails with a StorageException instead.
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
