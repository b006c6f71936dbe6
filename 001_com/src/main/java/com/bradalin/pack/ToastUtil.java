/*
 * Shows prompts to the user: show moves a short Toast onto the main thread through one shared
 * Handler, showNotice opens a NoticeDialog, and the showDialog overloads build AlertDialogs. The
 * shorter overloads fill in default button texts and pass on to the fullest one. Unlike show, the
 * dialog methods switch no threads, so they run on the caller's thread with the caller's context.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具：Toast、确认框和公告页
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so anything posted here runs on the UI thread
     * whichever thread calls show.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 可在任意线程调用，不在主线程时转到主线程再弹。
     * 登录页 release() 后 context 为 null，之后才到的网络回调不再提示
     */
    public static void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Off the main thread the Toast is posted and shown later; the null check above ran only
        // at call time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 在网页弹窗中打开公告，弹窗关闭时回调 listener
     */
    public static void showNotice(Activity activity, String url, NoticeDialog.FinishListener listener) {
        new NoticeDialog(activity, url, listener).show();
    }

    /**
     * 只有“确定”的提示框，不能用返回键关闭
     */
    public static void showDialog(Context context, String msg, ConfirmCallbacks.ConfirmOnlyListener listener) {
        showDialog(context, msg, "确定", listener);
    }

    public static void showDialog(Context context, String msg, String okText, final ConfirmCallbacks.ConfirmOnlyListener listener) {
        // Not cancelable, so the single button is the only way to close it; listener must be
        // non-null, since the click calls it directly.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .show();
    }

    /**
     * 带“取消”和“确定”的确认框；cancelable 为 true 时返回键或点外部也可关闭，按取消处理
     */
    public static void showDialog(Context context, boolean cancelable, String msg, ConfirmCallbacks.ConfirmListener listener) {
        showDialog(context, cancelable, msg, "取消", "确定", listener);
    }

    public static void showDialog(Context context, boolean cancelable, String msg, String okText, ConfirmCallbacks.ConfirmListener listener) {
        // Keeps the default cancel text and takes only okText.
        showDialog(context, cancelable, msg, "取消", okText, listener);
    }

    public static void showDialog(Context context, boolean cancelable, String msg, String cancelText, String okText, final ConfirmCallbacks.ConfirmListener listener) {
        // The negative button and, when cancelable, back or an outside touch through the cancel
        // listener all end in onCancel. A button click dismisses without cancelling, so each
        // dialog reports only one of onCancel or onConfirm.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
