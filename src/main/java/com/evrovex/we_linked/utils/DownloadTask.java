/*
 * Downloads the file at the given URL with an HTTP GET into a fixed file in the app cache
 * directory. Each stage is reported to the caller's Handler by message what: 2 with the content
 * length, 3 with the running byte count, then 4 on success or 5 on failure. Between chunks the
 * loop polls a cancel flag on MainApplication and resets it once it fires.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovex.we_linked.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Integer, String>{
	//用于发送消息更新界面
	private Handler mHandler;
	private Context context;
	private String mUrl;
	//下载结果
	private boolean isSuccess = true;
	private boolean isCancel = false;

	public DownloadTask(Context context,Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}
	@Override
	protected String doInBackground(String... params) {
		mUrl = params[0];
		Log.e("OOO", "KKK" + mUrl);
        // 创建GET请求
        HttpGet httpRequest = new HttpGet(mUrl);
        OutputStream fileOutput = null;
        InputStream inputStream = null;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // 取得HTTP response
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            HttpEntity entity = httpResponse.getEntity();
            long length = entity.getContentLength();
            // HttpEntity reports a negative length when the server sends none, so receivers must
            // handle that value.
            mHandler.obtainMessage(2, length).sendToTarget();
            Log.e("length--", "length---"+length);
            // 将响应内容写入缓存目录下的文件
            inputStream = entity.getContent();
            byte[] buffer = new byte[1024];
            int read = -1;
            int count = 0;
            String filePath = context.getCacheDir().getAbsolutePath(); // 设置路径
            String fileName = filePath + "/LeKu.apk";
            File file = new File(fileName);
            // createNewFile does nothing if the file exists; the FileOutputStream then truncates
            // it, so each download replaces the previous one.
            file.createNewFile();
            fileOutput = new FileOutputStream(file);
            while((read = inputStream.read(buffer)) != -1) {
            	//检测是否取消下载
            	isCancel = MainApplication.getInstance().isCancelDownload(); 
            	if(isCancel){
            		// The flag is reset here so the next download does not stop at once.
            		MainApplication.getInstance().setCancelDownload(false);
            		isSuccess = false;
            		break;
            	}
            	fileOutput.write(buffer, 0, read);
                count += read;
                // Progress is the running total, e.g. 1024, 2048 and so on, each becoming a what 3
                // message on the UI thread.
                publishProgress(count);
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	// Any request, read or write error ends in a what 5 message.
        	isSuccess = false;
        }
        finally{
            try {
            	if(inputStream != null){
            		inputStream.close();
            	}
            	if(fileOutput != null){
            		fileOutput.close();
            	}
			} catch (IOException e) {
			}
        }
		return mUrl;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String result) {
		//通知下载结果
		if(result.equals(mUrl) && isSuccess){
			// Reached only for a finished, uncancelled download; a cancel or an exception sends 5
			// instead.
			mHandler.obtainMessage(4).sendToTarget();
		}else{
			mHandler.obtainMessage(5).sendToTarget();
		}
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		Message message = new Message();
		message.what = 3;
		message.obj = values[0]; 
		mHandler.sendMessage(message);  
		super.onProgressUpdate(values);
	}
}
