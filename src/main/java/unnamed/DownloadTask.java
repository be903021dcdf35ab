/*
 * Runnable that downloads one url into Downloader.path under the given file name, then passes the
 * resulting file path to the callback.
 */
package unnamed;

import com.doman.core.manager.download.Downloader;
import com.doman.core.util.Logger;

public final class DownloadTask implements Runnable {

    public Downloader.DownloadCallback callback;

    public Downloader downloader;

    public String url;

    public String fileName;

    public DownloadTask(Downloader downloader, String url, String fileName, Downloader.DownloadCallback callback) {
        this.downloader = downloader;
        this.url = url;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Logger.d(Downloader.getTag(), "urlStr = " + url);
        Logger.d(Downloader.getTag(), "PATH = " + Downloader.path);
        Logger.d(Downloader.getTag(), "fileName = " + fileName);
        String apkFilePath = Downloader.download(downloader, url, Downloader.path.getAbsolutePath(), fileName);
        Logger.d(Downloader.getTag(), "apkFilePath = " + apkFilePath);
        // The callback runs on whichever thread runs this task, right after Downloader.download
        // returns.
        if (callback != null) {
            callback.onDownloadFinished(apkFilePath);
        }
    }

}
