/*
 * Runs an in-app update: a confirm dialog, a network check, an optional mobile-data warning, then
 * a background download of the APK into the external storage download folder while a progress
 * dialog is shown, and finally a signature check before the file is handed to the system
 * installer. The download thread never touches views; it posts codes to the private handler, which
 * updates the progress dialog, installs on success or reports failure. The caller's handler is
 * sent the empty message 100 on user cancel, no network, a failed download or a mismatched
 * signature. Callers start the flow with showNoticeDialog.
 */
package com.jallarex.callbus_ryujo.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jallarex.callbus_ryujo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 软件更新下载管理器
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {

	/* 下载中 */
	private static final int DOWNLOAD_ING = 1;
	
	private static final int DOWNLOAD_SUCCESS = 2;
	
	/* 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;
	
	/* 取消更新 */
	private static final int CANCELUPDATE = 6;
	
	private Context context;

	/* 更新进度条 */
	private ProgressDialog progressDialog;

	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	
	// 全新apk文件名称
	private String apk_file_name = "";
	// 全新apk文件下载路径
	private String download_url = "";

	/**
	 * Caller's handler; the only thing ever sent to it is the empty message 100, posted when the
	 * update is abandoned or fails.
	 */
	private Handler mHandler;
	
	/**
	 * The APK file name comes from a string resource, so every download writes to the same file
	 * name in the download folder.
	 */
	public UpdateManager(Context context,Handler mHandler,String url) {
		this.context = context;
		this.mHandler = mHandler;
		apk_file_name =context.getResources().getString(R.string.down_text);
		download_url=url;
	}
	
	/**
	 * Percentage written by the download thread and read by the handler when DOWNLOAD_ING arrives;
	 * the dialog shows whatever value is current when the message is handled.
	 */
	private int progress;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs UpdateManager; that thread must have a looper, normally the UI thread, because
	 * every case touches dialogs or toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case DOWNLOAD_ING:
				progressDialog.setProgress(progress);
				break;
				
			case DOWNLOAD_SUCCESS:
				installApk();
				break;
				
			case DOWNLOAD_FAIL:
				Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(100);
				progressDialog.dismiss();
				break;
			
			case CANCELUPDATE:
				//界面附加操作
				mHandler.sendEmptyMessage(100);
				break;
			}
		};
	};

	/**
	 * Set by the download thread before any success message is posted, then reused by installApk
	 * to rebuild the same file path.
	 */
	private String savePath;

	public void showNoticeDialog() {
		showUpdateDialogAlert();// 显示更新提示框
	}
	
	/* 下载更新进度条 */
	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT); 
		progressDialog.setMessage("正在更新，请稍候...");
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The flag is checked after each chunk is written, so the download thread leaves its loop
		// within one more read and closes its streams without posting success.
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 取消更新
						handler.sendEmptyMessage(CANCELUPDATE);
						cancelUpdate = true;
					}
				});
		progressDialog.show();
		// The dialog exists before the thread starts, so the first DOWNLOAD_ING message finds
		// progressDialog set.
		downloadApk();
	}

	private void downloadApk() {
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {

		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获取SDCard的路径
					String sdPath = "" + Environment.getExternalStorageDirectory();
					savePath = sdPath + "/download";
					URL url = new URL(download_url);

					// 建立http连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int fileSize = conn.getContentLength();
					
					InputStream inStream = conn.getInputStream();
					File file = new File(savePath);
					
					if (!file.exists())
						file.mkdir();
					File apkFile = new File(savePath, apk_file_name);
					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// Each pass reads up to 1024 bytes and posts a progress update; a read of zero
					// or less is taken as end of stream, so success is posted and the loop left
					// before writing. Example: 512000 of 1024000 bytes gives 0.5 × 100 = 50.
					do {
						int numRead = inStream.read(buf);
						count += numRead;
						// 计算进度条的当前位置
						progress = (int) (((float) count / fileSize) * 100);
						// 更新进度条
						handler.sendEmptyMessage(DOWNLOAD_ING);
						if (numRead <= 0) {
							// 下载完成
							handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
							break;
						}
						fos.write(buf, 0, numRead);
					} while (!cancelUpdate);// 点击取消就停止下载
					fos.close();
					inStream.close();
					conn.disconnect();
				} else {
					// Without mounted external storage there is nowhere to save, and this is
					// reported exactly like a network failure.
					handler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from URL parsing through writing the file, ends in the failure
				// toast and message 100.
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		
		// The progress dialog is closed before any check, so it does not stay open after the
		// download has ended.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		File apkFile = new File(savePath, apk_file_name);
		// A missing file returns quietly, with no toast and no message to the caller.
		if (!apkFile.exists()) {
			return;
		}
		// 校验APK签名与当前应用一致
		if (!hasSameSignature(apkFile)) {
			apkFile.delete();
			Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
			mHandler.sendEmptyMessage(100);
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The context may not be an Activity, and starting an activity from a non-activity context
		// requires NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkFile.toString()),"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * Reads signatures from the downloaded archive and from the installed app and compares them as
	 * sets, so order and repeated entries do not matter; an unreadable archive, an empty or absent
	 * signature list on either side, or the own package not being found all give false, after
	 * which the caller deletes the file.
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installedInfo.signatures));
			return archiveSigs.equals(installedSigs);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Left button abandons the update; right button checks connectivity: 0 means no usable
	 * connection and abandons with a toast, 2 means mobile data and asks for confirmation first,
	 * and any other value starts the download at once.
	 */
	private void showUpdateDialogAlert(){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_alertdialog_button);
		TextView tvTipTitle = (TextView) window.findViewById(R.id.tvTipTitle);
		TextView tvInfo = (TextView) window.findViewById(R.id.tvInfo);
		TextView tvLeft = (TextView) window.findViewById(R.id.tvLeft);
		TextView tvRight = (TextView) window.findViewById(R.id.tvRight);
		tvTipTitle.setText("提示");
		tvInfo.setText(context.getResources().getString(R.string.updateVersion_infomation));
		tvLeft.setText(context.getResources().getString(R.string.updateVersion_leftButton_text));
		tvRight.setText(context.getResources().getString(R.string.updateVersion_rightButton_text));
		tvLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				handler.sendEmptyMessage(CANCELUPDATE);
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int flag=Tools.checkNetWorkIsConnect(context);
				if(flag==0){//无网络连接或者网络连接未完全连接
					dlg.dismiss();
					Toast.makeText(context, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(CANCELUPDATE);
				}else if(flag==2){//为移动网络
					dlg.dismiss();
					showNetWorkDialogAlert();// 显示情况移动网络提示框
				}else{//已连接网络
					dlg.dismiss();
					showDownloadDialog();
				}
			}
		});
	}
	
	/**
	 * Shown only for mobile data and built from the same layout as the update prompt; agreeing
	 * goes straight to the download, while refusing sends CANCELUPDATE just like the first dialog.
	 */
	private void showNetWorkDialogAlert(){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_alertdialog_button);
		TextView tvTipTitle = (TextView) window.findViewById(R.id.tvTipTitle);
		TextView tvInfo = (TextView) window.findViewById(R.id.tvInfo);
		TextView tvLeft = (TextView) window.findViewById(R.id.tvLeft);
		TextView tvRight = (TextView) window.findViewById(R.id.tvRight);
		tvTipTitle.setText("提示");
		tvInfo.setText(context.getResources().getString(R.string.netWork_infomation));
		tvLeft.setText(context.getResources().getString(R.string.netWork_leftButton_text));
		tvRight.setText(context.getResources().getString(R.string.netWork_rightButton_text));
		tvLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				handler.sendEmptyMessage(CANCELUPDATE);
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				showDownloadDialog();
			}
		});
	}
}
