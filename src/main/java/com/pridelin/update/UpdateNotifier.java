/*
 * Static helpers for the update flow: a Wi-Fi check, notifications for download progress, a
 * finished download and a failed one, and launching the installer for a downloaded APK. Every
 * notification is posted with the hashCode of one fixed string as its id, so progress, finished
 * and failed notices replace one another instead of piling up. UpdateVersionService creates a
 * progress builder once with createProgressBuilder and passes it to updateProgressNotification for
 * each new percentage. UPDATE_DIR is the external storage folder under which the service writes
 * downloads.
 */
package com.pridelin.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

class UpdateNotifier {
	public final static String UPDATE_DIR = Environment.getExternalStorageDirectory() + "/pridelin/bittrex/";

    /**
     * Returns false for a null context or when no Wi-Fi network info exists; otherwise it reports
     * whether Wi-Fi is available, which is not the same as connected.
     */
    public static boolean isWifiAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }

    /**
     * Status 0 posts a tap-to-install notice for the APK at path; any other status posts a failure
     * notice whose tap restarts UpdateVersionService with the re-download action, and then path is
     * the download URL. Only status -1 stays until the user removes it. Example: the service
     * passes 0 with the file path after a download, and -1 with the URL after a failure.
     */
    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, int status, String path) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before Lollipop the previous notice with this id, such as the progress one, is cancelled
        // before the new one is posted.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            nm.cancel("http://app.updates.example/appinfo/update/bittrex.json".hashCode());

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        if (status == -1) {
            //下载失败， 需要手动取消
            notificationBuilder.setAutoCancel(false);
        }else {
            notificationBuilder.setAutoCancel(true);
        }
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        String appName= context.getResources().getString(R.string.app_name);
        String content;
        PendingIntent pendingIntent;
        if (status == 0) {

            //安装
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            content=context.getResources().getString(R.string.update_notification_install_content);
            File apkfile = new File(path);
            Uri data = Uri.fromFile(apkfile);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);



			// From Android N the APK is shared through a FileProvider whose authority is the
			// package name plus ".provider"; getUriForFile fails unless such a provider covering
			// this path is declared.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				updateIntent.setDataAndType(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()
						+".provider", apkfile), "application/vnd.android.package-archive");
				updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}else {
				updateIntent.setDataAndType(data, "application/vnd.android.package-archive");
				updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
            // Request code 0 with FLAG_UPDATE_CURRENT makes a repeat of this notice reuse the
            // pending intent with the newest data.
            pendingIntent = PendingIntent.getActivity(context,
                    0, updateIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        } else {
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);

            Intent startIntent = new Intent(context, UpdateVersionService.class);
            // The service's re-download branch matches this action and reads the URL from "_url".
            startIntent.setAction("com_pridelin_weibiaoqing.redown.action");
            startIntent.putExtra("target", "re_download");
            startIntent.putExtra("_url", path);

            content=context.getResources().getString(R.string.update_notification_down_faild_content);
            pendingIntent = PendingIntent.getService(context, 0, startIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setContentText(content);
        notificationBuilder.setContentIntent(pendingIntent);

        nm.notify("http://app.updates.example/appinfo/update/bittrex.json".hashCode(), notificationBuilder.build());
    }

    /**
     * Shows progress out of 100 under the shared id. Before Honeycomb it fills a custom
     * RemoteViews layout with its own progress bar and also sets it as contentView on the built
     * notification; later versions use the builder's own progress bar. The builder passed in is
     * changed on every call, so the caller keeps one and passes it back each time.
     */
    @SuppressWarnings("deprecation")
    public static void updateProgressNotification(Context context, NotificationCompat.Builder builder, int progress) {
    	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_remote);
    	
    	rv.setImageViewResource(R.id.custom_progress_icon,android.R.drawable.stat_sys_download);
    	rv.setTextViewText(R.id.tv_custom_progress_title, context.getResources()
    			.getText(R.string.update_notification_progress_title));
    	
    	if (VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
    		builder.setSmallIcon(android.R.drawable.stat_sys_download);
    	}
    	
    	if(VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
    		rv.setViewVisibility(R.id.tv_custom_progress_status, View.GONE);
    		rv.setProgressBar(R.id.custom_progressbar, 100, progress, false);
    		rv.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
    		
    		builder.setContent(rv);

    		Notification notification = builder.build();
                notification.contentView = rv;

	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.notify("http://app.updates.example/appinfo/update/bittrex.json".hashCode(), notification);
    	}else {
    		if (VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
    	        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download);
    	        builder.setLargeIcon(largeIcon);
    		}
	        builder.setProgress(100, progress, false);

	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.notify("http://app.updates.example/appinfo/update/bittrex.json".hashCode(), builder.build());
    	}
        
    }
    
    /**
     * Tapping opens the activity named by the fixed class name, found through reflection; if that
     * class is absent, the intent targets UpdateVersionService instead. Before Honeycomb a plain
     * auto-cancelling builder is returned; later versions get the titled builder from
     * buildProgressBuilder.
     */
    public static NotificationCompat.Builder createProgressBuilder(Context context) {
    	Intent intent;
		try {
			Class<?> clasz = Class.forName("com.brilazo.bittrex.MainActivity");
			intent = new Intent(context,clasz);
		} catch (ClassNotFoundException e) {
            e.printStackTrace();
            intent = new Intent(context, UpdateVersionService.class);
        }
		
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			createDownloadManagerBuilder(context);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setWhen(System.currentTimeMillis()).setContentIntent(pi)
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setOngoing(false).setAutoCancel(true)
			.setSmallIcon(android.R.drawable.stat_sys_download);
			return builder;
		} else {
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download);

			return buildProgressBuilder(context, android.R.drawable.stat_sys_download, largeIcon, pi);
		}
	}

    /**
     * The builder stays after a tap because auto-cancel is off, and the large icon is set only
     * before Lollipop.
     */
    @SuppressWarnings("deprecation")
    static NotificationCompat.Builder buildProgressBuilder(final Context context, int icon, Bitmap largeIcon,
                                                           PendingIntent pi) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setContentTitle(context.getResources().getText(R.string.update_notification_progress_title))
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(icon)
            .setContentIntent(pi)
            .setTicker(null)
			.setAutoCancel(false).setOngoing(false);
		if (VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
		    builder.setLargeIcon(largeIcon);
		}
        return builder;
    }

    /**
     * Builds an auto-cancelling builder whose tap opens the same activity or the service fallback
     * with "target" set to "down_manager". Request code 1 keeps its pending intent apart from the
     * code-0 one in createProgressBuilder.
     */
    public static NotificationCompat.Builder createDownloadManagerBuilder(
                                                                          Context context) {
        Intent intent;
        try {
        	Class<?> clasz = Class.forName("com.brilazo.bittrex.MainActivity");
            intent = new Intent(context, clasz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            intent = new Intent(context, UpdateVersionService.class);
        }
        intent.putExtra("target", "down_manager");

        PendingIntent pi = PendingIntent.getActivity(context, 1, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setWhen(System.currentTimeMillis()).setContentIntent(pi)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false).setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        return builder;
    }

    /**
     * Tries three launches in turn: the platform package installer activity by explicit name, then
     * a generic ACTION_VIEW for the APK type, both through startActivityForResult with request
     * code 100, and last startActivity. The first two cast context to Activity, so any other
     * context makes both throw ClassCastException and the last step runs; FLAG_ACTIVITY_NEW_TASK
     * on updateIntent lets that start work from a non-activity context.
     */
    @SuppressWarnings("deprecation")
    public static void installApk(Context context, String path) {
    	Intent updateIntent = new Intent(Intent.ACTION_VIEW);
        File apkfile = new File(path);
        // from API 24 a file uri in an intent throws; the provider hands the file on instead
        Uri data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", apkfile) : Uri.fromFile(apkfile);
        updateIntent.setDataAndType(data, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI from FileProvider.
        updateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent installerIntent=new Intent();
        installerIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        installerIntent.setDataAndType(data, "application/vnd.android.package-archive");
        installerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            try {
                ((Activity)context).startActivityForResult(installerIntent, 100);
            }catch (Exception ex) {
                try {
                    ((Activity)context).startActivityForResult(updateIntent, 100);
                }catch (Exception ey){
                    context.startActivity(updateIntent);
                }
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
