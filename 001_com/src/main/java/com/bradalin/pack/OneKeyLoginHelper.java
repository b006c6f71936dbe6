/*
 * Wraps the one-key phone-number login SDK for the rest of the login code. A cached class lookup
 * decides whether the SDK is present. init starts the SDK, and a code-1022 init callback sets the
 * shared static sdkInitialized flag and then prefetches the number. login reads that flag and
 * either opens the auth page or falls back to loginManager.showLoginDialog(1, true). On a
 * successful auth result, the token is parsed from the SDK's JSON, sent through HttpClient, and
 * the outcome is handed to LoginManager. Calls must run init first, then wait for its asynchronous
 * callback, before login can reach the auth page; most steps post a named Bus event and log.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.bradalin.gamesdk.framework.xbus.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 闪验一键登录Helper，封装闪验SDK的初始化和登录流程
 *
 * 若闪验SDK未集成，初始化会被跳过，拉起登录时降级到常规登录
 */
public class OneKeyLoginHelper {

    /**
     * isSdkAvailable looks this class up by name, so the SDK's absence can be tested before any
     * direct use of OneKeyLoginManager.
     */
    private static final String ONE_KEY_MANAGER_CLASS =
            "com.chuanglan.shanyan_sdk.OneKeyLoginManager";

    /**
     * Holds the cached lookup result: null until isSdkAvailable first runs, then true or false.
     * Only isSdkAvailable writes it, and nothing resets it, so the answer holds for the life of
     * the process.
     */
    private static Boolean sdkAvailable = null;
    /**
     * Only the init callback sets this, on code 1022, and this class never clears it. init uses it
     * to skip repeat setup, and login uses it to choose between the auth page and the fallback
     * dialog. Because it flips only inside the asynchronous callback, a second init call made
     * before that callback arrives still reaches initSdk.
     */
    private static boolean sdkInitialized = false;

    /**
     * Holder idiom: the JVM creates instance when SingletonHolder is first initialised, which is
     * on the first getInstance call. Class-initialisation locking makes that creation happen once.
     */
    public static class SingletonHolder {
        private static final OneKeyLoginHelper instance = new OneKeyLoginHelper();

        private SingletonHolder() {
        }

        public static OneKeyLoginHelper getInstance() {
            return instance;
        }
    }

    /**
     * Delegates to the holder, so both getInstance methods return the same object.
     */
    public static OneKeyLoginHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 检测闪验SDK是否可用
     */
    public boolean isSdkAvailable() {
        // Once the first lookup has stored a value, every later call returns it without another
        // Class.forName.
        if (sdkAvailable != null) return sdkAvailable;
        try {
            // Only ClassNotFoundException is caught and recorded as false; any other error from
            // loading the class propagates to the caller and leaves the cache null.
            Class.forName(ONE_KEY_MANAGER_CLASS);
            sdkAvailable = true;
        } catch (ClassNotFoundException e) {
            sdkAvailable = false;
        }
        return sdkAvailable;
    }

    /**
     * 初始化一键登录SDK，appId为空、SDK未集成或已初始化时跳过
     *
     * @param activity Activity上下文
     */
    public void init(Activity activity, final String appId) {
        // The guards run in order. A null or empty appId returns before the class lookup, and a
        // missing SDK returns before the initialised flag is read.
        if (TextUtils.isEmpty(appId)) {
            WdSdkImpl.logger.info("appId为空,不初始化一键登录SDK");
            return;
        }

        if (!isSdkAvailable()) {
            WdSdkImpl.logger.warn("闪验SDK未集成，跳过一键登录初始化");
            return;
        }

        // Returns silently after an earlier successful init; unlike the two guards above, it
        // writes no log line.
        if (sdkInitialized) return;

        initSdk(activity, appId);
    }

