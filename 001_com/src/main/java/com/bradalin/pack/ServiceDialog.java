/*
 * Shows a customer-service panel listing the support phone, email and QQ number read from
 * SdkConfig. createView inflates the layout and finds the views. setupViews then sizes the window
 * by orientation, fills in the three values and wires their rows. Each row's value is checked once
 * when bound. On tap, a row either shows an error toast, or posts a named Bus event and opens the
 * dialer after a confirmation, a mail app, or the QQ chat helper. Views not found in the layout
 * stay null and are skipped.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.HashMap;
import java.util.Map;

public class ServiceDialog extends BaseDialog<ServiceDialog> {
    private RelativeLayout headerLayout;
    private TextView titleView;
    private RelativeLayout closeLayout;

    private RelativeLayout contentLayout;
    private RelativeLayout phoneItem;
    private RelativeLayout emailItem;
    private RelativeLayout qqItem;
    private TextView phoneValueView;
    private TextView emailValueView;
    private TextView qqValueView;

    /**
     * All five string arguments are ignored. Unlike the one-argument constructor, this one posts
     * no event and leaves AppConfig untouched.
     */
    public ServiceDialog(Context context, String unused1, String unused2, String unused3, String unused4, String unused5) {
        super(context, false);
    }

    /**
     * Posts the show_service event and records the page switch in AppConfig, saving the current
     * page as previous before marking the service view current.
     */
    public ServiceDialog(Context context) {
        super(context, false);
        Map<String, Object> event = new HashMap<>();
        Bus.getDefault().post(NamedParams.of("show_service", event));
        AppConfig.previousPage = AppConfig.currentPage;
        AppConfig.currentPage = "service_view";
    }

    /**
     * Turns null into the default, so the validators and setText always get a non-null string.
     */
    private String valueOrDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Spaces are removed before matching, so "400 123 4567" is checked as "4001234567" (10
     * characters) and passes, though the dialed number keeps its spaces. Only digits and hyphens,
     * 5 to 20 characters long, are accepted.
     */
    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        String v = phone.replace(" ", "").trim();
        if (!v.matches("^[0-9\\-]{5,20}$")) return false;
        return !v.contains("x") && !v.contains("X");
    }

    /**
     * Accepts 5 to 12 digits with no leading zero: "10001" passes, while "01234" and "1234" fail.
     */
    private boolean isValidQq(String qq) {
        if (TextUtils.isEmpty(qq)) return false;
        String v = qq.trim();
        return v.matches("^[1-9][0-9]{4,11}$");
    }

    /**
     * Matches Android's built-in email pattern against the trimmed value; the mailto link later
     * uses the untrimmed string.
     */
    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    @Override
    public View createView() {
        // Inflated with no parent. findViewById returns null for any id missing from this layout,
        // and setupViews checks each field before use.
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_service_dialog", context), null);

        headerLayout = view.findViewById(ResourceUtil.getViewId("header_rl", context));
        titleView = view.findViewById(ResourceUtil.getViewId("title_tv", context));
        closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));

        contentLayout = view.findViewById(ResourceUtil.getViewId("rl_content", context));
        phoneItem = view.findViewById(ResourceUtil.getViewId("item_phone", context));
        emailItem = view.findViewById(ResourceUtil.getViewId("item_email", context));
        qqItem = view.findViewById(ResourceUtil.getViewId("item_qq", context));

        phoneValueView = view.findViewById(ResourceUtil.getViewId("tv_phone_value", context));
        emailValueView = view.findViewById(ResourceUtil.getViewId("tv_email_value", context));
        qqValueView = view.findViewById(ResourceUtil.getViewId("tv_qq_value", context));

        return view;
    }

    @Override
    public void setupViews() {

        // Tapping outside the window closes the panel; the back key is handled by onBackPressed
        // below.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point outSize;
        outSize = new Point();
        display.getSize(outSize);

        // Orientation comes from the system Resources, not from the dialog's context, so it
        // reflects the device-wide configuration.
        boolean isLandscape = Resources.getSystem()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            // 横屏宽度 50%
            lp.width = (int) (outSize.x * 0.5);
            lp.gravity = Gravity.RIGHT;
        } else {
            // 竖屏高度 65%
            lp.height = (int) (outSize.y * 0.65);
            lp.gravity = Gravity.BOTTOM;
        }
        // 背景半透明
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(ResourceUtil.getString("wd_service_core", context));
        }
        if (closeLayout != null) {
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        final String phone = valueOrDefault(SdkConfig.getServicePhone(), "");
        final String email = valueOrDefault(SdkConfig.getKfEmail(), "");
        final String qq = valueOrDefault(SdkConfig.getKfQq(), "");

        // Validity is computed once here. Cache changes after binding are not seen until setupViews
        // runs again.
        final boolean phoneValid = isValidPhone(phone);
        final boolean emailValid = isValidEmail(email);
        final boolean qqValid = isValidQq(qq);

        if (phoneValueView != null) {
            phoneValueView.setText(phone);
        }
        if (emailValueView != null) {
            emailValueView.setText(email);
        }
        if (qqValueView != null) {
            qqValueView.setText(qq);
        }

        if (phoneItem != null) {
            phoneItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!phoneValid) {
                        ToastUtil.show(context, "暂无有效客服电话");
                        return;
                    }
                    Map<String, Object> event = new HashMap<>();
                    // Posted when the row is tapped, before the user answers the confirmation, so
                    // it fires even if the call is then cancelled.
                    Bus.getDefault().post(NamedParams.of("call_kf", event));
                    ToastUtil.showDialog(context, false, "确认拨打 " + phone + " 吗",
                            "取消",
                            "确定", new ConfirmCallbacks.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    try {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; the user still places the call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + phone));
                                        // Starting an activity from a non-Activity context
                                        // requires FLAG_ACTIVITY_NEW_TASK; without it
                                        // startActivity throws.
                                        if (!(context instanceof Activity)) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        // With no dialer installed, startActivity throws
                                        // ActivityNotFoundException, which the catch turns into a
                                        // toast.
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        ToastUtil.show(context, "无法打开拨号页面");
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        }

        if (emailItem != null) {
            emailItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!emailValid) {
                        ToastUtil.show(context, "客服邮箱无效");
                        return;
                    }
                    try {
                        Map<String, Object> event = new HashMap<>();
                        // Posted inside the try and before the intent starts, so the event fires
                        // even when no mail app opens.
                        Bus.getDefault().post(NamedParams.of("open_email", event));
                        // ACTION_SENDTO with a mailto URI matches only apps that handle email.
                        Intent data = new Intent(Intent.ACTION_SENDTO);
                        data.setData(Uri.parse("mailto:" + email));
                        if (!(context instanceof Activity)) {
                            data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(data);
                    } catch (Exception e) {
                        ToastUtil.show(context, "无法打开邮件客户端,请检查是否已安装邮箱");
                    }
                }
            });
        }

        if (qqItem != null) {
            qqItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!qqValid) {
                        ToastUtil.show(context, "暂无有效客服QQ");
                        return;
                    }
                    Map<String, Object> event = new HashMap<>();
                    Bus.getDefault().post(NamedParams.of("open_qq", event));
                    // The number was checked after trimming but is passed as read; opening the
                    // chat is left to RequestUtils.
                    RequestUtils.openQqChat(context, qq);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Calls dismiss instead of the default cancel path, so a cancel listener is not told about
        // a back press.
        dismiss();
    }
}
