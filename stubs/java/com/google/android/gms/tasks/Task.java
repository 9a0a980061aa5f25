// Stand-in for Google Play Services (play-services-tasks Task): the result of an asynchronous
// operation; here only tasks that have already completed exist.
package com.google.android.gms.tasks;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public static <T> Task<T> completed(final boolean successful) {
        return new Task<T>() {
            @Override
            public boolean isSuccessful() {
                return successful;
            }
        };
    }
}
