// Stand-in for Firebase Storage's StorageReference: putFile copies the bytes into the app's files folder, and the download URL is that file's URI.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return "/" + path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    private File file() {
        Context context = FirebaseApp.context();
        if (context == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return new File(new File(context.getFilesDir(), "firebase-storage"), path);
    }

    /**
     * Returns a plain completed Task rather than an UploadTask, so there is no progress, pause or
     * cancel, and the bytes go to a local file, not to Cloud Storage.
     */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            File target = file();
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            long copied = 0;
            try (InputStream in = FirebaseApp.context().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null) throw new IOException("Cannot read " + uri);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    copied += n;
                }
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot(this, copied));
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(new StorageException("Upload of " + uri + " failed", e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            File stored = file();
            if (!stored.isFile()) return Tasks.forException(new StorageException("Object does not exist at location " + getPath(), null));
            // A file URI readable only inside this app, whereas Storage gives an https URL.
            return Tasks.forResult(Uri.fromFile(stored));
        } catch (RuntimeException e) {
            return Tasks.forException(new StorageException("No download URL for " + getPath(), e));
        }
    }
}
