/*
 * Background side of the update flow: it checks a fixed JSON endpoint for a newer version,
 * downloads the APK and reports progress, completion and failure. Requests arrive as actions in
 * onStartCommand; checks run in a CheckUpdateTask and downloads in a plain Thread. Results go back
 * through local broadcasts read by UpdateDialogHelper and through messages to the handler, which
 * runs on the main thread and posts notifications and toasts there. The downloading flag and the
 * synchronized downloadFile keep two downloads from running at once.
 */
package com.pridelin.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService extends Service {
	public static String TAG = UpdateVersionService.class.getSimpleName();
	
	/**
	 * Message codes passed from the worker code to the handler below.
	 */
	private final int MSG_PROGRESS = 0x111;
	private final int MSG_INSTALL = 0x112;
	private final int MSG_DOWNLOAD_FAILED = 0x113;
	private final int MSG_NEWEST_VERSION = 0x114;
	
	private Context context;
	private boolean downloading = false;
	private String dataDirectory = Environment.getDataDirectory().getAbsolutePath() + "/data/";
	
	
	private static TrustManager TRUST_ALL_MANAGER = new X509TrustManager() {
		
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			
		}
		
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};
	
	/**
	 * Five seconds, used for both the connect and the read timeout of each request here.
	 */
	private static int CONNECT_TIMEOUT = 5 * 1000;
	
	NotificationCompat.Builder notificationBuilder;
	
	/**
	 * Created with the service, so it handles messages on the main thread even when they are sent
	 * from worker threads.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				
				// For progress messages arg1 is the percentage; for install messages arg1 is the
				// check type and arg2 is 1 for a forced update, which is why they are broadcast as
				// "_from" and "_type".
				int progress = msg.arg1;
				
				// Made on the first progress message and reused, so each update changes one
				// notification.
				if (notificationBuilder == null) {
					notificationBuilder = UpdateNotifier.createProgressBuilder(context);
				}
				
				UpdateNotifier.updateProgressNotification(context, notificationBuilder, progress);
				break;
				
			case MSG_INSTALL:
				String path = (String) msg.obj;
				// Posts the tap-to-install notice and tells the dialog helper, which opens the
				// installer only when "_from" matches its own type.
				UpdateNotifier.showNotification(context, 0, path);
				
				Intent intent = new Intent("com.pridelin_weibiaoqing_install_new_version");
				intent.putExtra("_path", path);
				intent.putExtra("_from", msg.arg1);
				intent.putExtra("_type", msg.arg2);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				break;
				
			case MSG_DOWNLOAD_FAILED:
				String failedUrl = (String) msg.obj;
				// For failures obj is the URL, which the notice puts into its re-download intent.
				UpdateNotifier.showNotification(context, -1, failedUrl);
				break;
				
			case MSG_NEWEST_VERSION:
				Toast.makeText(context, R.string.newest_version, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set here and read by the handler and the check and download code, all of which run after
		// onCreate.
		context = getBaseContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Intents without an action do nothing; START_NOT_STICKY means the system does not restart
		// the service with a null intent after killing it.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			
			if (action.equals("com_pridelin_weibiaoqing_check_databases_and_action")) {
                checkUpdate(false, -1);
            }else if (action.equals("com_pridelin_weibiaoqing_check_app_version_action")) {
				
				// A missing "_type" counts as 1, the silent check.
				int type = intent.getIntExtra("_type", 1);
				
				CheckUpdateTask task = new CheckUpdateTask(true, type);
				
				// From Honeycomb, AsyncTask.execute runs tasks one at a time on a shared serial
				// executor, so the thread pool lets the check start without waiting behind other
				// tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					task.execute(new Void[0]);
				}
				
				
			} else if (action.equals("com.pridelin_weibiaoqing.down.action")) {
				
				UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
				int type = intent.getIntExtra("_type", 1);
				
				// While a download runs, further download requests are dropped, not queued.
				if (info != null && !downloading) {
					startDownload(info, type);
				}
				
			} else if (action.equals("com_pridelin_weibiaoqing.redown.action")) {
				
				String url = intent.getStringExtra("_url");
				
				if (!TextUtils.isEmpty(url)) {
					UpdateInfo newInfo = new UpdateInfo();
					newInfo.url = url;
					
					// A re-download carries only the URL, so it runs as type 1 and not forced, and
					// no progress broadcasts go out.
					startDownload(newInfo, 1);
				}
				
			}
			
		}
		
		return START_NOT_STICKY;
	}
	
	/**
	 * Uses the one-argument constructor, so a check it starts always has type 1; with
	 * checkAppNeedUpdate false the task does nothing.
	 */
	public void checkUpdate(boolean checkAppNeedUpdate, int type){
        CheckUpdateTask task=new CheckUpdateTask(checkAppNeedUpdate);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            task.execute();
        }
    }

    public class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

        public boolean checkAppNeedUpdate;
        public int updateType;

        public CheckUpdateTask(boolean isCheckAppNeedUpdate, int type) {
            this.checkAppNeedUpdate = isCheckAppNeedUpdate;
            this.updateType = type;
        }

        public CheckUpdateTask(boolean isCheckAppNeedUpdate) {
            this.checkAppNeedUpdate = isCheckAppNeedUpdate;
            this.updateType = 1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (checkAppNeedUpdate) {
                checkForUpdate(updateType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Runs on the task's background thread. Without Wi-Fi it returns without any broadcast.
     * Otherwise one find_new_version broadcast with the type goes out, carrying info only when the
     * server version is newer than the installed versionName. Example: server "1.10" against
     * installed "1.9" sends info; "1.9" against "1.9" sends the empty broadcast and, for type 2, a
     * toast.
     */
    public void checkForUpdate(int type) {
        if (!UpdateNotifier.isWifiAvailable(context)) {
            return;
        }
        String updateUrl = "https://app.updates.example/appinfo/update/bittrex.json";
        UpdateInfo info = fetchUpdateInfo(updateUrl);
        if (info != null) {
            // If the package lookup fails, the installed version is taken as "1.0".
            String version = "1.0";
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (compareVersions(info.version, version) > 0) {
                Intent intent = new Intent("com.pridelin_weibiaoqing.find_new_version");
                intent.putExtra("_type", type);
                intent.putExtra("_info", info);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                //已经是最新版本
                Intent intent = new Intent("com.pridelin_weibiaoqing.find_new_version");
                intent.putExtra("_type", type);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // 自动更新时，不提示，手动检查时提示最新版本
                if (type != 1) {
                    handler.sendEmptyMessage(MSG_NEWEST_VERSION);
                }
            }
        } else {
            Intent intent = new Intent("com.pridelin_weibiaoqing.find_new_version");
            intent.putExtra("_type", type);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9; a missing part
     * counts as 0. Versions that are not all numbers compare as text.
     */
    static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(as.length, bs.length); i++) {
                // Example: "2.0.1" against "2.0" reaches i = 2 with x = 1 and y = 0 and returns 1.
                // An empty part, as in "" or "1..2", makes parseInt throw and sends the pair to
                // the text comparison.
                int x = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
                int y = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            // String.compareTo may return any negative or positive int; checkForUpdate tests only
            // whether the result is above 0.
            return a.compareTo(b);
        }
    }

    /**
     * Returns null for an empty URL, a failed connection, an unreadable body or JSON missing any
     * of the three fields.
     */
    public UpdateInfo fetchUpdateInfo(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        UpdateInfo info = null;
        InputStream is = openUrlStream(url);
        if (is != null) {
            try {
                JSONObject json = new JSONObject(UpdateInfo.readStream(is));
                info = UpdateInfo.fromJson(json);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public void startDownload(final UpdateInfo info, final int type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                downloading = true;
                // The name is the URL's hashCode, so each URL maps to one file and a new download
                // of it first deletes the old copy.
                String path = UpdateNotifier.UPDATE_DIR + "update/" + info.url.hashCode()+".apk";
                File file = new File(path);
                file.getParentFile().mkdirs();
                if (file.exists()) {
                    file.delete();
                }
                // The forced flag becomes isAutoUpdate, which decides whether progress broadcasts
                // go out and what the install message reports as forced.
                downloadFile(info.url, path, true, true, info.forceUpdate, type);

                // Reset after downloadFile returns, as it catches its own exceptions and reports
                // failure itself.
                downloading = false;
            }
        }).start();
    }

    /**
     * Any value under 100 becomes a progress message; 100 becomes the install message, which
     * downloadFile sends only after the rename. Example: 99 moves the bar, 100 posts the install
     * notice and broadcast.
     */
    public void sendUpdateMessage(int progress, String path, boolean isAutoUpdate, int type) {
        Message msg = new Message();
        if (progress < 100) {
            msg.arg1 = progress;
            msg.what = MSG_PROGRESS;
        } else {
            msg.what = MSG_INSTALL;
            msg.arg2 = isAutoUpdate ? 1 : 0;
            msg.arg1 = type;

            msg.obj = path;
        }

        handler.sendMessage(msg);
    }

    private void sendDownloadFailed(String url) {
        Message message = new Message();
        message.what = MSG_DOWNLOAD_FAILED;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * Downloads into path + "_temp" and renames it to path once the byte count matches
     * Content-Length or no length was sent; a mismatch deletes the temp file and reports failure.
     * Being synchronized, a second call on this service waits for the first to finish. Returns
     * true only when the rename succeeds.
     */
    public synchronized boolean downloadFile(String url, String path, boolean sendBroadcast, boolean sendNotification, boolean isAutoUpdate,
                                             int type) {
        String fileTemp = path + "_temp";
        InputStream in = null;
        FileOutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            // Content-Length is -1 when unknown, which also keeps current < filesize false, so
            // such downloads report no progress.
            long filesize = connection.getContentLength(); // 根据响应获取文件大小

            long current = 0;
            long lastTime = 0;
            if (connection.getResponseCode() == 200) {
                in = connection.getInputStream();
                File f = new File(fileTemp);
                f.getParentFile().mkdirs();

                out = new FileOutputStream(f);
                byte[] buf = new byte[10240];

                while (true) {
                    int numread = in.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    out.write(buf, 0, numread);
                    current += numread;

                    // report progress at most every 500 ms while the size is known; the whole file
                    // is reported once, with its path, after the rename
                    long timeNow = System.currentTimeMillis();
                    if (sendBroadcast && sendNotification && (timeNow - lastTime > 500) && current < filesize) {
                        // Example: 5,120,000 of 10,240,000 bytes gives 50; current is a long, so
                        // current * 100 does not overflow for large files.
                        int progress = (int) (current * 100 / filesize);
                        sendUpdateMessage(progress, "", isAutoUpdate, type);
                        if (isAutoUpdate) {
                            Intent intent = new Intent("com.pridelin_weibiaoqing.progress");
                            intent.putExtra("_type", type);
                            intent.putExtra("_pro", progress);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        lastTime = timeNow;
                    }
                }
                // Closed before the length check and rename; the finally block closes them again.
                out.close();
                in.close();

                File tempFile = new File(fileTemp);
                // a server that sends no length (-1) has sent the whole file once the stream ends
                if (filesize < 0 || tempFile.length() == filesize) {
                    boolean renamed = tempFile.renameTo(new File(path));

                    if (sendBroadcast && sendNotification) {
                        sendUpdateMessage(100, path, isAutoUpdate, type);
                    }
                    return renamed;
                } else {
                    if (sendBroadcast && sendNotification) {
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }

                        sendDownloadFailed(url);
                    }
                    return false;
                }
            } else {
                // Any status other than 200 reports failure and returns false.
                sendDownloadFailed(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendDownloadFailed(url);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null when the connection fails; HttpURLConnection.getInputStream also throws for
     * error statuses such as 404, so those give null too.
     */
    public InputStream openUrlStream(String url) {
        InputStream is = null;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

            con.setConnectTimeout(UpdateVersionService.CONNECT_TIMEOUT);
            con.setReadTimeout(UpdateVersionService.CONNECT_TIMEOUT);
            con.setInstanceFollowRedirects(true);

            is = con.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }
}
