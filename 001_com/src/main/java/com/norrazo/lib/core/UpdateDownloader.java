/*
 * Downloads a plugin file over HTTP into the app's private plugin_down directory and resumes a
 * partly downloaded file when one fits. download chains three Rx steps on a new thread.
 * getRemoteFileLength asks the server for the size, buildTargetFile picks or creates a local file
 * whose name records the process name, pid and that size, and downloadFile fills it and drops the
 * .part suffix. The observer then checks the recorded size against the bytes on disk before
 * calling DownloadCallback. The steps share the UpdateState that each download call replaces, and
 * the callback field.
 */
package com.norrazo.lib.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.norrazo.lib.utils.FileUtil;
import com.norrazo.lib.utils.Log91;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 插件下载工具，支持断点续传
 */

public class UpdateDownloader {
    public static final String TAG = "norrazo_down";
    private DownloadCallback callback;
    private OkHttpClient okHttpClient;

    /**
     * Counters for the current download: getRemoteFileLength sets fileLength, and downloadFile
     * sets the byte counts.
     */
    public static class UpdateState{
        /**
         * Bytes the target file holds so far; it starts at the length already on disk and grows
         * with each buffer read.
         */
        public long currentLength;
        /**
         * Length the file had before the request, which is the offset sent in the Range header.
         */
        public long rangeLength;
        public long fileLength;
        public int progress;
        public File apkFile;
        /**
         * Set to true when the final name or length check in onNext rejects the file.
         */
        public boolean updateFail=false;

        /**
         * Percent of fileLength on disk, e.g. 2500 of 5000 bytes gives 50. Before any length is
         * known both values are 0, so 0 * 100.0 / 0 is NaN and the int cast gives 0.
         */
        public int buildProgressInt(){
            return (int) (currentLength * 100.0 / fileLength);
        }
    }

    public interface DownloadCallback {
        void onComplete(File file);

        void onError(Throwable e);
    }

    private static UpdateDownloader instance;

    /**
     * Created on the first call; the constructor is private, so this is the only way to get an
     * instance.
     */
    public static UpdateDownloader getInstance() {
        if (instance == null) {
            instance = new UpdateDownloader();
        }
        return instance;
    }

    private UpdateState updateState;

