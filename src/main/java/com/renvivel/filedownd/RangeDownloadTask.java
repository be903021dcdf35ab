/*
 * Downloads one URL into its target file with an HTTP Range request, resuming from the stored
 * downloadedSize when the file still exists. load stores the entry's DownloadInfo; requestDownload
 * inserts it in the DAO, chooses the start offset and executes the call; downloadResponse streams
 * the body into a RandomAccessFile. Progress goes to the listener at most once a second and to the
 * database at most every three seconds. The returned DownloadProgress has result text only on
 * failure, and per-download state lives in fields, so FileDownloader creates one instance per
 * download.
 */
package com.renvivel.filedownd;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvivel.filedownd.database.DownloadInfoDao;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.netlib.base.NetClient;
import com.renvivel.task.TaskLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public class RangeDownloadTask implements TaskLoader<DownloadEntry, String> {

    /**
     * Byte position to write next; requestDownload assigns it before downloadResponse unboxes it.
     */
    public Long offset;
    public RandomAccessFile file = null;
    public DownloadProgress result = new DownloadProgress();

    public DownloadInfoDao store;
    public DownloadInfo info;

    public RangeDownloadTask(DownloadInfoDao store) {
        this.store = store;
    }

    @Override
    public DownloadProgress load(@NonNull DownloadEntry entry, ProgressListener listener) {
        if (entry == null) {
            return null;
        }

        info = entry.getInfo();

        return requestDownload(listener);
    }

    private void updateState(DownloadInfo info, String state) {

        try {
            info.state = state;
            // A completed download's row is deleted rather than updated, so only unfinished
            // records stay in the database.
            if(DownloadInfoDao.STATUS_COMPLETED.equals(state)){
                store.deleteDownloadInfo(info);
            }
            else{
                store.updateDownloadInfo(info);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parse Response Entity to File
     */
    private DownloadProgress downloadResponse(Response response, ProgressListener listener) throws IOException {
        InputStream is = null;
        try {
            if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_PARTIAL) {
                byte[] buf = new byte[1024 * 4];
                is = response.body().byteStream();

                long contentLength = response.body().contentLength();
                // 200 means the server ignored the Range header and is sending the whole file, so
                // writing restarts at zero.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    offset = 0l;
                }

                // Example: resuming at 1000 with a 206 body of 3000 bytes gives a totalSize of
                // 4000. An unknown length (-1) makes the total offset - 1.
                info.totalSize = contentLength + offset;
                long totalLength = info.totalSize;

                File oldFile = new File(info.filePath);
                //if file not exists
                if (!oldFile.exists()) {
                    boolean result = oldFile.createNewFile();
                    //if file is not created successfully
                    if (!result) {
                        updateState(info, DownloadInfoDao.STATUS_FAILED);
                        this.result.setResult("创建文件失败");
                        return this.result;
                    } else {
                        // A newly created file has nothing to resume from.
                        offset = 0l;
                    }
                }

                file = new RandomAccessFile(oldFile, "rw");
                // Truncates anything past offset, so stale bytes beyond the resume point cannot
                // survive.
                file.setLength(offset);
                file.seek(offset);

                int percent = 0;
                long lastProgressTime = 0;
                long lastWriteToDbTime = 0;
                // An interrupt ends the loop and returns the result without setting the completed
                // state.
                while (!Thread.currentThread().isInterrupted()) {
                    int read = is.read(buf);
                    if (read != -1) {
                        file.write(buf, 0, read);

                        offset += read;

                        // Capped at the total in case the body runs past the declared length.
                        info.downloadedSize = offset < totalLength ? offset : totalLength;

                        // Example: 512 of 2048 bytes gives 25.
                        percent = (int) (offset * 1F / totalLength * 100);
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastProgressTime) >= 1000) {
                            lastProgressTime = currentTime;
                            info.state = DownloadInfoDao.STATUS_DOWNLOADING;
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        }
                        if ((currentTime - lastWriteToDbTime) >= 3 * 1000) {
                            lastWriteToDbTime = currentTime;
                            updateState(info, DownloadInfoDao.STATUS_DOWNLOADING);
                        }
                    } else {
                        // End of stream marks the download complete, which deletes its row.
                        updateState(info, DownloadInfoDao.STATUS_COMPLETED);
                        break;
                    }
                }

                return result;
            } else {
                //if error occurred,update state to uncompleted
                updateState(info, DownloadInfoDao.STATUS_FAILED);
                // The body is closed explicitly, because an error response never reaches the
                // stream read.
                response.body().close();
                result.setResult("下载失败");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();

            //if error occurred,update state to uncompleted
            updateState(info, DownloadInfoDao.STATUS_FAILED);

            this.result.setError(e);
            this.result.setResult("下载失败");
            return result;
        } finally {
            // Both streams are closed on every path; a close failure throws an IOException, which
            // requestDownload turns into a network-error result.
            if (is != null) {
                is.close();
            }
            if (file != null) {
                file.close();
            }
        }
    }

    private DownloadProgress requestDownload(ProgressListener listener) {

        if (info != null && !TextUtils.isEmpty(info.url)) {
            // The record is inserted before the offset is chosen; a record without a URL is not
            // stored.
            store.insertDownloadInfo(info);
        }

        offset = info.downloadedSize;
        // The download resumes only when the stored size is within 0..totalSize and the file still
        // exists; otherwise it restarts at zero. From startDownload both sizes are 0, so the
        // offset is 0.
        if (offset < 0 || offset > info.totalSize
                || (info.filePath != null && !new File(info.filePath).exists())) {
            offset = 0l;
        }

        String url = info.url;
        url = StringUtils.escapeNonPrintable(url);
        // The escaped URL is what the completion message carries back to the handler.
        result.setUrl(url);
        result.setName(info.key);
        result.path = info.filePath;
        // "bytes=N-" asks for everything from N onward; with N = 0 the server may answer either
        // 200 or 206.
        Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + offset + "-")
                .build();

        NetClient.getClient().dispatcher();

        try {
            // execute blocks the task's thread until the response headers arrive; failures before
            // that become a network-error result.
            Response response = NetClient.getClient().newCall(request).execute();
            return downloadResponse(response, listener);
        } catch (IOException e) {
            result.setError(e);
            result.setResult("网络错误");
            return result;
        } catch (Exception e) {
            result.setError(e);
            result.setResult("网络错误");
            return result;
        }
    }

}