    private void initSdk(final Activity activity, String appId) {
        // The start event is posted before any SDK call, so it fires even when the calls below
        // throw.
        HashMap<String, Object> map = new HashMap<String, Object>();
        Bus.getDefault().post(NamedParams.of("onekey_login_init", map));

        try {
            // All SDK calls share one try. A Throwable from any of them is logged and skips the
            // remaining calls, so if init throws, the privacy click listener is never registered.
            OneKeyLoginManager.getInstance().setDebug(true);
            OneKeyLoginManager.getInstance().ipv6Enable(true);
            // The SDK receives the application context, while the activity itself stays captured
            // by the listener for prefetchNumber.
            OneKeyLoginManager.getInstance().init(
                    activity.getApplicationContext(),
                    appId,
                    new InitListener() {
                        @Override
                        public void getInitStatus(int code, String msg) {
                            // Only code 1022 counts as success. The flag is set before the event
                            // and the prefetch, so login can open the auth page from this point.
                            // Any other code leaves the flag false, and login keeps taking the
                            // fallback.
                            if (code == 1022) {
                                sdkInitialized = true;
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                Bus.getDefault().post(NamedParams.of("onekey_login_init_success", map));
                                // 初始化成功后立即预取号
                                prefetchNumber(activity);
                            } else {
                                // The failure map packs code and msg into one classfield string:
                                // code 5 with msg x becomes "code=5,msg=x". This format has no
                                // spaces, unlike the later failure events, which write "code = ".
                                Map map = new HashMap<>();
                                map.put("classfield", "code=" + code + ",msg=" + msg);
                                Bus.getDefault().post(NamedParams.of("onekey_login_init_failed", map));
                                WdSdkImpl.logger.error("一键登录SDK初始化失败,code = " + code + ",msg = " + msg);
                            }
                        }
                    }
            );

            // When a privacy link is clicked, this listener shows the link's URL and name in an
            // in-app PrivacyPolicyDialog instead of the SDK's own page.
            OneKeyLoginManager.getInstance().setPrivacyOnClickListener(new PricacyOnClickListener() {

                @Override
                public void onClick(String name, String url) {
                    // 关闭可能存在的旧对话框
                    if (authDialog != null && authDialog.isShowing()) {
                        authDialog.dismiss();
                    }
                    // The field is cleared even when nothing was showing. If the constructor below
                    // throws, it therefore stays null instead of pointing at the old dialog, so at
                    // most one dialog is tracked at a time.
                    authDialog = null;
                    try {
                        // The dialog is parented on the SDK's current auth activity, not on the
                        // activity passed to init, so it appears over the auth page.
                        authDialog = new PrivacyPolicyDialog(
                                OneKeyLoginManager.getInstance().getAuthActivity(),
                                url, name,
                                new PrivacyPolicyDialog.PrivacyCallback() {
                                    @Override
                                    public void onAccept() {
                                    }

                                    @Override
                                    public void onDecline() {
                                    }
                                });
                        // Each setter returns the dialog, which lets the calls chain into show.
                        // Any Throwable from construction or show is caught here and not logged,
                        // so the click then shows nothing.
                        authDialog
                                .setEnterAnimation(new FadeSlideUpAnimation())
                                .setExitAnimation(new FadeSlideDownOutAnimation())
                                .setAutoDismiss(true)
                                .show();
                    } catch (Throwable e) {
                    }
                }
            });

        } catch (Throwable e) {
            // If getMessage returns null, string concatenation logs the text "null".
            WdSdkImpl.logger.error("一键登录SDK初始化异常: " + e.getMessage());
        }
    }

    // 授权对话框实例
    private PrivacyPolicyDialog authDialog = null;

