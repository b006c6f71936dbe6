// Stand-in for the ShanYan (Chuanglan) one-key login SDK's ShanYanUIConfig (the vendor AAR is not available here).
// The stand-in shows no auth page: the builder only records each setting under its setter's name.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShanYanUIConfig {
    private final Map<String, Object[]> settings;
    private final List<View> customViews;

    private ShanYanUIConfig(Builder builder) {
        this.settings = new LinkedHashMap<>(builder.settings);
        this.customViews = new ArrayList<>(builder.customViews);
    }

    public static class Builder {
        private final Map<String, Object[]> settings = new LinkedHashMap<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder put(String name, Object... values) {
            settings.put(name, values);
            return this;
        }

        /**
         * Keeps only the view: finishOnClick, inTitleBar and the listener are ignored, so the
         * listener is never called, unlike the real SDK, which places the view on its auth page
         * and calls the listener when the view is clicked.
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean inTitleBar, ShanYanCustomInterface listener) {
            customViews.add(view);
            return this;
        }

        public Builder setActivityTranslateAnim(String a, String b) {
            return put("setActivityTranslateAnim", a, b);
        }

        public Builder setAppPrivacyColor(int a, int b) {
            return put("setAppPrivacyColor", a, b);
        }

        public Builder setAuthBGImgPath(Drawable a) {
            return put("setAuthBGImgPath", a);
        }

        public Builder setAuthNavHidden(boolean a) {
            return put("setAuthNavHidden", a);
        }

        public Builder setBackPressedAvailable(boolean a) {
            return put("setBackPressedAvailable", a);
        }

        public Builder setCheckBoxMargin(int a, int b, int c, int d) {
            return put("setCheckBoxMargin", a, b, c, d);
        }

        public Builder setCheckBoxWH(int a, int b) {
            return put("setCheckBoxWH", a, b);
        }

        public Builder setCheckedImgPath(Drawable a) {
            return put("setCheckedImgPath", a);
        }

        public Builder setDialogTheme(boolean a, int b, int c, int d, int e, boolean f) {
            return put("setDialogTheme", a, b, c, d, e, f);
        }

        public Builder setFitsSystemWindows(boolean a) {
            return put("setFitsSystemWindows", a);
        }

        public Builder setFullScreen(boolean a) {
            return put("setFullScreen", a);
        }

        public Builder setLogBtnHeight(int a) {
            return put("setLogBtnHeight", a);
        }

        public Builder setLogBtnImgPath(Drawable a) {
            return put("setLogBtnImgPath", a);
        }

        public Builder setLogBtnOffsetY(int a) {
            return put("setLogBtnOffsetY", a);
        }

        public Builder setLogBtnText(String a) {
            return put("setLogBtnText", a);
        }

        public Builder setLogBtnTextColor(int a) {
            return put("setLogBtnTextColor", a);
        }

        public Builder setLogBtnTextSize(int a) {
            return put("setLogBtnTextSize", a);
        }

        public Builder setLogBtnWidth(int a) {
            return put("setLogBtnWidth", a);
        }

        public Builder setLogoHeight(int a) {
            return put("setLogoHeight", a);
        }

        public Builder setLogoImgPath(Drawable a) {
            return put("setLogoImgPath", a);
        }

        public Builder setLogoOffsetY(int a) {
            return put("setLogoOffsetY", a);
        }

        public Builder setLogoWidth(int a) {
            return put("setLogoWidth", a);
        }

        public Builder setLogoHidden(boolean a) {
            return put("setLogoHidden", a);
        }

        public Builder setMorePrivacy(List<ConfigPrivacyBean> a) {
            return put("setMorePrivacy", a);
        }

        public Builder setNumFieldOffsetY(int a) {
            return put("setNumFieldOffsetY", a);
        }

        public Builder setNumberBold(boolean a) {
            return put("setNumberBold", a);
        }

        public Builder setNumberColor(int a) {
            return put("setNumberColor", a);
        }

        public Builder setNumberSize(int a) {
            return put("setNumberSize", a);
        }

        public Builder setOperatorPrivacyAtLast(boolean a) {
            return put("setOperatorPrivacyAtLast", a);
        }

        public Builder setPrivacyActivityEnabled(boolean a) {
            return put("setPrivacyActivityEnabled", a);
        }

        public Builder setPrivacyActivityTranslateAnim(String a, String b) {
            return put("setPrivacyActivityTranslateAnim", a, b);
        }

        public Builder setPrivacyCustomToastText(String a) {
            return put("setPrivacyCustomToastText", a);
        }

        public Builder setPrivacyNavColor(int a) {
            return put("setPrivacyNavColor", a);
        }

        public Builder setPrivacyNavReturnBtnHeight(int a) {
            return put("setPrivacyNavReturnBtnHeight", a);
        }

        public Builder setPrivacyNavReturnBtnOffsetX(int a) {
            return put("setPrivacyNavReturnBtnOffsetX", a);
        }

        public Builder setPrivacyNavReturnBtnWidth(int a) {
            return put("setPrivacyNavReturnBtnWidth", a);
        }

        public Builder setPrivacyNavReturnImgPath(Drawable a) {
            return put("setPrivacyNavReturnImgPath", a);
        }

        public Builder setPrivacyNavTextBold(boolean a) {
            return put("setPrivacyNavTextBold", a);
        }

        public Builder setPrivacyNavTextColor(int a) {
            return put("setPrivacyNavTextColor", a);
        }

        public Builder setPrivacyOffsetBottomY(int a) {
            return put("setPrivacyOffsetBottomY", a);
        }

        public Builder setPrivacyOffsetGravityLeft(boolean a) {
            return put("setPrivacyOffsetGravityLeft", a);
        }

        public Builder setPrivacyOffsetX(int a) {
            return put("setPrivacyOffsetX", a);
        }

        public Builder setPrivacyOffsetY(int a) {
            return put("setPrivacyOffsetY", a);
        }

        public Builder setPrivacySmhHidden(boolean a) {
            return put("setPrivacySmhHidden", a);
        }

        public Builder setPrivacyState(boolean a) {
            return put("setPrivacyState", a);
        }

        public Builder setPrivacyStatusBarColor(int a) {
            return put("setPrivacyStatusBarColor", a);
        }

        public Builder setPrivacyText(String a, String b, String c, String d, String e) {
            return put("setPrivacyText", a, b, c, d, e);
        }

        public Builder setPrivacyTextLineSpacing(float a, float b) {
            return put("setPrivacyTextLineSpacing", a, b);
        }

        public Builder setPrivacyTextSize(int a) {
            return put("setPrivacyTextSize", a);
        }

        public Builder setSloganOffsetY(int a) {
            return put("setSloganOffsetY", a);
        }

        public Builder setSloganTextSize(int a) {
            return put("setSloganTextSize", a);
        }

        public Builder setStatusBarHidden(boolean a) {
            return put("setStatusBarHidden", a);
        }

        public Builder setUncheckedImgPath(Drawable a) {
            return put("setUncheckedImgPath", a);
        }

        public Builder setViewPortEnabled(boolean a) {
            return put("setViewPortEnabled", a);
        }

        public Builder setVirtualKeyTransparent(boolean a) {
            return put("setVirtualKeyTransparent", a);
        }

        public Builder setcheckBoxOffsetXY(int a, int b) {
            return put("setcheckBoxOffsetXY", a, b);
        }

        public Builder setNavText(String a) {
            return put("setNavText", a);
        }

        public Builder setNavReturnBtnOffsetRightX(int a) {
            return put("setNavReturnBtnOffsetRightX", a);
        }

        public Builder setNavReturnBtnWidth(int a) {
            return put("setNavReturnBtnWidth", a);
        }

        public Builder setNavReturnBtnHeight(int a) {
            return put("setNavReturnBtnHeight", a);
        }

        public Builder setAppPrivacyOne(String a, String b) {
            return put("setAppPrivacyOne", a, b);
        }

        public Builder setAppPrivacyTwo(String a, String b) {
            return put("setAppPrivacyTwo", a, b);
        }

        public Builder setBackNavigationEnabled(boolean a) {
            return put("setBackNavigationEnabled", a);
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
