/*
 * Shows an app update prompt that either opens the update URL in an external browser or downloads
 * the package into the app cache, shows progress, and hands the finished file to ApkInstaller. The
 * confirm button leads to checkWifiAndDownload, which routes to openInBrowser or downloadApk.
 * DownloadCallback then switches the layouts, sets the downloading flag and shows the install
 * prompt, whose result goes to handleInstallResult and on to one of three report methods. The
 * forceUpdate flag decides throughout whether the user may back out: forced prompts offer only a
 * confirm action and can end in exitApp, while optional prompts let the user dismiss. Every step
 * posts a named event on the Bus with an update_type label, and any dismissal cancels a running
 * download and calls the listener's onFinish.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class UpdateDialog extends BaseDialog<UpdateDialog> {

    /**
     * Handle of the current download. downloadApk cancels and replaces it before starting another,
     * and the dismiss listener cancels it.
     */
    private HttpCallbacks.Cancelable downloadTask;
    private final Executor executor = new TaskExecutor(2, true);
    /**
     * Passed to setAutoResume on each download. It starts true, and each retry path (download
     * error, failed verification) sets it to false, so every later attempt passes false.
     */
    private boolean autoResume = true;
    /**
     * Chooses between the one-button forced flow and the dismissible optional flow, and picks the
     * update_type label attached to every posted event.
     */
    private boolean forceUpdate = true;
    /**
     * When true, checkWifiAndDownload opens the URL in a browser instead of downloading it.
     */
    private boolean browserMode = false;

    private LinearLayout contentLayout;
    private TextView contentText;
    private RelativeLayout normalLayout;
    private RelativeLayout loadingLayout;
    private Button confirmButton;
    private Button cancelButton;
    private ProgressBar loadingProgress;
    private TextView speedText;
    private TextView processText;

    private String savePath = null;
    /**
     * True from onStart until onError, onSuccess, onCancelled or onFinished. While it is set,
     * checkWifiAndDownload returns at once, so repeated confirm taps start no second download.
     */
    private boolean downloading = false;
    /**
     * Counts failed installs for the life of this dialog and is never reset, so failures from
     * separate downloads add up.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 2;

    public interface UpdateListener {
        void onFinish();
    }

    private UpdateListener listener;
    private String message;
    private String url;

    /**
     * Only stores the arguments; the views are bound later in createView.
     */
    public UpdateDialog(Context context, boolean forceUpdate, boolean browserMode, String url, String message, UpdateListener listener) {
        super(context, false);
        this.listener = listener;
        this.forceUpdate = forceUpdate;
        this.browserMode = browserMode;
        this.message = message;
        this.url = url;
    }

    /**
     * Finishes the SDK's root activity and, when the dialog's context is a different activity,
     * that one too, then ends the process. The try guards only the finish calls, so System.exit(0)
     * still runs if one of them throws.
     */
    private void exitApp() {
        try {
            Activity root = WdSdkImpl.getActivity();
            if (root != null) {
                root.finish();
            }
            if (mContext instanceof Activity) {
                Activity current = (Activity) mContext;
                if (root == null || current != root) {
                    current.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    private void checkWifiAndDownload() {
        if (downloading) {
            return;
        }
        // Restores the prompt layout before routing. The loading layout comes back only when
        // onStart fires.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (browserMode) {
            openInBrowser();
            return;
        }
        // On any network other than WIFI the user must confirm first. In the forced variant,
        // cancel does nothing and the update dialog stays as the only way forward; the optional
        // variant dismisses it.
        if ("WIFI".equals(NetworkUtil.getNetworkType())) {
            downloadApk(autoResume);
        } else {
            if (forceUpdate) {
                ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_not_wifi_type_download_tips", mContext)), new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        downloadApk(autoResume);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_not_wifi_type_download_tips", mContext)), new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        downloadApk(autoResume);
                    }
                });
            }
        }
    }

    /**
     * Rejects anything that URLUtil.isNetworkUrl does not accept as an http or https URL and
     * reports it with the URL appended. Otherwise it launches an ACTION_VIEW intent. If no app
     * resolves the intent, the thrown exception lands in the catch and is reported as a browser
     * jump error, so the dialog stays open either way.
     */
    private void openInBrowser() {
        if (!URLUtil.isNetworkUrl(url)) {
            Map<String, Object> params = new HashMap<>();
            params.put("update_type", !forceUpdate ? "普更" : "强更");
            params.put("classfield", mContext.getString(ResourceUtil.getStringId("wd_update_invalid_url", mContext)) + "url=" + url);
            Bus.getDefault().post(NamedParams.of("update_outside_url_exception", params));
            if (forceUpdate) {
                ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_invalid_url", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                    @Override
                    public void onConfirm() {
                    }
                });
            } else {
                ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_invalid_url", mContext)), new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            }
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A new-task flag is needed because mContext may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
                Map<String, Object> params = new HashMap<>();
                params.put("update_type", forceUpdate ? "强更" : "普更");
                params.put("classfield", "outside=true,url=" + url);
                Bus.getDefault().post(NamedParams.of("update_jump_to_external_browser", params));
            } else {
                throw new IllegalStateException("No browser can handle url.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> params = new HashMap<>();
            params.put("update_type", !forceUpdate ? "普更" : "强更");
            params.put("classfield", "outside=true,url=" + url + ",msg=" + e.getMessage());
            Bus.getDefault().post(NamedParams.of("update_jump_external_browser_error", params));
        }
    }

    // 0: installed, 1: sent to the settings page; 4, 5 and 6 mean the package does not match
    private void handleInstallResult(int res) {
        // The two success-like codes are only reported and leave retryCount unchanged. Every other
        // code first increments retryCount, and the limit is checked before the code is examined.
        // With MAX_RETRY_COUNT 2, a first failure with CODE_SIGNATURE_MISMATCH gives retryCount 1
        // and goes to reportApkMismatch. A second failure of any code gives 2 and goes to
        // reportVerifyFailedExit.
        if (res == ApkInstaller.CODE_OK || res == ApkInstaller.CODE_PERMISSION_REQUIRED) {
            Map<String, Object> params = new HashMap<>();
            params.put("update_type", forceUpdate ? "强更" : "普更");
            if (res == ApkInstaller.CODE_OK) {
                Bus.getDefault().post(NamedParams.of("update_install_success", params));
            } else {
                Bus.getDefault().post(NamedParams.of("update_jump_to_setting", params));
            }
        } else  if (++retryCount >= MAX_RETRY_COUNT) {
            reportVerifyFailedExit();
        } else if (res == ApkInstaller.CODE_PACKAGE_MISMATCH || res == ApkInstaller.CODE_SIGNATURE_MISMATCH || res == ApkInstaller.CODE_VERSION_NOT_NEWER) {
            reportApkMismatch();
        } else {
            reportVerifyFailed();
        }
    }

    /**
     * Reached once the install failure limit is hit. In both variants, confirming ends the app;
     * only the optional variant lets the user dismiss instead.
     */
    private void reportVerifyFailedExit() {
        Map<String, Object> params = new HashMap<>();
        params.put("update_type", forceUpdate ? "强更" : "普更");
        params.put("classfield", mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed_exit", mContext)));
        Bus.getDefault().post(NamedParams.of("update_install_verify_failed_exit", params));
        if (forceUpdate) {
            ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed_exit", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                @Override
                public void onConfirm() {
                    exitApp();
                }
            });
        } else {
            ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed_exit", mContext)), new ConfirmCallbacks.ConfirmListener() {

                @Override
                public void onConfirm() {
                    exitApp();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });
        }
    }

    /**
     * In the forced variant the only choice exits the app. The optional variant dismisses on
     * either button, so no new download is offered for a package that does not match.
     */
    private void reportApkMismatch() {
        Map<String, Object> params = new HashMap<>();
        params.put("update_type", forceUpdate ? "强更" : "普更");
        params.put("classfield", "安装包异常,包名、签名、或是版本号不匹配");
        Bus.getDefault().post(NamedParams.of("update_install_apk_not_match", params));
        if (forceUpdate) {
            ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed_fatal", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                @Override
                public void onConfirm() {
                    exitApp();
                }
            });
        } else {
            ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed_fatal", mContext)), new ConfirmCallbacks.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dismiss();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });
        }
    }

    /**
     * Offers a fresh download: confirm sets autoResume to false and re-enters
     * checkWifiAndDownload, which runs the network check again.
     */
    private void reportVerifyFailed() {
        Map<String, Object> params = new HashMap<>();
        params.put("update_type", forceUpdate ? "强更" : "普更");
        params.put("classfield", mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed", mContext)));
        Bus.getDefault().post(NamedParams.of("update_install_apk_verify_failed", params));
        if (forceUpdate) {
            ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                @Override
                public void onConfirm() {
                    autoResume = false;
                    checkWifiAndDownload();
                }
            });
        } else {
            ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_verify_failed", mContext)), new ConfirmCallbacks.ConfirmListener() {

                @Override
                public void onConfirm() {
                    autoResume = false;
                    checkWifiAndDownload();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });
        }
    }

    @Override
    public View createView() {
        // Views are looked up by resource name through ResourceUtil. setupViews and the download
        // callbacks use these fields, so they must be bound here first.
        View inflate = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("wd_update_dialog", mContext), null);
        contentLayout = inflate.findViewById(ResourceUtil.getViewId("content_rl", mContext));
        contentText = inflate.findViewById(ResourceUtil.getViewId("content_tv", mContext));
        normalLayout = inflate.findViewById(ResourceUtil.getViewId("normal_rl", mContext));
        loadingLayout = inflate.findViewById(ResourceUtil.getViewId("loading_rl", mContext));
        confirmButton =inflate.findViewById(ResourceUtil.getViewId("confirm_btn", mContext));
        cancelButton = inflate.findViewById(ResourceUtil.getViewId("cancel_btn", mContext));
        loadingProgress = inflate.findViewById(ResourceUtil.getViewId("loading_pb", mContext));
        speedText = inflate.findViewById(ResourceUtil.getViewId("speed_tv", mContext));
        processText = inflate.findViewById(ResourceUtil.getViewId("process_tv", mContext));
        setCanceledOnTouchOutside(false);
        // Back-press cancel is allowed only for optional updates; touches outside the dialog never
        // dismiss it.
        if (forceUpdate) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
        // Every dismissal passes through here, whether it comes from the cancel button, a back
        // press or one of the prompt callbacks. So the running download is stopped and the caller
        // gets onFinish once per dismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        // The show event is posted each time createView runs.
        Map<String, Object> params = new HashMap<>();
        params.put("update_type", forceUpdate ? "强更" : "普更");
        Bus.getDefault().post(NamedParams.of("show_update_view", params));
        return inflate;
    }

    @Override
    public void setupViews() {
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // Hiding cancel, together with setCancelable(false), leaves confirm as the only control in
        // forced mode.
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        // An empty or null message keeps whatever text the layout supplies.
        if (!TextUtils.isEmpty(message)) {
            contentText.setText(message);
        }
        DialogUtils.fitDialogToScreen(this, mContext);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWifiAndDownload();
            }
        });
        // The event label is fixed to the optional one because this button is visible only when
        // forceUpdate is false. Dismissing first also triggers onFinish through the dismiss
        // listener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Map<String, Object> params = new HashMap<>();
                params.put("update_type", "普更");
                Bus.getDefault().post(NamedParams.of("cancel_update_app", params));
            }
        });
    }

    /**
     * reset is forwarded to setAutoResume. An invalid URL gets the same prompts as in
     * openInBrowser but a different event name.
     */
    private void downloadApk(boolean reset) {
        if (!URLUtil.isNetworkUrl(url)) {
            Map<String, Object> params = new HashMap<>();
            params.put("update_type", !forceUpdate ? "普更" : "强更");
            params.put("classfield", mContext.getString(ResourceUtil.getStringId("wd_update_invalid_url", mContext)) + "url=" + url);
            Bus.getDefault().post(NamedParams.of("update_invalid_url_exception", params));
            if (forceUpdate) {
                ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_invalid_url", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                    @Override
                    public void onConfirm() {
                    }
                });
            } else {
                ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_invalid_url", mContext)), new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            }
            return;
        }
        // Cancels any previous task first, so two downloads never run side by side toward
        // savePath.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        File target;
        // From Android N (API 24) the internal cache is used. Below that, the external cache is
        // preferred, falling back to internal when getExternalCacheDir returns null, for example
        // when storage is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target = mContext.getCacheDir();
        } else {
            target = mContext.getExternalCacheDir();
            if (target == null) {
                target = mContext.getCacheDir();
            }
        }
        // Without a file name nothing is downloaded. The optional dialog is dismissed, while the
        // forced one stays open so confirm can try again.
        String filename = UpdateUtils.guessFileName(url);
        if (TextUtils.isEmpty(filename)) {
            if (!forceUpdate) {
                dismiss();
            }
            return;
        }
        File cache = new File(target, "wd_update_files");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // For example, a URL whose guessed name is game.apk saves to the chosen cache directory
        // under wd_update_files/game.apk. The name is derived from the URL alone, so every attempt
        // for the same URL targets the same file.
        savePath = new File(cache, filename).getAbsolutePath();
        BaseRequest params = new BaseRequest(url);
        params.setAutoResume(reset);
        params.setAutoRename(false);
        params.setSaveFilePath(savePath);
        params.setExecutor(executor);
        params.setCancelFast(true);
        Map<String, Object> postAry = new HashMap<>();
        postAry.put("update_type", !forceUpdate ? "普更" : "强更");
        Bus.getDefault().post(NamedParams.of("update_prepare_to_download", postAry));
        // The returned handle is kept so that a later download or a dismiss can cancel it.
        downloadTask = HttpClient.getInstance().get(params, new DownloadCallback());
    }

    /**
     * Drives the dialog's UI and state from the download lifecycle. onStart switches to the
     * loading layout and disables confirm. The end callbacks clear downloading and re-enable
     * confirm, and onError and onSuccess also switch back to the prompt layout.
     */
    public class DownloadCallback implements HttpCallbacks.RequestCallback<File>, HttpCallbacks.ProgressCallback<File> {

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            normalLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            downloading = false;
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
            Map<String, Object> p = new HashMap<>();
            p.put("update_type", forceUpdate ? "强更" : "普更");
            // The throwable's message is appended only to the posted event's text; the dialog
            // shows the retry text without it.
            p.put("classfield", mContext.getString(ResourceUtil.getStringId("wd_update_to_retry", mContext)) + throwable.getMessage());
            Bus.getDefault().post(NamedParams.of("update_download_error", p));
            if (forceUpdate) {
                ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_to_retry", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                    @Override
                    public void onConfirm() {
                        autoResume = false;
                        checkWifiAndDownload();
                    }
                });
            } else {
                ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_to_retry", mContext)), new ConfirmCallbacks.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        autoResume = false;
                        checkWifiAndDownload();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            }
        }

        @Override
        public void onSuccess(final File file) {
            normalLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            downloading = false;
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
            Map<String, Object> p = new HashMap<>();
            p.put("update_type", forceUpdate ? "强更" : "普更");
            p.put("classfield", "下载完成,本地存放地址=" + file.getAbsolutePath());
            Bus.getDefault().post(NamedParams.of("update_finish_download", p));
            // Records the file path, and the version name of this app's own package, in SdkConfig
            // before installation is offered.
            SdkConfig.setUpdatePath(file.getAbsolutePath());
            SdkConfig.setUpdateVersion(AppInfo.getVersionName(mContext.getPackageName()));
            if (forceUpdate) {
                ToastUtil.showDialog(mContext, mContext.getString(ResourceUtil.getStringId("wd_update_to_install", mContext)), mContext.getString(ResourceUtil.getStringId("wd_to_install", mContext)), new ConfirmCallbacks.ConfirmOnlyListener() {

                    @Override
                    public void onConfirm() {
                        try {
                            // A thrown IOException is mapped to CODE_INSTALL_FAILED, so it goes
                            // through the same retry counting as a reported failure.
                            int res = ApkInstaller.installApkFile(mContext, file);
                            handleInstallResult(res);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handleInstallResult(ApkInstaller.CODE_INSTALL_FAILED);
                        }
                    }
                });
            } else {
                ToastUtil.showDialog(mContext, true, mContext.getString(ResourceUtil.getStringId("wd_update_to_install", mContext)), mContext.getString(ResourceUtil.getStringId("wd_to_install", mContext)), new ConfirmCallbacks.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        // Declining the install in optional mode dismisses the dialog, which also
                        // fires onFinish, and then posts the cancel-install event.
                        dismiss();
                        Map<String, Object> p = new HashMap<>();
                        p.put("update_type", "普更");
                        Bus.getDefault().post(NamedParams.of("update_cancel_install", p));
                    }

                    @Override
                    public void onConfirm() {
                        try {
                            int res = ApkInstaller.installApkFile(mContext, file);
                            handleInstallResult(res);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handleInstallResult(ApkInstaller.CODE_INSTALL_FAILED);
                        }
                    }
                });
            }
        }

        @Override
        public void onStart() {
            normalLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            downloading = true;
            if (confirmButton != null) {
                confirmButton.setEnabled(false);
            }
            Map<String, Object> p = new HashMap<>();
            p.put("update_type", forceUpdate ? "强更" : "普更");
            Bus.getDefault().post(NamedParams.of("update_start_download", p));
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onProgress(long total, long current, boolean b1) {
            // Gives a whole-number percentage: a total of 2,000,000 and current of 500,000 give
            // 0.25 * 100 = 25. A total of 0 or less shows 0 instead of dividing by it, and
            // Math.max keeps the size text's total at 0 in that case.
            if (total > 0) {
                loadingProgress.setProgress((int)((current * 1.0 / total) * 100));
            } else {
                loadingProgress.setProgress(0);
            }
            String ps = Formatter.formatFileSize(mContext, current);
            String ts = Formatter.formatFileSize(mContext, Math.max(total, 0));
            processText.setText("正在下载...\t\t" + ps + "/" + ts);
        }

        @Override
        public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
            // Cancellation only restores the flag and the button; the layouts stay as they were.
            downloading = false;
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }

        @Override
        public void onFinished() {
            // Repeats the reset, so the flag is cleared whichever end callback arrives.
            downloading = false;
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }
    }
}
