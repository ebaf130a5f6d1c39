/*
 * Fetches a file list from the update API on the calling thread, then downloads each listed file
 * whose copy under the app's files directory is missing or has a different MD5. Each download goes
 * to a temp file, is checked against the listed MD5, is copied into place and is reported to the
 * listener. run() calls fetchUpdateList, which stores a random cvToken and sends it with the
 * request, and then handleResponse, which processes a reply only if it echoes that same token. The
 * two must therefore run in that order on one instance. Downloads finish asynchronously in
 * FileDownloadCallback.
 */
package com.telretix.browser.update;

import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.downloader.DownloadManager2;
import com.telretix.browser.downloader.DownloadManager2.DownloadListener2;
import com.telretix.browser.listener.FileDownloadListener;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务端获取文件列表，下载md5与本地不一致的文件，下载完成后回调
 */
public class UpdateChecker2 implements Runnable {

    /**
     * Base request URL; the common statistics params and the cv token are appended on every fetch.
     */
    private static final String updateUrl = AppConfig.apiServerUrl + "func.php?mp=android&type=dfupdate";
    /**
     * Random value sent as "cv" and required back in the reply; each fetchUpdateList call
     * overwrites it, so only a reply to this instance's latest request is accepted.
     */
    private String cvToken;
    /**
     * Told about each file copied into place; when null, files are still installed but nothing is
     * reported.
     */
    private FileDownloadListener listener;


    public UpdateChecker2(FileDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // fetchUpdateList returns an empty string when nothing was read, so this check covers both
        // failed requests and empty bodies.
        String result = fetchUpdateList();
        if (!TextUtils.isEmpty(result)) {
            handleResponse(result);
        }
    }



