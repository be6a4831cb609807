/*
 * Drives the update screens for one activity: it asks UpdateVersionService to check for a new
 * version, shows a checking, update or progress dialog, and reacts to the service's local
 * broadcasts about found versions, download progress and finished downloads. The constructor
 * registers the receiver, and it stays registered until release() unregisters it and dismisses
 * open dialogs. Each request carries updateType, and a found version, progress value or finished
 * download is acted on only when the broadcast's type matches it. A forced update cannot be
 * cancelled, declining it finishes the activity, and accepting it opens a progress dialog.
 */
package com.pridelin.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpdateDialogHelper {

    private Activity activity;
    private Context context;

    /**
     * Holds whichever of the checking dialog or the update dialog was shown last, so a newer
     * dialog, a result broadcast or release() can dismiss it.
     */
    AlertDialog checkDialog;
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * 1 for a silent check and 2 when the caller asked to see the current state; set by
     * checkUpdate and compared with the type in each broadcast.
     */
    private int updateType;
    private DialogReceiver receiver;

    public UpdateDialogHelper(Activity activity) {
        this.activity = activity;
        this.context = activity;

        registerReceiver();
    }

    private void registerReceiver() {
        receiver=new DialogReceiver();
        IntentFilter filter=new IntentFilter();
        // These actions must match those the service broadcasts; any other action never reaches
        // handleIntent.
        filter.addAction("com.pridelin_weibiaoqing.find_new_version");
        filter.addAction("com.pridelin_weibiaoqing_install_new_version");
        filter.addAction("com.pridelin_weibiaoqing.progress");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);
    }

    public void release() {

        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Example: checkUpdate(true) sets type 2 and shows the checking dialog at once, which the
     * later type-2 broadcast replaces or closes; checkUpdate(false) sets type 1 and shows nothing
     * unless a newer version is found.
     */
    public void checkUpdate(boolean reportCurrentState) {

        updateType = reportCurrentState ? 2 : 1;

        Intent intent = new Intent("com_pridelin_weibiaoqing_check_app_version_action");
        intent.setClass(activity, UpdateVersionService.class);

        intent.putExtra("_type", updateType);
        activity.startService(intent);

        if (reportCurrentState) {
            showCheckingDialog();
        }
    }

    /**
     * Confirming sends the download action with the same type; only a forced download sends
     * progress broadcasts, which is why only that case opens the progress dialog.
     */
    private void showUpdateDialog(final UpdateInfo info) {

        if (checkDialog != null) {
            checkDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyDialogStyle);
        builder.setTitle(R.string.version_update);
        builder.setMessage(info.forceUpdate ? R.string.force_update_msg : R.string.find_new_version);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.pridelin_weibiaoqing.down.action");
                intent.setClass(context, UpdateVersionService.class);
                intent.putExtra("_info", info);
                intent.putExtra("_type", updateType);
                intent.putExtra("_force", info.forceUpdate);
                context.startService(intent);
                dialog.dismiss();

                if (info.forceUpdate) {
                    showProgressDialog();
                }
            }
        });
        builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (info.forceUpdate) {
                    activity.finish();
                }
            }
        });

        checkDialog = builder.create();

        // A forced prompt ignores back and outside taps, leaving only the two buttons.
        checkDialog.setCancelable(!info.forceUpdate);
        checkDialog.show();
    }

    /**
     * Keeps progressBar so progress broadcasts can move it; the dialog closes only on the install
     * broadcast or release().
     */
    private void showProgressDialog() {
        if (checkDialog != null) {
            checkDialog.dismiss();
        }

        View layout = View.inflate(context, R.layout.update_progress_layout, null);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        builder.setView(layout);

        progressBar.setProgress(0);
        progressDialog = builder.show();
        progressDialog.setCancelable(false);
    }

    /**
     * Stored in checkDialog so the following find_new_version broadcast closes it, directly or
     * through showUpdateDialog.
     */
    private void showCheckingDialog() {
        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.dismiss();
        }

        View view = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView progressText = (TextView) view.findViewById(R.id.progress_txt);
        progressText.setText(R.string.is_checking_version);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        checkDialog = builder.show();
    }

    private class DialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                handleIntent(intent);
            }
        }

        private void handleIntent(Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pridelin_weibiaoqing.find_new_version")) {

                int type = intent.getIntExtra("_type", -1);
                UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
                // No info means no newer version or unreadable update data; another type belongs
                // to a different check. Both only close the checking dialog.
                if (info != null && type == updateType) {
                    UpdateDialogHelper.this.showUpdateDialog(info);
                }
                else {
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                    }
                }

            } else if (action.equals("com.pridelin_weibiaoqing_install_new_version")) {

                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The service puts the type of the check that began the download in "_from", and
                // in "_type" 1 for a forced update, 0 otherwise.
                String path = intent.getStringExtra("_path");
                int from = intent.getIntExtra("_from", -1);
                int type = intent.getIntExtra("_type", -1);

                if (updateType == from && !TextUtils.isEmpty(path)) {
                    // A forced update from a silent check finishes the activity before the
                    // installer opens.
                    if (from == 1 && type == 1) {
                        UpdateDialogHelper.this.activity.finish();
                    }
                    UpdateNotifier.installApk(activity, path);
                }

            } else if (action.equals("com.pridelin_weibiaoqing.progress")) {
                int progress = intent.getIntExtra("_pro", 0);
                int type = intent.getIntExtra("_type", -1);
                // progressBar is set only once the progress dialog exists; earlier values are
                // dropped.
                if (updateType == type && progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        }
    }
}
