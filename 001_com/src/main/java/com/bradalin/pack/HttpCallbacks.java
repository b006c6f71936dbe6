package com.bradalin.pack;

/**
 * Callbacks of HttpClient. Every callback runs on the main thread.
 */
public interface HttpCallbacks {

    interface RequestCallback<T> {
        void onSuccess(T result);

        /**
         * isOnCallback is true when the error was thrown by this callback's own onSuccess.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelInfo cancelInfo);

        /** Called last, after success, error or cancel. */
        void onFinished();
    }

    interface ProgressCallback<T> {
        void onWaiting();

        void onStart();

        void onProgress(long total, long current, boolean isDownloading);
    }

    interface Cancelable {
        void cancel();
    }

    class CancelInfo extends RuntimeException {
        public CancelInfo(String detailMessage) {
            super(detailMessage);
        }
    }
}
