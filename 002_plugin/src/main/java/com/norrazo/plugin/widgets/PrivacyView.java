/*
 * Layout with a privacy-agreement checkbox and a link that opens PravacyDialog. Toggling the box
 * notifies an optional listener, saves the state and swaps the box image. A stored URL state
 * decides whether the saved checked state is restored: 0 starts a network fetch, 1 restores it,
 * and other values leave the box alone.
 */
package com.norrazo.plugin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.lib.user.PravacyDialog;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.lib.utils.ToastUtil;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.layout.PercentRelativeLayout;

public class PrivacyView extends PercentRelativeLayout {
    private Context mContext;
    private TextView tv_privacy;
    private TextView tv_user_agreement;
    private CheckBox cb_agree_agreement;
    PrivacyViewListener privacyViewListener;


    public PrivacyView(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
        // Inflated without attaching, then added as a child, so the layout's own root sits inside
        // this view.
        View layout = LayoutInflater.from(context).inflate(R.layout.sdk007_privacy_view, this, false);
        addView(layout);
        initView(layout);
    }

    private void initView(View rootView) {
        cb_agree_agreement = rootView.findViewById(R.id.cb_sdk007_agree_agreement);
        tv_privacy = rootView.findViewById(R.id.tv_sdk007_privacy);
        tv_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new PravacyDialog(SDK007.getInstance().getActivity()).show();
            }
        });
        // CompoundButton fires this on user taps, and also on the setChecked in
        // checkPrivacyListener when the restored value differs, so a restore also saves, swaps the
        // image and notifies.
        cb_agree_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (privacyViewListener != null) {
                    privacyViewListener.onChecked(isChecked);
                }
                SharedPreferencesUtils.getInstance().putPrivacyChecked(mContext, isChecked);
                if (isChecked) {
                    cb_agree_agreement.setBackgroundResource(R.mipmap.sdk007_icon_check_selected);
                } else {
                    cb_agree_agreement.setBackgroundResource(R.mipmap.sdk007_icon_check_normal);
                }
            }
        });
        // No listener is passed here; a later call with a non-null listener installs one, and null
        // keeps the current one.
        checkPrivacyListener(rootView.getContext(), null);
    }

    public void checkPrivacyListener(Context context, PrivacyViewListener listener) {
        if (listener != null) {
            privacyViewListener = listener;
        }
        boolean privacyChecked = SharedPreferencesUtils.getInstance().getPrivacyChecked(context);
        int checked = SharedPreferencesUtils.getInstance().getPrivacyUrlState(context);
        // 0 means the URL result is unknown; a response stores 1 when it equals a fixed string and
        // 2 otherwise, and an error leaves 0, so the next check fetches again.
        if (checked == 0) {
            NetApi.getPrivaryUrl(new JsonCallback<String>() {
                @Override
                public void onResponse(String url) {
                    Log91.e(url);
                    if (url.equals("https://h5.example/personal")) {
                        SharedPreferencesUtils.getInstance().putPrivacyUrlState(context, 1);
                    } else {
                        SharedPreferencesUtils.getInstance().putPrivacyUrlState(context, 2);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        // This uses the state read before the fetch, so on a first run (0) the box isn't restored
        // even after the response stores 1.
        if (checked == 1) {
            cb_agree_agreement.setChecked(privacyChecked);
        }
    }

    public boolean getAgreementStatus() {
        // When unchecked, it shows a toast asking the user to accept the user agreement and
        // returns false.
        if (cb_agree_agreement.isChecked()) {
            return true;
        } else {
            ToastUtil.makeText(mContext, "请先同意用户协议");
            return false;
        }
    }

    //实现接口传递勾选状态到使用页面

    public interface PrivacyViewListener {
        void onChecked(boolean isChecked);
    }

}
