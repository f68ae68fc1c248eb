/*
 * Runs an app update as an AsyncTask. doInBackground receives the version details as seven
 * strings, may pause for the user to confirm, then downloads the package into the public Downloads
 * folder. Progress goes through publishProgress to onProgressUpdate, which maps each UpdateInfo
 * state to an UpdateCallBack call; onPostExecute then reports either the file or an error. The
 * pause is a one-shot CountDownLatch that startDownLoad or cancelDownload releases from another
 * thread. The updateFlag field decides both whether the task pauses and whether progress reaches
 * the callback.
 */
package com.fennovel.app;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.utils.CloseUtils;
import com.fennovel.app.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateManager extends AsyncTask<String, UpdateInfo, File> {
    private UpdateCallBack mUpdateCallBack;
    private String errorMessage;
    /**
     * Format string with two %s slots; the device id is appended when the instance is created, so
     * it keeps the DEVICE_ID value of that moment.
     */
    private String checkUrl = Constant.UPDATE_PATH + "detectUpdate?&appName=%s&plat=android&versionNo=%s&identity=" +
            GlobalData.DEVICE_ID;
    /**
     * Count of one: the first startDownLoad or cancelDownload releases it, and later awaits return
     * at once.
     */
    private final CountDownLatch mDownLatch = new CountDownLatch(1);
    /**
     * Volatile because cancelDownload writes it on the UI thread while doInBackground reads it in
     * prepareDownload.
     */
    private volatile boolean isDownload = true;
    /**
     * Defaults to silent, which skips the confirmation pause and suppresses every progress
     * callback.
     */
    private String updateFlag = FLAG_UPDATE_SILENCE;
    public static final String FLAG_UPDATE_SILENCE = "TAG_UPDATE_SILENCE";
    public static final String FLAG_SHOW_UPDATE_INFO = "TAG_SHOW_UPDATE_INFO";
    public static final String FLAG_HIDE_UPDATE_INFO = "TAG_HIDE_UPDATE_INFO";

    public UpdateManager() {
    }

    public UpdateManager(String updateFlag) {
        this.updateFlag = updateFlag;
    }


    public void setUpdateCallBack(UpdateCallBack updateCallBack) {
        mUpdateCallBack = updateCallBack;
    }


    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // With no callback set, the result is dropped; a null file means failure and passes
        // errorMessage, which may still be null.
        if (mUpdateCallBack == null) return;
        if (file != null) {
            mUpdateCallBack.onUpdateFileSuccess(file);
        } else {
            mUpdateCallBack.onUpdateError(errorMessage);
        }
    }

    @Override
    protected void onProgressUpdate(UpdateInfo... values) {
        super.onProgressUpdate(values);
        // Silent mode returns before any callback, so only onPostExecute reports back.
        if (isUpdateSilence()) return;
        UpdateInfo updateInfo = values[0];
        // 0: 版本信息, 1: 开始下载, 2: 下载进度
        switch (updateInfo.getUpdateState()) {
            case 2:
                if (mUpdateCallBack != null)
                    mUpdateCallBack.onUpdateProgress(updateInfo.getUpdateMaxSize(), updateInfo.getUpdateLength());
                break;
            case 1:
                if (mUpdateCallBack != null)
                    mUpdateCallBack.onUpdateStart(updateInfo.getUpdateMaxSize());
                break;
            case 0:
                if (mUpdateCallBack != null)
                    mUpdateCallBack.onUpdateResponse(updateInfo);
                break;
        }
    }


    @Override
    protected File doInBackground(String... params) {
        // Parameters are positional: versionNo, downUrl, newContent, createDate, fileName,
        // updateFlag, packetSize; fewer than seven throws ArrayIndexOutOfBoundsException.
        OkHttpClient mClient = getDownloadClient();
        String versionNo = params[0];
        String downUrl = params[1];
        String newContent = params[2];
        String createDate = params[3];
        String fileName = params[4];
        // This local flag is only stored in UpdateInfo; pausing and silence use the field set by
        // the constructor or setUpdateFlag.
        String updateFlag = params[5];
        String packetSize = params[6];
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setFileName(fileName);
        updateInfo.setDownUrl(downUrl);
        updateInfo.setVersionNo(versionNo);
        updateInfo.setNewContent(newContent);
        updateInfo.setCreationDate(createDate);
        updateInfo.setUpdateFlag(updateFlag);
        updateInfo.setPackageSize(packetSize);
        // With FLAG_SHOW_UPDATE_INFO, the details are published as state 0 and the thread blocks
        // until startDownLoad or cancelDownload counts the latch down.
        if (needAwait()) {
            publishProgress(updateInfo);
            Log.e("lzx", "等待中 ====================");
            try {
                mDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // After the wait, a cancel or unmounted external storage skips the download and returns
        // null.
        return prepareDownload() ? download(mClient, updateInfo.getDownUrl(), updateInfo.getFileName(), updateInfo
                .getPackageSize()) : null;
    }

    private OkHttpClient getDownloadClient() {
        return new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
    }

    private Request getRequest(String downUrl) {
        return new Request.Builder()
                .url(downUrl)
                .build();
    }

    public void startDownLoad() {
        mDownLatch.countDown();
    }

    /**
     * isDownload is cleared before the latch is released so the waiting thread sees it in
     * prepareDownload. Dropping the callback stops further reports, and cancel(true) interrupts
     * the running work.
     */
    public void cancelDownload() {
        isDownload = false;
        mUpdateCallBack = null;
        mDownLatch.countDown();
        cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e("lzx", "取消下载 = ");
    }

    //下载文件
    private File download(OkHttpClient mClient, String downUrl, String fileName, String packetSize) {
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS), "" + fileName);
        File temp = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS), fileName + ".temp");
        // A file already at the target name is returned without any request, so a second run
        // reuses an earlier finished download.
        if (target.exists()) return target;
        Response mResponse = null;
        InputStream mInputStream = null;
        FileOutputStream mOutputStream = null;
        try {
            mResponse = mClient.newCall(getRequest(downUrl)).execute();
            if (mResponse == null || !mResponse.isSuccessful()) return null;
            ResponseBody mBody = mResponse.body();
            if (mBody != null) {
                mInputStream = mBody.byteStream();
                // Writes to a .temp file so that the target name only appears, through renameTo,
                // after the whole body is saved.
                mOutputStream = new FileOutputStream(temp);
                // The expected size comes from the packetSize parameter, not the response; e.g.
                // "3000" with reads of 1024, 1024 and 952 bytes reports 1024, 2048 and 3000
                // against 3000.
                long length = Long.valueOf(packetSize);
                byte[] buffers = new byte[1024];
                int len;
                UpdateInfo updateInfo = new UpdateInfo();
                // State 1 announces the start, with length as the maximum and zero bytes done.
                updateInfo.setUpdateState(1);
                updateInfo.setUpdateMaxSize(length);
                updateInfo.setUpdateLength(0L);
                publishProgress(updateInfo);
                long total = 0L;
                while ((len = mInputStream.read(buffers)) != -1) {
                    mOutputStream.write(buffers, 0, len);
                    total += len;
                    UpdateInfo progressInfo = new UpdateInfo();
                    progressInfo.setUpdateState(2);
                    progressInfo.setUpdateMaxSize(length);
                    progressInfo.setUpdateLength(total);
                    publishProgress(progressInfo);
                }
                mOutputStream.flush();
            }
            // If the rename fails, null is returned and the temp file remains on disk.
            return !temp.renameTo(target) ? null : target;
        } catch (IOException e) {
            // Only this path sets errorMessage; other null results reach onUpdateError with
            // whatever it held before, initially null.
            errorMessage = "下载失败!";
        } finally {
            CloseUtils.closeIO(mResponse, mOutputStream, mInputStream);
        }
        return null;
    }

    private boolean prepareDownload() {
        return isDownload && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    //对比版本号，如果旧版本号小于新版本号，则需下载
    private boolean needDownload(String oldVersion, String now_version) {
        // Compares the strings character by character: old "1.2" against new "1.3" gives true, and
        // an empty or null version gives false.
        return !TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(now_version) && oldVersion.compareTo(now_version)
                < 0;
    }

    public boolean isAwait() {
        // True until startDownLoad or cancelDownload has released the latch.
        return mDownLatch.getCount() > 0;
    }

    public boolean isExecuted() {
        return getStatus() == Status.RUNNING;
    }

    public boolean isUpdateSilence() {
        return TextUtils.equals(FLAG_UPDATE_SILENCE, updateFlag);
    }

    private boolean needAwait() {
        return TextUtils.equals(FLAG_SHOW_UPDATE_INFO, updateFlag);
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }


    /**
     * Both callbacks that report progress and the result run on the UI thread, through
     * onProgressUpdate and onPostExecute.
     */
    public interface UpdateCallBack {
        /*显示服务端返回的版本信息*/
        void onUpdateResponse(UpdateInfo updateInfo);

        void onUpdateFileSuccess(File file);

        void onUpdateError(String errorMessage);

        void onUpdateStart(long length);

        /**
         * Receives the expected total size first and the bytes written so far second.
         */
        void onUpdateProgress(long format, long i);
    }
}
