/*
 * Shows a non-cancelable dialog with a QR code for payUrl, plus an icon, title, subtitle and hint
 * chosen by channelType. setupViews picks the resources, passes the view and the URL to
 * QrCodeUtil.showQrCode, and wires the close button to dismiss and then call the OnCloseListener.
 * Sizing is deferred with contentLayout.post. Positive values in both static DialogSize fields set
 * the exact width and height; otherwise it checks once more after another post and then falls back
 * to a fixed dp width chosen by orientation.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QrCodePayDialog extends BaseDialog<QrCodePayDialog> {
    private Activity activity;
    private int channelType;
    private String payUrl = "";
    private RelativeLayout closeLayout;
    private ImageView qrCodeView;
    private ImageView channelIcon;
    private TextView channelTitle;
    private TextView channelSubtitle;
    private TextView bottomHintView;
    private TextView titleView;
    private OnCloseListener closeListener;

    public interface OnCloseListener {
        void onClose();
    }

    public QrCodePayDialog(Activity activity, int channelType, String payUrl, OnCloseListener closeListener) {
        super(activity, false);
        this.activity = activity;
        this.channelType = channelType;
        this.payUrl = payUrl;
        this.closeListener = closeListener;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_qrcodepay_dialog", context), null);
        closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        qrCodeView = view.findViewById(ResourceUtil.getViewId("iv_qrcode", context));
        channelIcon = view.findViewById(ResourceUtil.getViewId("iv_qr_channel_icon", context));
        channelTitle = view.findViewById(ResourceUtil.getViewId("tv_qr_channel_title", context));
        channelSubtitle = view.findViewById(ResourceUtil.getViewId("tv_qr_channel_subtitle", context));
        bottomHintView = view.findViewById(ResourceUtil.getViewId("tv_qr_bottom_hint", context));
        titleView = view.findViewById(ResourceUtil.getViewId("title_tv", context));
        return view;
    }

    @Override
    public void setupViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Only channelType 9 selects the isAlipay resources; every other value, including 0, gets
        // the wx set.
        boolean isAlipay = channelType == 9;
        int iconRes = isAlipay
                ? ResourceUtil.getDrawableId("wd_pay_zfb", context)
                : ResourceUtil.getDrawableId("wd_weixin_icon", context);
        int titleRes = isAlipay
                ? ResourceUtil.getStringId("wd_qr_zfb_title", context)
                : ResourceUtil.getStringId("wd_qr_wx_title", context);
        // Only the isAlipay subtitle has a landscape variant. Orientation is read once, when
        // setupViews runs.
        int subtitleRes = isAlipay
                ? (isLandscape()
                ? ResourceUtil.getStringId("wd_qr_zfb_subtitle_land", context)
                : ResourceUtil.getStringId("wd_qr_zfb_subtitle", context))
                : ResourceUtil.getStringId("wd_qr_wx_subtitle", context);
        int hintRes = isAlipay
                ? ResourceUtil.getStringId("wd_qr_zfb_hint", context)
                : ResourceUtil.getStringId("wd_qr_wx_hint", context);

        // These null checks let a layout without these ids still show the QR code and the close
        // button.
        if (channelIcon != null) {
            channelIcon.setImageResource(iconRes);
        }
        if (channelTitle != null) {
            channelTitle.setText(titleRes);
        }
        if (channelSubtitle != null) {
            channelSubtitle.setText(subtitleRes);
        }
        if (bottomHintView != null) {
            bottomHintView.setText(hintRes);
        }
        
        QrCodeUtil.showQrCode(qrCodeView, payUrl);
        
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before onClose, so the listener is called after the dialog has
                // started closing.
                dismiss();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        if (contentLayout != null) {
            // Posting defers sizing until after the current setupViews pass has returned.
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    applySizeIfReady();
                }
            });
        }
    }

    /**
     * Public static fields read on every sizing pass and never written in this class; zero or
     * negative in either field counts as unset.
     */
    public static final class DialogSize {
        public static int width;
        public static int height;
    }

    private void applySizeIfReady() {
        int w = DialogSize.width;
        int h = DialogSize.height;
        // Example: width 800 with height 0 counts as unset, so a second post is tried before
        // falling back to updateWidth.
        if (w > 0 && h > 0) {
            setSize(w, h);
        } else if (contentLayout != null) {
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    int cw = DialogSize.width;
                    int ch = DialogSize.height;
                    if (cw > 0 && ch > 0) {
                        setSize(cw, ch);
                    } else {
                        updateWidth();
                    }
                }
            });
        } else {
            updateWidth();
        }
    }

    private void setSize(int w, int h) {
        if (contentLayout == null) {
            return;
        }
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        if (lp == null) {
            // Creates LinearLayout params when the layout has none yet.
            lp = new android.widget.LinearLayout.LayoutParams(w, h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        contentLayout.setLayoutParams(lp);
        contentLayout.requestLayout();
    }

    private void updateWidth() {
        if (contentLayout == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 2.0, landscape gives 520 * 2.0 + 0.5 =
        // 1040.5, cast to 1040; portrait gives 300 * 2.0 + 0.5 = 600.5, cast to 600.
        int w = (int) ((isLandscape() ? 520 : 300) * density + 0.5f);
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        // Unlike setSize, this leaves the height unchanged and does nothing when the layout has no
        // LayoutParams yet.
        if (lp != null) {
            lp.width = w;
            contentLayout.setLayoutParams(lp);
            contentLayout.requestLayout();
        }
    }

    private boolean isLandscape() {
        // A missing activity counts as portrait.
        if (activity == null) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
