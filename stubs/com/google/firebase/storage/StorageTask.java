/*
 * Stand-in for com.google.firebase.storage.StorageTask: a Task of the real play-services-tasks whose
 * work is a file copy off the main thread, with progress told on the main thread before it ends.
 * Its adders return the task's own type, so the screens' chains compile as with the real client.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StorageTask<S extends StorageTask.SnapshotBase, T extends StorageTask<S, T>> extends Task<S> {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private final TaskCompletionSource<S> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super S>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static class SnapshotBase {
        private final long transferred;
        private final long total;

        SnapshotBase(long transferred, long total) {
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

    abstract S snapshot(long transferred, long total);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    void copy(final File from, final File to) {
        WORKER.execute(() -> {
            try {
                final long total = from.length();
                to.getAbsoluteFile().getParentFile().mkdirs();
                long done = 0;
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final S progress = snapshot(done, total);
                        main.post(() -> {
                            for (OnProgressListener<? super S> listener : progressListeners) {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }
                final S result = snapshot(done, total);
                main.post(() -> source.setResult(result));
            }
            catch (final Exception e) {
                // Copy errors reach listeners as the raw exception, whereas the library wraps
                // storage failures in a StorageException.
                main.post(() -> source.setException(e));
            }
        });
    }

    public T addOnProgressListener(OnProgressListener<? super S> listener) {
        progressListeners.add(listener);
        return self();
    }

    @Override
    public T addOnSuccessListener(OnSuccessListener<? super S> listener) {
        source.getTask().addOnSuccessListener(listener);
        return self();
    }

    @Override
    public T addOnSuccessListener(Executor executor, OnSuccessListener<? super S> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return self();
    }

    @Override
    public T addOnSuccessListener(Activity activity, OnSuccessListener<? super S> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return self();
    }

    @Override
    public T addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return self();
    }

    @Override
    public T addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return self();
    }

    @Override
    public T addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return self();
    }

    /**
     * Returns the plain inner Task, not this object, unlike the library's StorageTask, whose
     * addOnCompleteListener returns the StorageTask itself.
     */
    @Override
    public Task<S> addOnCompleteListener(OnCompleteListener<S> listener) {
        return source.getTask().addOnCompleteListener(listener);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<S, Task<R>> continuation) {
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

    @Override
    public boolean isCanceled() {
        // This stub offers no cancel, pause or resume, so isCanceled stays false; the library's
        // StorageTask provides all three.
        return source.getTask().isCanceled();
    }

    @Override
    public S getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> S getResult(Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }
}
