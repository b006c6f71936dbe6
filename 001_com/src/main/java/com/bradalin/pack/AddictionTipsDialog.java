/*
 * Shows a tips dialog whose text comes from either a plain String or a SpannableStringBuilder,
 * built by one of three static show methods that each chain enter and exit animations and
 * auto-dismiss before showing. createView inflates the layout and binds the views that setupViews
 * then configures with the cancelable state, the text and the click handlers. In the
 * non-cancelable form, both the exit button and a ten-second timer on the main looper post an exit
 * event on the default Bus.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

public class AddictionTipsDialog extends BaseDialog<AddictionTipsDialog> {
    private TextView tipsText;
    private RelativeLayout closeLayout;
    private Button exitButton;
    /**
     * A non-empty message wins over spannedMessage; an empty or null message falls back to
     * spannedMessage.
     */
    private String message;
    /**
     * Only the four-argument constructor sets this, so the other two shows never call onFinish.
     */
    private OnFinishListener listener;
    private boolean cancelable = false;
    private SpannableStringBuilder spannedMessage;
    /**
     * Bound to the main looper, so the delayed exit event runs on the UI thread whichever thread
     * ran setupViews.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OnFinishListener {
        void onFinish();
    }

    @Override
    public View createView() {
        // The root is null, so the inflated view is not attached to any parent here.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_addiction_tips", context), null);
        tipsText = view.findViewById(ResourceUtil.getViewId("tips_tv", context));
        closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        exitButton = view.findViewById(ResourceUtil.getViewId("exit_btn", context));
        return view;
    }

    @Override
    public void setupViews() {
        // Only show with a cancelable flag can set cancelable. The other two shows always build
        // the non-cancelable form, with the exit button and no close button.
        if (cancelable) {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
            closeLayout.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
        } else {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            closeLayout.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
        }

        // If both message and spannedMessage are empty, the TextView keeps whatever text the
        // layout gave it.
        if (TextUtils.isEmpty(message)) {
            if (!TextUtils.isEmpty(spannedMessage)) {
                tipsText.setText(spannedMessage);
            }
        } else {
            tipsText.setText(message);
        }
        // The listener runs on every dismissal, including back and outside touch. Only show with
        // a cancelable flag supplies one.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener set above, so the close button also leads
                // to listener.onFinish.
                dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button only posts the event and does not dismiss; what happens next is
                // up to the Bus subscribers.
                Bus.getDefault().post(ExitNotice.createExitEvent());
            }
        });

        if (!cancelable) {
            ToastUtil.show(context, "10秒后将自动退出游戏。");
            // The delay is 10 * 1000 = 10000 ms, which matches the ten seconds the toast
            // announces.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bus.getDefault().post(ExitNotice.createExitEvent());
                }
            }, 10 * 1000);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * cancelable stays false and listener null, so a dialog built this way shows the exit button
     * and starts the exit timer.
     */
    private AddictionTipsDialog(Activity context, String msg) {
        super(context, false);
        this.message = msg;
    }

    private AddictionTipsDialog(Activity context, SpannableStringBuilder msg) {
        super(context, false);
        this.spannedMessage = msg;
    }

    /**
     * If msg is null or empty here, spannedMessage is also null, so setupViews leaves the TextView
     * text unset.
     */
    private AddictionTipsDialog(Activity context, String msg, boolean cancelable, OnFinishListener listener) {
        super(context, false);
        this.cancelable = cancelable;
        this.message = msg;
        this.listener = listener;
    }

    public static void show(Activity context, String msg, boolean cancelable, OnFinishListener listener) {
        new AddictionTipsDialog(context, msg, cancelable, listener)
                .setEnterAnimation(new DialogShowAnimator())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    public static void show(Activity context, String msg) {
        new AddictionTipsDialog(context, msg)
                .setEnterAnimation(new DialogShowAnimator())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    public static void show(Activity context, SpannableStringBuilder msg) {
        new AddictionTipsDialog(context, msg)
                .setEnterAnimation(new DialogShowAnimator())
                .setExitAnimation(new FadeSlideDownOutAnimation())
                .setAutoDismiss(true)
                .show();
    }
}
