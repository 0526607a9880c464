/*
 * Shows an update prompt built from the "description", "url" and "version" intent extras. If the
 * user downloads, it streams the file at "url" in a background task into a private app directory,
 * with a progress dialog. When the file is complete, it makes it readable, checks that its signing
 * certificates match this app's, and opens the package installer; if they differ, it deletes the
 * file. Each way of giving up writes the current time under "check_version_time", sets
 * IndexActivity.ACESSABLE_TOP to true and finishes the activity. The task and the dialog callbacks
 * share the outer fields mProgress, mFlag, mPath and mAppName.
 */
package com.lordenor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateAppTipDialog extends BaseActivity{

	private AlertDialog mDownloadDialog; // 下载进度框
	private int mProgress; // 进度
	/**
	 * Read by the download loop before each chunk; once close() sets it false, the loop stops and
	 * no install is started.
	 */
	private boolean mFlag = true; // 控制 线程的中止
	private String mAppName;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	/**
	 * Nothing in this class changes it, so every download starts again from byte 0.
	 */
	private int mStartPosition = 0;
	private String mPath;
	private LinearLayout mProgressLayout;
	private AlertDialog mCustomAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("UpdateAppTidDialog onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatedialog);
		String des = getIntent().getStringExtra("description");
		// 下载地址
		final String url = getIntent().getStringExtra("url");
		String version = getIntent().getStringExtra("version");
		// The regex matches the literal four characters backslash, r, backslash, n, so text sent
		// with escaped line breaks shows as real lines. The description extra is required, since
		// it is dereferenced here.
		String description = des.replaceAll("\\\\r\\\\n", "\r\n");
		mCustomAlertDialog = new AlertDialog.Builder(this)
				.setTitle("电商新闻"+version)
				.setMessage(description)
				.setPositiveButton("下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCustomAlertDialog.dismiss();
								LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
								mProgressLayout = (LinearLayout) inflater
										.inflate(R.layout.downloadaopp_progress,
												null);
								// These views must exist before the task starts, because
								// onProgressUpdate writes into mProgressBar's text view as soon as
								// the first progress is published.
								mProgressBar = (ProgressBar)mProgressLayout.findViewById(R.id.cnr_progressbar);
								mProgressText = (TextView) mProgressLayout
										.findViewById(R.id.cnr_progressbar_text);
								DownloadAsyncTask asyncTask=new DownloadAsyncTask(url,
										mProgressBar);
								asyncTask.execute();
								mDownloadDialog = new AlertDialog.Builder(
										UpdateAppTipDialog.this).create();
								mDownloadDialog.setTitle("温馨提示");
								mDownloadDialog.setMessage("正在下载,请等待...");
								mDownloadDialog.setView(mProgressLayout);
								mDownloadDialog.setCanceledOnTouchOutside(false);
				                mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
										// close() stops the read loop and skips the install.
										// cancel(true) interrupts the task, and the framework then
										// calls onCancelled instead of onPostExecute, which
										// deletes a partial file.
										asyncTask.close();
										asyncTask.cancel(true);
										Settings.putLong(getContentResolver(), "check_version_time", System.currentTimeMillis());
										IndexActivity.ACESSABLE_TOP.set(true);
										mCustomAlertDialog.dismiss();
										finish();
									}
								});
								mDownloadDialog.show();
								// Once a download starts, the stored check time becomes 0 rather
								// than the current time; the cancel listener above overwrites it
								// with the current time if the download is abandoned.
								Settings.putLong(getContentResolver(), "check_version_time", 0L);
							
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Settings.putLong(getContentResolver(), "check_version_time", System.currentTimeMillis());
						IndexActivity.ACESSABLE_TOP.set(true);
						mCustomAlertDialog.dismiss();
						finish();
					}
				}).create();
		mCustomAlertDialog.setCanceledOnTouchOutside(false);
		// With both off, the prompt can only be closed through its two buttons.
		mCustomAlertDialog.setCancelable(false);
		mCustomAlertDialog.show();
	}
	
	/**
	 * Downloads the file on a worker thread. The execute() arguments are ignored; the URL comes
	 * from the constructor. Progress goes through the outer mProgress field, not through the
	 * published values.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
		public ProgressBar progressBar = null;
		private String url;
		private File file;
		public DownloadAsyncTask(String url, ProgressBar progressBar) {
			this.url = url;
			// The file name is kept in the outer field, because the install step after the
			// download rebuilds the path from mPath and mAppName.
			mAppName = "ebrun.apk";
			this.progressBar = progressBar;
		}

		@Override
		protected String doInBackground(String... params) {
			// 只有本应用可写的私有目录, 安装程序可读
			File f = getDir("updata", MODE_WORLD_READABLE);
			mPath = f.getPath();

			try {
				//创建URL
				URL updataurl = new URL(url);
				//打开联接
				HttpURLConnection connUrl = (HttpURLConnection) updataurl
						.openConnection();
				connUrl.setAllowUserInteraction(true);
				// 获取文件大小
				int hfilelength = connUrl.getContentLength();
				// 输入流
				InputStream updatais = connUrl.getInputStream(); 
				// 打开要保存的文件,以便于向里面写入字节流
				file = new File(mPath + "/" + mAppName);
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				// 去掉旧文件多出的字节, 移动到停止的位置
				raf.setLength(mStartPosition);
				raf.seek(mStartPosition);
				byte[] buffer = new byte[1024];
				// 当前长度
				int currentFileLength = mStartPosition;

				Logger.d("DownloadAsyncTask===========");

				// The loop ends when mFlag is cleared, the stream ends, or the bytes written reach
				// the reported length; getContentLength gives -1 when the length is unknown.
				while (mFlag) {
					// 每次读入到buf为1024个字节，如果读到最后一行不够1024个字节时，read（）方法会告诉buf实际长度
					publishProgress(mProgress);
					int i = updatais.read(buffer);
					// 读到流末尾
					if (i == -1) {
						// 没有文件大小时, 读到末尾即下载完成
						if (hfilelength == -1) {
							mProgress = 100;
						}
						publishProgress(mProgress);
						break;
					}
					// 写入文件
					raf.write(buffer, 0, i);
					currentFileLength += i;
					// 计算进度条位置
					if (hfilelength != -1) {
						// Integer truncation: with 204800 total bytes, 51200 written gives 25, but
						// 204799 gives 99, so 100 is reached only when every byte has arrived.
						mProgress = (int) (currentFileLength * 100.0F / hfilelength);
					}
					// 已经下载完成
					if (currentFileLength == hfilelength) {
						publishProgress(mProgress);
						break;
					}
				}
				updatais.close();
				raf.close();
				connUrl.disconnect();
			} catch (Exception e) {
				// Any failure (bad URL, connection, I/O) lands here; mProgress then stays below
				// 100, so onPostExecute reports failure.
				Logger.d("",e);
			}
			// 判断下载是否完成
			if (mProgress == 100) { // 下载完成
				// Sets the file to mode 644 so the installer can read it; the process is started
				// but not waited for.
				String[] command = {"chmod", "644", mPath + "/" + mAppName};
				ProcessBuilder builder = new ProcessBuilder(command);
				try {
					builder.start();
				} catch (IOException e) {
					Logger.d("",e);
				}
				// If the user cancelled while the file was completing, mFlag is false and no
				// install is offered.
				if (mFlag) {
					File apkFile = new File(mPath, mAppName);
					if (hasSameSignature(apkFile)) {
						Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
						installApkIntent.setDataAndType(Uri.fromFile(apkFile),
								"application/vnd.android.package-archive");
						startActivity(installApkIntent);
					} else {
						Logger.d("downloaded apk signature does not match");
						apkFile.delete();
					}
				}
			}
			return "sucess";
		}

		public void close() {
			mFlag = false;
		}
		
		@Override
		protected void onCancelled() {
			// Runs on the UI thread after cancel(true); a non-empty partial file is deleted.
			if(file!=null&&file.length()!=0){
				file.delete();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// 下载出错或未下完: 提示并按取消收尾
			if (mProgress != 100) {
				Toast.makeText(UpdateAppTipDialog.this, "下载失败", Toast.LENGTH_SHORT).show();
				mDownloadDialog.cancel();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressBar != null) {
				// Uses the shared mProgress rather than values, so each call shows the latest
				// computed percentage.
				progressBar.setProgress(mProgress);
				mProgressText.setText(mProgress + "%");
			}
			super.onProgressUpdate(values);
		}

	}
	
	/**
	 * Arrays.equals compares the certificate arrays element by element, in order, so they match
	 * only with the same count and order. An archive that can't be parsed, has no signatures, or
	 * raises any exception gives false.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0 || own.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			Logger.d("", e);
			return false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("UpdateAppTidDialog onStart");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger.d("UpdateAppTidDialog onStop");

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("UpdateAppTidDialog onDestroy");
	}
	
	@Override
	protected void init() {
		mIsTop = false;
	}
}
