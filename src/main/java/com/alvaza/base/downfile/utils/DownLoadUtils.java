/*
 * Downloads one URL on a pool thread into a temporary ".io" file, renames it to the target path,
 * and reports cancel, failure, progress or completion to the listener through a main-looper
 * Handler. DownFile resets the retry and cancel state and schedules startDownloadTask, which
 * counts the attempt and runs doDownload. Redirects and failures (through retryOrFail) call
 * startDownloadTask again on the same thread until the shared counter passes maxRepeat.
 * Cancellation is read through canContinue from two static flags, so every instance sees them.
 * Setters must run before DownFile, because the worker reads those fields.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.HttpUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtils {
    // 最大尝试次数,大于这个次数就当成下载失败
    private final int maxRepeat = 3;
    /**
     * Passed back in every listener callback so the caller can tell tasks apart.
     */
    private long taskId;
    /**
     * When positive (set through setConfig), it replaces the response's Content-Length as the
     * progress total.
     */
    private long fixedLength;

    public static final int RESULT_NET_UNCONNECTED = -1;

    /**
     * Static, so setCancel on any instance stops every running download until the next DownFile
     * call clears it.
     */
    private static boolean cancelRequested;

    // 重试次数
    private int repeatIndex = 1;

    //进度百分比刷新间隔
    private int interval = 1;
    // 这次下载的文件长度
    private long contentLength = 0;

    // 文件的保存地址
    private String savePath;
    // 要下载的url地址
    private String url;
    // 当前请求的应用上下文语境
    private Context mContext;

    private String logTag = "DownLoadUtils";
    private final int msgProgress = 8000;
    private final int msgFailed = -8000;
    private final int msgCanceled = -8001;
    private final int msgFinished = 2000;
    // 下载监听器
    private IDownFileListener listener;
    /**
     * Runs on the main thread, so listener callbacks are UI-safe; the message code picks the
     * callback and obj carries the taskId (or a DownloadResult).
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgCanceled:
                    listener.Canceled((Long) msg.obj);
                    break;
                case msgFailed:
                    ((IDownListener) listener).onFailed((Long) (msg.obj), RESULT_NET_UNCONNECTED);
                    break;
                case msgProgress:
                    listener.onProgress((Long) (msg.obj), msg.arg2);
                    break;
                case msgFinished:
                    DownloadResult result = (DownloadResult) msg.obj;
                    listener.Finished(result.taskId, result.filePath);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean usePost = false;
    /**
     * Reset only when DownFile's runnable starts, not per retry, so a retried download reports
     * only percentages above those already reached.
     */
    private int lastProgress;

    private boolean canContinue() {
        return !allCancelled && !cancelRequested;
    }

    private static boolean allCancelled;
    private int itemTime = 40;


    /**
     * 下载文件
     */
    private void startDownloadTask() {
        LogUtil.i(logTag, "downloadFileTask:" + url + " >" + usePost);
        // repeatIndex starts at 1 and becomes 2 on the first attempt; retries need it to be at
        // most 3, so a task gets three attempts, and redirects use up the same count.
        repeatIndex++;
        doDownload();
        return;
    }

    private void doDownload() {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = HttpUtils.getHttpUrlConnection(url);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
            try {
                if (mContext != null) {
                    conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(mContext));
                }
            } catch (Exception e) {
                Log.w(logTag, "onHttpUrlConnection: " + e);
            }
            conn.setRequestMethod(usePost ? "POST" : "GET");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setChunkedStreamingMode(0);
            conn.setConnectTimeout(100000); // 设置超时时间
            conn.setReadTimeout(300000);
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            int responseCode = conn.getResponseCode();
            File tmpFile = null;
            // Shadows the field: it holds the save path on a 2xx response and the Location header
            // on a redirect.
            String url = null;
            LogUtil.i(logTag, "downloadFileTask: responseCode:" + responseCode + " mUrl:" + this.url);
            if (responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        // 获取下载内容
                        url = buildSavePath(this.url, savePath);
                        // A relative savePath with a null context gives no path, so the task is
                        // cancelled before reading the body.
                        if (TextUtils.isEmpty(url)) {
                            LogUtil.w(logTag, "onHttpUrlConnection: " + url);
                            handler.obtainMessage(msgCanceled, this.taskId).sendToTarget();
                            return;
                        }
                        tmpFile = createTempFile(url);
                        in = conn.getInputStream();
                    } else {
                        // 405 switches between GET and POST, and 411 forces GET; the exception
                        // below then sends control to retryOrFail, which retries with the new
                        // method.
                        if (responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
                            usePost = !usePost;
                        } else if (responseCode == HttpURLConnection.HTTP_LENGTH_REQUIRED) {
                            usePost = false;
                        } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == 502) {
                            // Pushing the counter past maxRepeat makes retryOrFail give up at once
                            // on 404 or 502 instead of retrying.
                            repeatIndex = maxRepeat + 5;
                        }
                        throw new Exception("responscode:" + responseCode + " url:" + this.url);
                    }
                } else {
                //遇到了重定向,第一次服务器会返回重定向的地址
                url = conn.getHeaderField("Location");
                LogUtil.i(logTag, "downloadFileTask: redirectUrl " + url);
                if (url != null && url.isEmpty() == false) {
                    // Resolves a relative Location against the current URL; a redirect without a
                    // Location ends the attempt with no listener callback.
                    this.url = new URL(new URL(this.url), url).toString();
                    if (repeatIndex <= maxRepeat && canContinue()) {
                        startDownloadTask();
                    } else {
                        handler.obtainMessage(msgCanceled, (Long) taskId).sendToTarget();
                    }
                }
                return;
            }
            long totalSize = 0;
            if (fixedLength > 0) {
                totalSize = fixedLength;
            } else {
                int sdk_int = Build.VERSION.SDK_INT;
                if (sdk_int >= Build.VERSION_CODES.N) {
                    totalSize = conn.getContentLengthLong();
                } else {
                    totalSize = conn.getContentLength();
                }
            }
            contentLength = totalSize;
            // 将数据写入文件
            boolean downloadSucceed = writeToFile(in, totalSize, tmpFile);
            if (downloadSucceed) {
                if (!canContinue()) {
                    if (tmpFile.exists())
                        tmpFile.delete();
                    LogUtil.i(logTag, "onHttpUrlConnection: " + allCancelled + " " + cancelRequested);
                    handler.obtainMessage(msgCanceled, (Long) taskId).sendToTarget();
                    return;
                }
                //处理成功下载的文件的命名
                File targetFile = new File(url);
                //check targetFile is exists
                if (targetFile.exists()) {
                    // Removing an older copy first lets the rename replace it.
                    targetFile.delete();
                }
                boolean renameResult = tmpFile.renameTo(targetFile);

                // 文件下载成功
                if (renameResult) { // 文件重命名成功
                    handler.obtainMessage(msgFinished, new DownloadResult(taskId, targetFile.getAbsolutePath())).sendToTarget();
                    return;
                }
                LogUtil.i(logTag, "renameto failed:" + tmpFile.getAbsolutePath() + " targetFile:" + targetFile.getAbsolutePath());
                retryOrFail();
            } else {
                retryOrFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Disconnects before retryOrFail, because the retry recurses on this thread before the
            // finally block runs.
            if (conn != null) conn.disconnect();
            retryOrFail();
        } finally {
            // 释放耗时操作资源
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) conn.disconnect();
        }
    }

    private void retryOrFail() {
        // A result of 0 is treated as no network: an IDownListener gets onFailed, and any other
        // listener gets Canceled.
        if (mContext != null && CoreUtils.checkNetworkInfo(mContext) == 0) {
            // 没有网络
            if (listener instanceof IDownListener && canContinue()) {
                //走ondownload接口
                handler.obtainMessage(msgFailed, 0, RESULT_NET_UNCONNECTED, (Long) taskId).sendToTarget();
            } else {
                LogUtil.i(logTag, "onRepeatdo:  " + listener);
                handler.obtainMessage(msgCanceled, (Long) taskId).sendToTarget();
            }
        } else {
            // 有网络, 尝试重新下载文件
            if (repeatIndex <= maxRepeat && canContinue()) {
                try {
                    // Waits one second on the worker thread before the next attempt.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startDownloadTask();
            } else {
                LogUtil.i(logTag, "onRepeatdo:  mRepeatIndex:" + repeatIndex);
                handler.obtainMessage(msgCanceled, (Long) taskId).sendToTarget();
            }
        }
    }

    /**
     * Sets a static flag that stops every instance; the next DownFile call on any instance clears
     * it.
     */
    public static void forceCancelAll() {
        allCancelled = true;
    }

    /**
     * With a null listener nothing happens. Only URLs starting with "http" or "ftp"
     * (case-insensitive) are scheduled; any other URL gets an immediate Canceled.
     */
    public void DownFile(IDownFileListener Listener) {
        repeatIndex = 1;
        cancelRequested = false;
        allCancelled = false;
        this.listener = Listener;
        if (Listener != null) {
            if (!TextUtils.isEmpty(url)) {
                String lc = url.toLowerCase();
                if (lc.startsWith("http".toLowerCase()) || lc.startsWith("ftp".toLowerCase())) {
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelRequested && !allCancelled) {
                                lastProgress = 0;
                                startDownloadTask();
                            }
                        }
                    });
                    return;
                }
            }
            LogUtil.e(logTag, "DownFile: " + "url is error,url: " + url);
            handler.obtainMessage(msgCanceled, (Long) taskId).sendToTarget();
        }
    }


    /**
     * The total used by the last attempt that got a 2xx response: fixedLength if set, otherwise
     * the header value.
     */
    public long getContentLength() {
        return contentLength;
    }


    public void setCancel() {
        cancelRequested = true;
    }

    /**
     * Without a context no User-Agent is sent, and buildSavePath only works when saveFileName is
     * an absolute path.
     */
    @Deprecated
    public DownLoadUtils(long taskId, String url, String saveFileName) {
        this(null, taskId, url, saveFileName);
    }

    public DownLoadUtils(Context context, long taskId, String url, String savePath) {
        this.mContext = context != null ? context.getApplicationContext() : null;
        this.taskId = taskId;
        this.url = url;
        if (!TextUtils.isEmpty(this.url)) {
            // Removes every space, not just leading and trailing ones.
            this.url = this.url.replace(" ", "").trim();
        } else {
            LogUtil.e(logTag, "DownLoadUtils param url:" + url);
        }
        this.savePath = savePath;
    }

    /**
     * steps picks the progress interval: 4 steps give 100/4 = 25 points. Values outside 2..99 keep
     * the current interval, and itemTime is stored unclamped, unlike in setItemTime.
     */
    public void setConfig(long length, int steps, int itemTime) {
        this.fixedLength = length;
        if (steps > 1 && steps < 100) {
            interval = 100 / steps;
        }
        this.itemTime = itemTime;
    }

    public void setMethod(boolean mUsePost) {
        usePost = mUsePost;
    }

    public void setInterval(int interval) {
        // Clamped to 1..20 percentage points between reports.
        this.interval = Math.min(20, Math.max(1, interval));
    }

    public void setItemTime(int itemTime) {
        // Clamped to 50..1000 ms between progress reports.
        this.itemTime = Math.min(1000, Math.max(50, itemTime));
    }

    private void createNoMediaDir(File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
        // Creates a ".nomedia" marker in the folder so media scanners skip it.
        File file = new File(path, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * An absolute savePath is used as given. Otherwise savePath acts as an extension: the file
     * becomes "<MD5 of url>_.<savePath>" in the app's external Downloads folder, so the same URL
     * maps to the same name.
     */
    private String buildSavePath(String url, String savePath) {
        if (!TextUtils.isEmpty(savePath) && savePath.startsWith("/")) {
            return savePath;
        }
        if (mContext != null) {
            File path = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            createNoMediaDir(path);
            String p = path.getAbsolutePath();
            String s = String.format("%s_.%s", MD5.getMD5(url), savePath);
            File file = new File(p, s);
            return file.toString();
        }
        return null;
    }

    private File createTempFile(String path) {
        // Writes go to "<path>.io"; only a successful, uncancelled download is renamed to the real
        // path.
        File mFile = new File(path + ".io");
        if (mFile.exists()) {// 如果文件存在
            try {
                mFile.delete();
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mFile;
    }


    /**
     * 将输入流的信息写入文件
     */
    private boolean writeToFile(InputStream is, long totalSize, File mFile) {
        FileOutputStream out = null;
        boolean isWritingSuccessed = false;
        try {
            int length = -1;
            byte[] buf = new byte[1024 * 4]; // 默认4k
            long width = 0;
            out = new FileOutputStream(mFile);
            int writeProgressed = 0;
            long mProgressTime = 0;
            // Cancellation is checked after every 4 KB chunk, so a cancel stops the copy within
            // one read.
            while ((length = is.read(buf)) != -1 && canContinue()) {
                width += length;
                out.write(buf, 0, length);
                // Example: 2048 of 8192 bytes gives 25; with interval 5 and itemTime 40, a report
                // is sent only when progress is at least 5 points above the last report and more
                // than 40 ms have passed.
                int progress = (int) ((width * 100) / (totalSize + 0.0f));
                if (progress >= writeProgressed + interval && System.currentTimeMillis() - mProgressTime > itemTime) {
                    if (progress > lastProgress && lastProgress < 100) {
                        lastProgress = progress;
                        mProgressTime = System.currentTimeMillis();

                        // Drops any queued progress message that has not been delivered, so the UI
                        // sees only the latest percentage.
                        handler.removeMessages(msgProgress);
                        handler.obtainMessage(msgProgress, 0, lastProgress, (Long) taskId).sendToTarget();
                        writeProgressed = progress;
                    }
                }
            }
            out.flush();
            isWritingSuccessed = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
        return isWritingSuccessed;
    }

    /**
     * Bundles the taskId and final path, since a Message carries only one obj for msgFinished.
     */
    private class DownloadResult {
        private long taskId;
        private String filePath;

        public DownloadResult(long taskId, String filePath) {
            this.taskId = taskId;
            this.filePath = filePath;
        }
    }
}