    /**
     * 预取号，初始化成功后调用
     */
    private void prefetchNumber(Activity activity) {
        try {
            // getPhoneInfo reports through the listener later, and this method returns at once.
            // Only a synchronous throw from the call itself reaches the catch below.
            OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String message) {
                    // 1022 marks a prefetched number. SdkConfig.isOneKeyPrefetched mirrors the
                    // latest prefetch result, true or false.
                    if (code == 1022) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        Bus.getDefault().post(NamedParams.of("onekey_login_prenum_success", map));
                        WdSdkImpl.logger.info("一键登录SDK预取号成功");
                        SdkConfig.setOneKeyPrefetched(true);
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("classfield", "code = " + code + "," + "message = " + message);
                        Bus.getDefault().post(NamedParams.of("onekey_login_prenum_failed", map));
                        WdSdkImpl.logger.error("一键登录SDK预取号失败,code = " + code + ",message = " + message);
                        SdkConfig.setOneKeyPrefetched(false);
                    }
                }
            });
        } catch (Throwable e) {
            WdSdkImpl.logger.error("一键登录SDK预取号调用异常: " + e.getMessage());
        }
    }

    /**
     * 对话框样式授权页配置
     */
    public static ShanYanUIConfig createDialogUiConfig(Context context) {
        // Builds a dialog-style auth page: four drawables are looked up by name through
        // ResourceUtil, a title and an other-login TextView are built in code, and everything is
        // chained into one builder.
        Drawable loginButtonBackground =
                context.getResources().getDrawable(ResourceUtil.getDrawableId("wd_confirm_btn", context));
        Drawable authBackground = context.getResources().getDrawable(ResourceUtil.getDrawableId("wd_fw_dialog_bg", context));
        Drawable checkIcon =
                context.getResources().getDrawable(ResourceUtil.getDrawableId("wd_check_icon", context));
        Drawable noCheckIcon =
                context.getResources().getDrawable(ResourceUtil.getDrawableId("wd_no_check_icon", context));

        // 授权页标题
        TextView publicXMLTitleTxt = new TextView(context);
        publicXMLTitleTxt.setText("欢迎来到一键登录APP");
        publicXMLTitleTxt.setTextColor(0xFF3A404C);
        publicXMLTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        publicXMLTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        RelativeLayout.LayoutParams publicXMLTitlePar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        publicXMLTitlePar.setMargins(0, 0, 0, 0);
        publicXMLTitlePar.addRule(RelativeLayout.CENTER_HORIZONTAL);

        publicXMLTitleTxt.setLayoutParams(publicXMLTitlePar);

        // 其他登录方式
        TextView publicXMLBackChangeTxt = new TextView(context);
        publicXMLBackChangeTxt.setText("其他方式登录");
        publicXMLBackChangeTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        RelativeLayout.LayoutParams publicXMLBackChangePar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 190 dp top margin is converted to pixels for the current density, whereas the
        // builder offsets below are passed as plain numbers.
        publicXMLBackChangePar.setMargins(0, DensityUtil.dp2px(context, 190), 0, 0);
        publicXMLBackChangePar.addRule(RelativeLayout.CENTER_HORIZONTAL);

        publicXMLBackChangeTxt.setLayoutParams(publicXMLBackChangePar);

        // Width is derived from the screen: if getScreenWidth(context, true) returns 360, the
        // dialog is 300 wide and the login button below, at width minus 120, is 240, in the same
        // unit.
        return new ShanYanUIConfig.Builder()
                // 以弹窗方式展示授权页
                .setDialogTheme(true, DensityUtil.getScreenWidth(context, true) - 60, 350, 0, 0, false)
                .setAuthBGImgPath(authBackground)// 授权页背景图
                .setNavText("")// 导航栏文字
                .setNavReturnBtnOffsetRightX(25)// 导航栏关闭按钮右偏移量
                .setNavReturnBtnWidth(15)// 导航栏关闭按钮宽
                .setNavReturnBtnHeight(15)// 导航栏关闭按钮高
                .addCustomView(publicXMLTitleTxt, false, false, null)// 添加标题控件
                .setLogoHidden(true)// 是否隐藏logo控件
                .setNumFieldOffsetY(50)// 号码栏相对于导航栏Y偏移量
                .setNumberBold(true)// 号码字符是否加粗
                .setNumberSize(25)// 号码字符大小
                .setSloganOffsetY(90)// slogan相对于导航栏Y偏移量
                .setSloganTextSize(13)// slogan字符大小
                .setLogBtnOffsetY(130)// 登录按钮相对于导航栏Y偏移量
                .setLogBtnWidth(DensityUtil.getScreenWidth(context, true) - 120)// 登录按钮宽度
                .setLogBtnText("本机号码一键登录")// 登录按钮文字
                .setLogBtnTextSize(18)// 登录按钮字体大小
                .setLogBtnImgPath(loginButtonBackground)// 登录按钮背景图
                .addCustomView(publicXMLBackChangeTxt, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        return;
                    }
                })
                .setPrivacyState(false)// 协议默认是否勾选
                .setCheckedImgPath(checkIcon)// 选择框选中图片
                .setUncheckedImgPath(noCheckIcon)// 选择框非选中图片
                .setCheckBoxWH(20, 20)// 选择框大小
                .setPrivacyOffsetX(10)// 协议文字x偏移
                .setcheckBoxOffsetXY(0, 5)// 选择框偏移量
                .setPrivacyOffsetBottomY(20)// 协议文字距离底部y偏移量
                .setPrivacyOffsetGravityLeft(true)// 协议文字是否贴最左
                .setPrivacyTextSize(12)// 协议字体大小
                .setOperatorPrivacyAtLast(true)// 运营商协议是否放在末尾
                .setPrivacySmhHidden(false)// 协议书名号隐藏开关
                .setAppPrivacyColor(Color.parseColor("#919095"), Color.parseColor("#628ECD"))// 协议字体颜色
                .setAppPrivacyOne("《用户协议》", "https://api.253.com/api_doc/yin-si-zheng-ce/wei-hu-wang-luo-an-quan-sheng-ming.html")
                .setAppPrivacyTwo("《隐私政策》", "https://api.253.com/api_doc/yin-si-zheng-ce/ge-ren-xin-xi-bao-hu-sheng-ming.html")
                .setPrivacyText("同意以下内容：一键登录APP", "、", "和", "", "")
                .build();
    }

    /**
     * 拉起一键登录授权页面
     * 授权成功后自动获取token并走登录流程
     *
     * @param activity Activity上下文
     * @param loginManager 登录管理器
     */
    public void login(final Activity activity, final LoginManager loginManager) {
        // A null activity or loginManager returns with no event, log or fallback, since the
        // fallback itself needs loginManager.
        if (activity == null || loginManager == null) {
            return;
        }

        // Both guards fall back with showLoginDialog(1, true), the same call the auth-failure and
        // exception paths below use.
        if (!isSdkAvailable()) {
            WdSdkImpl.logger.warn("闪验SDK未集成，无法拉起一键登录页面，降级到常规登录");
            loginManager.showLoginDialog(1, true);
            return;
        }

        // Reads the flag set by the asynchronous init callback. A login that runs before that
        // callback, or after a failed init, takes this branch.
        if (!sdkInitialized) {
            WdSdkImpl.logger.error("闪验SDK未初始化完成，无法拉起一键登录页面，降级到常规登录");
            loginManager.showLoginDialog(1, true);
            return;
        }

        startOneKeyLoginAuth(activity, loginManager);
    }

    /**
     * 拉起一键登录授权页
     */
    private void startOneKeyLoginAuth(final Activity activity, final LoginManager loginManager) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The click event is posted before any SDK call, so it is counted even when opening the
        // page fails.
        Bus.getDefault().post(NamedParams.of("onekey_login_click", map));

        try {
            // createFullScreenUiConfig runs twice, so the two arguments get two distinct configs
            // with equal settings instead of one shared instance. Each config holds its own
            // TextView and drawables.
            OneKeyLoginManager.getInstance().setAuthThemeConfig(createFullScreenUiConfig(activity, loginManager),
                    createFullScreenUiConfig(activity, loginManager));

            // 使用OpenLoginAuthListener + OneKeyLoginListener双回调
            OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
                @Override
                public void getOpenLoginAuthStatus(int code, String result) {
                    if (code == 1000) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        Bus.getDefault().post(NamedParams.of("onekey_login_auth_success", map));
                        WdSdkImpl.logger.info("一键登录SDK拉起授权页成功");
                    } else {
                        Map map = new HashMap<>();
                        map.put("classfield", "code = " + code + "," + "message = " + result);
                        Bus.getDefault().post(NamedParams.of("onekey_login_auth_failed", map));
                        WdSdkImpl.logger.error("一键登录SDK拉起授权页失败,code = " + code + ",message = " + result);
                    }
                }
            }, new OneKeyLoginListener() {
                @Override
                public void getOneKeyLoginStatus(int code, String result) {
                    if (code == 1000) {
                        WdSdkImpl.logger.info("一键登录成功");
                        // On success the agreement flag is stored as true, which is the value a
                        // later createFullScreenUiConfig call reads through
                        // isLoginAgreementChecked for the box's default state.
                        SdkConfig.setLoginAgreementChecked(true);
                        // 解析token并走登录流程
                        try {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            Bus.getDefault().post(NamedParams.of("onekey_login_success", map));
                            JSONObject jsonObject = new JSONObject(result);
                            // optString returns an empty string when token is absent, so the
                            // request is still sent with an empty token. A result that is not JSON
                            // throws JSONException, which is only logged, and no fallback dialog
                            // is shown.
                            String token = jsonObject.optString("token");
                            // TokenRequest receives, in order: encryptMobile of an empty string,
                            // an empty string, "2", and the token. The same "2" is passed with the
                            // response to handleLoginResult.
                            final TokenRequest request = new TokenRequest(
                                    LoginManager.encryptMobile(""),
                                    "", "2", token);
                            // These callbacks run after this listener has returned. Success passes
                            // response.data with 6 and "2" to LoginManager, and an error passes
                            // the Throwable with 6.
                            HttpClient.getInstance().send(request, new HttpCallbacks.RequestCallback<ApiResponse>() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    loginManager.handleLoginResult(6, response.data, "2");
                                }

                                @Override
                                public void onError(Throwable throwable, boolean isOnCallback) {
                                    loginManager.handleLoginError(6, throwable);
                                }

                                @Override
                                public void onCancelled(HttpCallbacks.CancelInfo cancelInfo) {
                                }

                                @Override
                                public void onFinished() {
                                }
                            });
                        } catch (Exception e) {
                            WdSdkImpl.logger.error("获取一键登录token出现异常: " + e.toString());
                        }
                    } else {
                        Map map = new HashMap<>();
                        map.put("classfield", "code = " + code + "," + "message = " + result);
                        Bus.getDefault().post(NamedParams.of("onekey_login_failed", map));
                        WdSdkImpl.logger.error("一键登录失败,code = " + code + ",message = " + result);
                        // 一键登录失败，关闭授权页并降级到常规登录
                        try {
                            // On any code other than 1000, the SDK page is closed and its
                            // listeners removed before the fallback dialog opens. A Throwable from
                            // either call is dropped, so the fallback still runs.
                            OneKeyLoginManager.getInstance().finishAuthActivity();
                            OneKeyLoginManager.getInstance().removeAllListener();
                        } catch (Throwable e) {
                        }
                        loginManager.showLoginDialog(1, true);
                    }
                }
            });
        } catch (Throwable e) {
            // A Throwable thrown while building either config or calling openLoginAuth lands here
            // and takes the same fallback as the guards in login.
            WdSdkImpl.logger.error("拉起一键登录页面异常: " + e.getMessage());
            loginManager.showLoginDialog(1, true);
        }
    }

    /**
     * 全屏授权页配置
     */
    private ShanYanUIConfig createFullScreenUiConfig(final Activity activity, final LoginManager loginManager) {
        // Every call reads resources and SdkConfig anew, so URLs and the default tick state
        // reflect their values at build time.
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder();

        // 授权页背景
        builder.setAuthBGImgPath(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId("wd_fw_dialog_bg", activity)));

        // 设置授权页进出动画
        builder.setActivityTranslateAnim("wd_anim_bounce_bottom_enter", "wd_anim_zoom_out_exit");

        // 是否开启全屏模式
        builder.setFullScreen(true);

        // 全屏+透明虚拟键
        builder.setFitsSystemWindows(false);
        builder.setVirtualKeyTransparent(true);

        // 是否支持返回键
        builder.setBackPressedAvailable(false);

        // 关闭后退按钮
        builder.setBackNavigationEnabled(false);

        // 隐藏状态栏
        builder.setStatusBarHidden(true);

        // 隐藏掉导航栏
        builder.setAuthNavHidden(true);

        // 自定义logo的宽高
        builder.setLogoWidth(205);
        builder.setLogoHeight(40);

        // 自定义logo相对于导航栏Y偏移量
        builder.setLogoOffsetY(20);

        // 自定义logo图片路径
        builder.setLogoImgPath(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId("wd_logo", activity), null));

        // 自定义手机号字体颜色
        builder.setNumberColor(activity.getResources()
                .getColor(ResourceUtil.getColorId("wd_login_blue", activity)));

        // 自定义手机号字体大小
        builder.setNumberSize(26);

        // 号码栏Y偏移量
        builder.setNumFieldOffsetY(80);

        // 设置手机号字段粗体
        builder.setNumberBold(true);

        // 设置slogan距顶部距离
        builder.setSloganOffsetY(120);

        // 自定义slogan大小
        builder.setSloganTextSize(13);

        // 隐私协议Y偏移量
        builder.setPrivacyOffsetY(148);

        // 协议前后及分隔文案
        builder.setPrivacyText("已阅读并同意", "、", "、", "及", "");

        // 多条款自定义协议
        builder.setMorePrivacy(buildPrivacyItems(activity));

        // 运营商协议是否放在末尾
        builder.setOperatorPrivacyAtLast(false);

        // 设置隐私协议未勾选时点击登录的自定义toast文案
        builder.setPrivacyCustomToastText("请先同意并勾选用户服务协议及隐私政策");

        // 是否启用协议页
        builder.setPrivacyActivityEnabled(false);

        // 自定义隐私协议文本颜色（基础颜色 + 协议颜色）
        builder.setAppPrivacyColor(Color.parseColor(
                "#989898"), activity.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", activity)));

        // 自定义隐私条款复选框未选中图片
        builder.setUncheckedImgPath(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId("wd_no_check_icon", activity)));

        // 自定义隐私条款复选框选中图片
        builder.setCheckedImgPath(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId("wd_check_icon", activity)));

        // 自定义隐私条款布局相对底部距离
        builder.setPrivacyOffsetBottomY(3);

        // 自定义隐私条款相对最左边x轴偏移
        builder.setPrivacyOffsetX(20);

        // 自定义隐私条款checkBox偏移量
        builder.setcheckBoxOffsetXY(0, 8);

        // 协议文字是否贴最左
        builder.setPrivacyOffsetGravityLeft(true);

        // 隐藏协议书名号
        builder.setPrivacySmhHidden(true);

        // 自定义隐私条款checkbox宽高
        builder.setCheckBoxWH(20, 20);

        // 自定义checkbox和隐私条款的间距
        builder.setCheckBoxMargin(10, 10, 0, 10);

        // 隐私条款文字行间距
        builder.setPrivacyTextLineSpacing(0f, 1f);

        // 自定义隐私条款字体大小
        builder.setPrivacyTextSize(11);

        // 自定义隐私条款默认勾选 - 使用SdkConfig的开关
        builder.setPrivacyState(SdkConfig.isLoginAgreementChecked());

        // 自定义登录按钮文字
        builder.setLogBtnText("一键登录");

        // 自定义登录按钮大小
        builder.setLogBtnTextSize(18);

        // 自定义登录按钮文字颜色
        builder.setLogBtnTextColor(Color.parseColor("#FFFFFF"));

        // 自定义登录按钮图片路径
        builder.setLogBtnImgPath(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId("wd_confirm_btn", activity)));

        // 自定义登录按钮距顶部距离
        builder.setLogBtnOffsetY(206);

        // 自定义登录按钮宽度
        builder.setLogBtnWidth(DensityUtil.getScreenWidth(activity, true) - 100);

        // 自定义登录按钮高度
        builder.setLogBtnHeight(40);

        // 自定义"其他登录方式"文字
        TextView publicXMLBackChangeTxt = new TextView(activity);
        // The view is created per call, so each config built by this method owns its own instance.
        publicXMLBackChangeTxt.setText("其他登录方式");
        publicXMLBackChangeTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        publicXMLBackChangeTxt.setGravity(Gravity.CENTER);
        publicXMLBackChangeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        publicXMLBackChangeTxt.setTextColor(activity.getResources()
                .getColor(ResourceUtil.getColorId("wd_login_blue", activity)));

        RelativeLayout.LayoutParams publicXMLBackChangePar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are dp converted to pixels: 50 on the left and 262 on top. With MATCH_PARENT
        // width, the view spans from the left margin to the right edge, so the centred text sits
        // 25 dp right of the parent's centre.
        publicXMLBackChangePar.setMargins(DensityUtil.dp2px(activity, 50), DensityUtil.dp2px(activity, 262), 0, 0);
        publicXMLBackChangePar.addRule(RelativeLayout.CENTER_HORIZONTAL);

        publicXMLBackChangeTxt.setLayoutParams(publicXMLBackChangePar);

        // 添加自定义"其他登录方式"到登录按钮下方
        builder.addCustomView(publicXMLBackChangeTxt, true, false, new ShanYanCustomInterface() {
            // Tapping the link opens the same regular login dialog that the failure paths use.
            @Override
            public void onClick(Context context, View view) {
                // 取消一键登录，返回常规登录界面
                loginManager.showLoginDialog(1, true);
            }
        });

        // 自定义隐私协议页面顶部导航栏设置
        builder.setPrivacyStatusBarColor(Color.parseColor("#F5FAFE"));
        builder.setPrivacyNavColor(Color.parseColor("#F5FAFE"));
        builder.setPrivacyNavTextBold(true);
        builder.setPrivacyNavTextColor(Color.parseColor("#3C3939"));
        builder.setPrivacyNavReturnImgPath(activity.getResources()
                .getDrawable(ResourceUtil.getDrawableId("wd_web_back", activity)));
        builder.setViewPortEnabled(false);
        builder.setPrivacyNavReturnBtnWidth(15);
        builder.setPrivacyNavReturnBtnHeight(15);
        builder.setPrivacyNavReturnBtnOffsetX(10);

        // 设置隐私条款详情页跳转动画
        builder.setPrivacyActivityTranslateAnim("wd_anim_bounce_bottom_enter", "");

        // 设置弹窗相关
        builder.setDialogTheme(true, DensityUtil.getScreenWidth(activity, true) - 60, 300, 0, 0, false);

        return builder.build();
    }

    /**
     * 构建隐私条款列表项
     */
    private static List<ConfigPrivacyBean> buildPrivacyItems(final Activity activity) {
        // Items appear in list order on the page. Each uses the same colour and the "、" separator,
        // and each URL is read from SdkConfig when the list is built.
        List<ConfigPrivacyBean> privacyItems = new ArrayList<>();
        // The colour id is looked up again for each item through ResourceUtil, so the four entries
        // resolve the colour four times.
        privacyItems.add(new ConfigPrivacyBean(
                "用户服务协议",
                SdkConfig.getAgreementUrl(),
                activity.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", activity)),
                "、"));
        privacyItems.add(new ConfigPrivacyBean(
                "隐私政策",
                SdkConfig.getPrivacyUrl(),
                activity.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", activity)),
                "、"));
        privacyItems.add(new ConfigPrivacyBean(
                "儿童隐私保护指引",
                SdkConfig.getChildProtectionUrl(),
                activity.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", activity)),
                "、"));
        privacyItems.add(new ConfigPrivacyBean(
                "第三方信息共享清单",
                SdkConfig.getThirdPrivacyUrl(),
                activity.getResources().getColor(ResourceUtil.getColorId("wd_login_blue", activity)),
                "、"));
        // Each call returns a new list, so the two configs built for setAuthThemeConfig never
        // share one.
        return privacyItems;
    }
}