    private UpdateDownloader() {
        // One client with 30-second timeouts serves both the length probes and the download
        // itself.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns at once and reports only through callback, which is also stored in the field that
     * notifyDownloadError reads. Each call replaces updateState, so a second call while one is
     * running resets the counters the first one uses.
     */
    public void download(final String url, final Context context, final DownloadCallback callback) {
        updateState = new UpdateState();
        this.callback = callback;
        // The length feeds the choice of target file, and that file feeds the download. An error
        // in any step skips the later steps and reaches onError below.
        getRemoteFileLength(url).flatMap(new Function<Long, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(Long length) throws Exception {
                File rootDir = new File(getDownPluginPath(context));
                Log91.i(TAG, "plugin apk length:"+length);
                Log91.i(TAG, "plugin apk rootDir:"+rootDir);
                return buildTargetFile(context, rootDir, length);
            }
        }).flatMap(new Function<File, ObservableSource<File>>() {
            @Override
            public ObservableSource<File> apply(File targetFile) throws Exception {
                return downloadFile(url, targetFile);
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new Observer<File>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            // Receives the renamed file from downloadFile, whose name now ends in .dat without
            // .part.
            @Override
            public void onNext(File file) {
                //校验文件名中记录的长度与实际文件长度是否一致
                String fileName = file.getName();
                Log91.i(TAG, "校验文件名-->" + fileName);
                // For "plugin_com.x:remote_1234_5000_.dat" the parts are plugin, com.x:remote,
                // 1234, 5000 and .dat. The second-to-last part is the recorded server length.
                String[] result = fileName.split("_");
                // 进程名可含下划线，长度取倒数第二段
                if (result.length >= 5 && result[0].equals("plugin")) {
                    String reallyLength = result[result.length - 2];
                    Log91.i(TAG, "记录文件长度-->" + reallyLength + "--真实文件长度-->" + file.length());
                    // A size that differs from the length recorded at start means the file was
                    // changed, so it is deleted rather than handed to the caller.
                    if (Long.valueOf(reallyLength) != file.length()) {
                        FileUtil.delete(file);
                        Log91.i(TAG, "文件长度不一致,文件被复写过");
                        updateState.updateFail=true;
                        notifyDownloadError("文件长度不一致,文件被复写过");
                        return;
                    }
                }else{
                    // A name with fewer than five parts or another prefix cannot be checked, so
                    // the file is deleted and reported as an error.
                    FileUtil.delete(file);
                    updateState.updateFail=true;
                    notifyDownloadError("下载的temp文件名由五部分组成，现在不符合规则");
                    return;
                }

                // An empty file is reported as an error but is not deleted.
                if(file.exists() && file.length()==0){
                    notifyDownloadError("文件长度为零，空文件");
                }else{
                    if (file.exists() || file.isFile()) {
                        // Here callback is the download parameter captured by this observer, not
                        // the field.
                        if (callback != null) {
                            callback.onComplete(file);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new Exception("下载失败了"));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached for failures from the length probe, the file selection or the transfer.
                Log91.i("下载失败","download");
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Reads the field, which holds the callback of the most recent download call.
     */
    private void notifyDownloadError(String message){
        if (callback != null) {
            callback.onError(new Exception(message));
        }
    }

    /**
     * Sends a HEAD request when tryGetHeader is true, otherwise a GET, and returns the body's
     * content length. It returns -1 for an unsuccessful status, a missing body or any exception.
     */
    private long requestFileLength(String url, boolean tryGetHeader) {
        Response response = null;
        Request.Builder builder;
        try {
            builder = new Request.Builder();
            // Asks for an uncompressed response so the reported length is the raw file size.
            builder.addHeader("Accept-Encoding", "identity");
            if(tryGetHeader){
                builder.head();
            }
            Request request = builder.url(url).build();
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // contentLength is -1 when the server gives no length, which makes the caller
                    // try a GET.
                    return body.contentLength();
                }
            }

        } catch (Exception e) {
            Log91.i(TAG, "requestFileLength " + (tryGetHeader ? "HEAD" : "GET") + " fail:" + e.getMessage());
        } finally {
            if (response != null) {
                // Closing releases the connection, including for the GET whose body is never read.
                response.close();
            }
        }

        return -1;
    }

    /**
     * 文件命名规则：固定前缀+临时后缀
     * 前缀：plugin_{进程名}_{进程id}_{原始文件大小}_.dat
     * <p>
     * 后缀：.part 标明正在下载
     *
     * @param targetFile
     * @param runningAppProcesses
     * @return true：该文件可继续使用 false：文件不符合规则、长度与服务器不一致或正被其他运行中的进程使用
     */
    private boolean pickFile2ContinueDownload(File targetFile, List<ActivityManager.RunningAppProcessInfo> runningAppProcesses, long fileLength) {
        // Accepts the file only if it exists, is a regular file, its name follows the pattern, its
        // recorded length equals fileLength, and no other running process owns it.
        if (targetFile.exists() && targetFile.isFile()) {
            String fileName = targetFile.getName();
            Log91.i(TAG, "校验文件名-->" + fileName);
            // ".part" stays inside the last part, e.g. ".dat.part", so the indexes from the end
            // still work.
            String[] result = fileName.split("_");
            if (result.length >= 5 && result[0].equals("plugin")) {
                String reallyLength = result[result.length - 2];
                Log91.i(TAG, "文件长度-->" + reallyLength + "--服务器文件长度-->" + fileLength);
                // A file recorded for a different server size cannot be resumed, because its bytes
                // belong to another version.
                if (Long.valueOf(reallyLength).longValue() != fileLength) {
                    //文件长度不等服务器，继续取下一个
                    Log91.i(TAG, "文件长度不一致");
                    return false;
                }
                // Parts 1 up to the pid are joined back together, so for
                // "plugin_a_b_1234_5000_.dat" the process name is "a_b".
                String processName = TextUtils.join("_", Arrays.copyOfRange(result, 1, result.length - 3));
                String pid = result[result.length - 3];
                // 本进程上次失败留下的文件可以续传
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    // Only a match on both name and pid of another live process rejects the file.
                    // Files left by this process, or by processes no longer running, pass.
                    if (processInfo.processName.equals(processName) && Integer.valueOf(pid).intValue() == processInfo.pid && processInfo.pid != Process.myPid()) {
                        return false;
                    }
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Returns the name of the last running process with that pid, or null if there is none. In the
     * target name a null becomes the text "null".
     */
    private String getProcessName(int pID,Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }


    /**
     * Emits the file to download into, named after this process so that other processes leave it
     * alone.
     */
    private Observable<File> buildTargetFile(final Context context, final File rootDir, final long length) {

        return Observable.create(new ObservableOnSubscribe<File>() {

            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();


                if (!rootDir.exists() || !rootDir.isDirectory()) {
                    rootDir.mkdirs();
                }

                // listFiles returns null if the directory still could not be made; the check below
                // then treats it as empty.
                File[] files = rootDir.listFiles();

                File targetFile = null;
                if (files != null && files.length > 0) {

                    // Each accepted file replaces the previous choice, so the last accepted file
                    // in listing order is kept.
                    for (File tempFile : files) {
                        if (pickFile2ContinueDownload(tempFile, runningAppProcesses, length)) {
                            if (targetFile != null) {
                                long targetLength = targetFile.length();
                                long tempLength = tempFile.length();
                                int compare = Long.compare(targetLength, tempLength);
                            }
                            targetFile = tempFile;
                        }
                    }

                }
                //目标文件名：plugin_{进程名}_{进程id}_{文件长度}_.dat
                String targetName = "plugin_" + getProcessName(Process.myPid(),context)+"_"+ Process.myPid() + "_" + length + "_" + ".dat";
                // The chosen file is renamed to this process's name and pid, keeping .part if it
                // was still incomplete.
                if (targetFile != null) {
                    if (targetFile.getName().contains(".part")) {
                        targetName = targetName + ".part";
                    }
                    File newFile = new File(rootDir, targetName);
                    targetFile.renameTo(newFile);
                    targetFile = newFile;
                } else {
                    try {
                        // No reusable file was found, so an empty .part file is created and the
                        // download starts at offset 0.
                        targetName = targetName + ".part";
                        File newFile = new File(rootDir, targetName);
                        // If a file with this name already exists, pickFile2ContinueDownload did
                        // not accept it. targetFile then stays null and the step fails with
                        // "正在下载".
                        if (!newFile.exists()) {
                            targetFile = newFile;
                            targetFile.createNewFile();
                        }
                    } catch (IOException e) {
                        emitter.onError(e);
                        e.printStackTrace();
                    }
                }
                if (targetFile != null) {
                    emitter.onNext(targetFile);
                } else {
                    // tryOnError only delivers the error if the emitter has not already ended.
                    emitter.tryOnError(new Exception("正在下载"));
                }
            }
        });
    }

    /**
     * 从目标文件已有长度处续传下载
     */
    private Observable<File> downloadFile(final String url, final File targetFile) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                if (targetFile == null) {
                    Log91.i(TAG, "正在下载");
                    emitter.onError(new Exception("正在下载"));
                    return;
                }
                // Both counters start at the bytes already on disk, so progress covers the resumed
                // part too.
                updateState.currentLength = targetFile.length();
                updateState.rangeLength = targetFile.length();
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    byte[] buffer = new byte[8192];
                    Request.Builder builder = new Request.Builder();
                    // Only a non-empty file asks for the rest: with 3000 bytes on disk it sends
                    // "bytes=3000-".
                    if (targetFile.length() > 0) {
                        builder.addHeader("Range", "bytes=" + targetFile.length() + "-");
                        // An explicit empty encoding keeps the server from compressing the data,
                        // so the range offset counts raw bytes.
                        builder.addHeader("Accept-Encoding", "");
                    }
                    Request request = builder.url(url)
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    if (response == null) {
                        return;
                    }
                    // 错误应答不是文件内容，不续写；服务器不支持断点(200而非206)时整个文件重写
                    if (!response.isSuccessful()) {
                        // The response is closed before the partial file is deleted, so the next
                        // attempt starts from zero.
                        response.close();
                        FileUtil.delete(targetFile);
                        emitter.onError(new IOException("下载失败:" + response.code()));
                        return;
                    }
                    inputStream = response.body().byteStream();
                    Log91.i("downloadFile response",response.headers().toString());
                    // Appends only on 206 Partial Content. Any other success rewrites the file
                    // from the start.
                    outputStream = new FileOutputStream(targetFile.getAbsoluteFile(), response.code() == 206);
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // Counts each chunk as it is written, which is what buildProgressInt reads
                        // during the transfer.
                        updateState.currentLength += len;
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.close();
                    inputStream.close();
                    //这里只有下载成功后才能去掉后缀名
                    String keyName = targetFile.getName();
                    // Dropping .part marks the file complete; failed transfers keep the suffix and
                    // can be resumed.
                    keyName = keyName.replace(".part", "");

                    File newFile = new File(targetFile.getParentFile(), keyName);
                    boolean rename = targetFile.renameTo(newFile);
                    if (rename) {
                        emitter.onNext(newFile);
                    } else {
                        emitter.onError(new Exception("下载失败"));
                    }

                } catch (IOException e) {
                    // An I/O failure leaves the .part file and the bytes already written in place
                    // for a later resume.
                    emitter.onError(e);
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Both buildTargetFile and download use this directory under the app's private files dir.
     */
    public static String getDownPluginPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator+ "plugin_down";
    }


    /**
     * 获取要下载文件的长度，即获取连接中文件长度
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter){
                // HEAD is tried first, since it carries no body; GET is the fallback when HEAD
                // gives no length.
                long length = requestFileLength(url, true);
                if (length <= 0) {
                    length = requestFileLength(url, false);
                }
                if (length <= 0) {
                    emitter.onError(new IOException("获取服务器文件长度失败"));
                } else {
                    // fileLength is set only for a positive length, so buildProgressInt never
                    // divides by a known zero.
                    updateState.fileLength=length;
                    emitter.onNext(length);
                }
            }
        });
    }
}