    /**
     * 本方法访问服务端获取文件列表
     *
     * @return 服务端返回的文件列表内容
     */
    private String fetchUpdateList() {
        String url = Statistics.appendCommonParams(updateUrl);
        Random random = new Random();
        // nextInt(50000) gives a value from 0 to 49999, sent as its decimal text, for example
        // "31877".
        cvToken = String.valueOf(random.nextInt(50000));
        url = Statistics.appendParam(url, "cv", cvToken);
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // Only a connect timeout is set; reading the body uses the connection's default.
            connection.setConnectTimeout(10000);
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined with no separator before
                // being parsed as one text.
                result += line;
            }
        } catch (MalformedURLException e1) {
            // Each failure is only logged, and the method returns whatever was read before it,
            // often the empty string.
            LogUtil.logException(e1);
        } catch (IOException e) {
            LogUtil.logException(e);
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    LogUtil.logException(ex);
                }
            }
        }
        return result;
    }

    /**
     * 对服务端列出的文件逐个进行比较，如果发现md5和本地不同则下载文件，下载完成后回调
     *
     * @param response 服务端返回的内容
     */
    private void handleResponse(String response) {

LogUtil.log("pwd", "result is : " + response);

        try {
            // Cuts away any text before the first "{" and after the last "}", so "cb({...});"
            // becomes "{...}". If either brace is missing, indexOf returns -1, substring throws,
            // and the catch below ignores the whole reply.
            response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            JSONObject jsonObj = new JSONObject(response);
            // The reply is used only when it has both "cv" and "data" and cv equals the token
            // sent. The comparison is String.equals on the JSON value, so a cv sent as a JSON
            // number does not match.
            if (jsonObj == null
                    || (jsonObj.has("cv")
                    && jsonObj.has("data")
                    && jsonObj.get("cv").equals(cvToken))) {

                JSONArray dataArr = jsonObj.getJSONArray("data");

                if (dataArr != null && dataArr.length() > 0) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        JSONObject fileInfo = dataArr.getJSONObject(i);
                        if (fileInfo != null) {
                            // "file" is a name relative to the app's files directory.
                            String localPath = getLocalPath(fileInfo.getString("file"));
                            // Skips entries whose resolved path falls outside the files directory,
                            // for example a name containing "../" that climbs out of it.
                            if (!isInFilesDir(localPath)) {
                                continue;
                            }
                            String localMD5 = SecurityUtil.getFileMd5(localPath);
                            // When the local file is missing, the exists test fails and the file
                            // is downloaded whatever getFileMd5 returned.
                            if ((new File(localPath)).exists() && fileInfo.getString("md5").equals(localMD5)) {
                                    LogUtil.log("pwd", "无需下载 " + fileInfo.getString("file"));
                            } else {
                                LogUtil.log("pwd", "下载 " + fileInfo.getString("file"));
                                String downloadPath = fileInfo.getString("url");
                                // The temp name is built from the loop index, so the third entry
                                // saves to the temp dir path plus "tmp2". A leftover file with
                                // that name is deleted first.
                                String savePath = JuziApp.getInstance().getTempDirPath() + "tmp" + String.valueOf(i);
                                File saveFile = new File(savePath);
                                if (saveFile.exists()) {
                                    FileUtils.deleteFile(saveFile);
                                }
                                // Carries this entry's JSON and temp path to the asynchronous
                                // completion.
                                final FileDownloadCallback callback = new FileDownloadCallback(fileInfo, savePath);
                                if (localPath.contains("shortcut.dat")) {   //下载shortcut.dat时超时时间设为10秒
                                    DownloadManager2.getInstance().downloadWithTimeout(JuziApp.getAppContext(), downloadPath, saveFile, callback, 10000);
                                } else {
                                    DownloadManager2.getInstance().download(JuziApp.getAppContext(), downloadPath, saveFile, callback);
                                }
                            }
                        }
                    }
                }


            }

        } catch (Exception e) {
            //非json返回，不处理即可
        }


    }

    /**
     * 获取文件在应用私有目录下的路径
     *
     * @param fileName 文件名
     * @return 本地文件路径
     */
    private String getLocalPath(String fileName) {
        // The name is appended as given; isInFilesDir checks that the result stays inside the
        // directory.
        return JuziApp.getAppContext().getFilesDir().toString() + File.separator + fileName;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * The trailing separator on base stops a sibling such as "files2" from passing. Any
     * IOException counts as outside.
     */
    private boolean isInFilesDir(String path) {
        try {
            String base = JuziApp.getAppContext().getFilesDir().getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载管理类的回调
     */
    private class FileDownloadCallback implements DownloadListener2 {

        private JSONObject fileInfo;
        private String savePath;

        public FileDownloadCallback(JSONObject fileinfo, String savePath) {
            this.fileInfo = fileinfo;
            this.savePath = savePath;
        }

        @Override
        public void onDownloadFinished(boolean result) {
            // On failure the temp file is left alone and nothing is reported. The local MD5 still
            // differs, so the next run lists the file for download again.
            if (!result) {
                // 下载失败
                return;
            }

            String fileMD5 = SecurityUtil.getFileMd5(savePath);
            try {
                // Copies only when the downloaded file matches the listed MD5 and the target still
                // resolves inside the files directory. Otherwise the temp file stays and the
                // listener is not called.
                if (fileMD5.equals(fileInfo.getString("md5"))
                        && isInFilesDir(getLocalPath(fileInfo.getString("file")))) {
                    FileInputStream tempIn = new FileInputStream(savePath);
                    String relativePath = fileInfo.getString("file");
                    String localPath = getLocalPath(relativePath);
                    File localFile = new File(localPath);
                    FileUtils.saveStreamToFile(tempIn, localFile);

                    // The temp copy is removed only after it has been saved to the real location.
                    FileUtils.deleteFile(new File(savePath));
                    if (listener != null) {
LogUtil.log("pwd", "fileName is : " + relativePath);
                        listener.onFileReady(relativePath, localFile);
                    }
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            } catch (IOException e) {
                LogUtil.logException(e);
            }


        }
    }
}
