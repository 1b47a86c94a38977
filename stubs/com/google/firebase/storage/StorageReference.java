// Stand-in for Firebase Storage's StorageReference.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandInData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * One object path such as "photos/thum_a.jpg". The object is the file named by the path with
 * "%" written "%25" and "/" written "%2F" (and a leading "." written "%2E").
 */
public class StorageReference {

    private final File folder;
    private final String path;

    StorageReference(File folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    /** The path below this one; "/" separates names and empty names are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(name);
            }
        }
        return new StorageReference(folder, joined.toString());
    }

    File file() {
        String name = path.replace("%", "%25").replace("/", "%2F");
        return new File(folder, name.startsWith(".") ? "%2E" + name.substring(1) : name);
    }

    /** Stores bytes as this object, replacing any earlier one. */
    public UploadTask putBytes(byte[] bytes) {
        return upload(bytes, null);
    }

    /** Stores the content of a file:// or content:// Uri, read now, as this object. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : StandInData.application().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Can't open " + uri);
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
            return upload(content.toByteArray(), null);
        } catch (IOException e) {
            return upload(null, e);
        }
    }

    private UploadTask upload(byte[] bytes, IOException readError) {
        IOException error = readError;
        if (error == null) {
            File file = file();
            folder.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                error = e;
            }
        }
        UploadTask task = new UploadTask();
        if (error == null) {
            task.succeedLater(new UploadTask.TaskSnapshot(bytes.length, new StorageMetadata(Uri.fromFile(file()))));
        } else {
            task.failLater(error);
        }
        return task;
    }

    /** The object's bytes; fails when it is missing or larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> result = new TaskCompletionSource<>();
        File file = file();
        if (!file.isFile()) {
            result.setException(notFound());
        } else if (file.length() > maxDownloadSizeBytes) {
            result.setException(new IOException("Object " + path + " has " + file.length()
                    + " bytes, more than the " + maxDownloadSizeBytes + " allowed"));
        } else {
            try {
                result.setResult(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                result.setException(e);
            }
        }
        return result.getTask();
    }

    /** A file:// Uri of the stored object; fails when it is missing. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        if (file().isFile()) {
            result.setResult(Uri.fromFile(file()));
        } else {
            result.setException(notFound());
        }
        return result.getTask();
    }

    /** Removes the object; fails when it is missing. */
    public Task<Void> delete() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        if (file().isFile() && file().delete()) {
            result.setResult(null);
        } else {
            result.setException(notFound());
        }
        return result.getTask();
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location " + path);
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
