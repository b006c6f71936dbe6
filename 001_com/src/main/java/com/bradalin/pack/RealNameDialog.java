/*
 * Collects a real name and an ID card number, checks them on the device, and sends them to the
 * server for verification. It can only be opened through the static show method. On success it
 * stores the access token and the verified details, closes, and reports whether the player may
 * enter the game. Bus events carrying the user id are posted when the form is shown, when a
 * submission starts, and when it succeeds or fails.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradalin.gamesdk.framework.view.EditText.ClearEditText;
import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.pack.HttpCallbacks.CancelInfo;
import com.bradalin.pack.HttpCallbacks.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends BaseDialog<RealNameDialog> implements View.OnClickListener {

    public interface RealNameCallback {
        void onCancel();
        void onResult(boolean isEnterGame, String errMsg);
    }

    private boolean cancelable = false;
    private RealNameCallback callback;
    private RelativeLayout closeLayout;
    private ClearEditText nameEditText;
    private ClearEditText idCardEditText;
    private Button commitButton;
    private String realName;
    private String idCard;

    /**
     * Private, so callers go through show, which adds the animations and auto-dismiss.
     */
    private RealNameDialog(Activity context, boolean cancelable, RealNameCallback callback){
        super(context, false);
        this.cancelable = cancelable;
        this.callback = callback;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wd_realname_dialog", context), null);
        closeLayout = view.findViewById(ResourceUtil.getViewId("close_rl", context));
        commitButton = view.findViewById(ResourceUtil.getViewId("commit_btn", context));
        nameEditText = view.findViewById(ResourceUtil.getViewId("name_et", context));
        idCardEditText = view.findViewById(ResourceUtil.getViewId("id_card_et", context));
        Map<String, Object> params = new HashMap<>();
        params.put("hoolai_id", SdkConfig.getUserId());
        // Posted each time the view is built, before the dialog appears.
        Bus.getDefault().post(NamedParams.of("show_realname", params));
        AppConfig.currentPage = "realNameView";
        return view;
    }

    @Override
    public void setupViews() {
        DialogUtils.fitDialogToScreen(this, context);
        setCanceledOnTouchOutside(false);
        // One flag controls both the back key and the visibility of the close area. A
        // non-cancelable dialog offers no way out except successful verification.
        if (cancelable){
            setCancelable(true);
            closeLayout.setVisibility(View.VISIBLE);
        }else{
            setCancelable(false);
            closeLayout.setVisibility(View.GONE);
        }
        closeLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Fires only for a real cancel, such as the back key. The close-area click calls dismiss,
        // which does not trigger this listener, so onCancel is reported once either way.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null){
                    callback.onCancel();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeLayout.getId()){
        	dismiss();
            if (callback != null){
                callback.onCancel();
            }
        }else if (v.getId() == commitButton.getId()){
        	// These locals shadow the unset realName and idCard fields.
        	String realName = nameEditText.getText().toString().trim();
        	String idCard = idCardEditText.getText().toString().trim();
        	// Checks run in order (empty name, empty ID, ID format), and each failure shows a
        	// toast and keeps the dialog open.
        	if (TextUtils.isEmpty(realName)){
        		ToastUtil.show(context, "请输入姓名！");
        		return;
			}
        	if (TextUtils.isEmpty(idCard)){
        		ToastUtil.show(context, "请输入身份证号码！");
        		return;
			}
        	if (!IdCardUtils.isValid(idCard)){
        		ToastUtil.show(context, "身份证号码格式错误，请检查后重新输入！");
        		return;
			}
            // The repeat-click guard is consulted only after the input passes the local checks.
            // Correcting typos therefore does not use it up.
            if (!ClickGuard.isAllowed(v)) { ToastUtil.show(context, "请勿重复点击!"); return; }
            Map<String, Object> params = new HashMap<>();
            params.put("hoolai_id", SdkConfig.getUserId());
            Bus.getDefault().post(NamedParams.of("start_realname", params));
        	verifyRealName(realName, idCard);
        }
    }

    public static void show(Activity context, boolean cancelable, RealNameCallback callback){
        new RealNameDialog(context, cancelable, callback)
                .setEnterAnimation(new FadeSlideUpAnimation())
                .setExitAnimation(new FadeSlideUpOutAnimation())
                .setAutoDismiss(true)
                .show();
    }

    private void verifyRealName(String realName, String idCard) {
        HttpClient.getInstance().send(new RealNameRequest(realName, idCard), new RequestCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                try {
                	Map<String, Object> params = new HashMap<>();
                	params.put("hoolai_id", SdkConfig.getUserId());
                	Bus.getDefault().post(NamedParams.of("realname_success", params));
                	// The token, auto-login flag and the verified ID number and name (the account
                	// centre shows them) are stored before "isEnterGame" is read. If
                	// that key is missing, the JSONException leaves them stored, the dialog open,
                	// and no callback made.
                	JSONObject jsonObject = new JSONObject(apiResponse.data);
                	SdkConfig.setAccessToken(jsonObject.getString("access_token"));
                	SdkConfig.setAutoLoginFlag(true);
                	SdkConfig.setIdCard(idCard);
                	SdkConfig.setRealName(realName);
                	boolean isEnterGame = jsonObject.getBoolean("isEnterGame");
                	String errMsg = null;
                	if (jsonObject.has("errMsg")){
                		errMsg = jsonObject.getString("errMsg");
                	}
                	// The dialog closes before the callback runs, so the callback can open the
                	// next screen.
                	dismiss();
                	if (callback != null){
                		callback.onResult(isEnterGame, errMsg);
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            	// The default message is kept for non-API failures. An ApiException supplies its
            	// own message, which is shown and also sent as "classfield" in the failure event.
            	// The dialog stays open so the user can retry.
            	String failMessage = "网络异常，请重试！";
                if (throwable instanceof ApiException){
                	ApiException apiException = (ApiException)throwable;
                	failMessage = apiException.getMsg();
                	ToastUtil.show(context, failMessage);
                }else{
                	ToastUtil.show(context, failMessage);
                }
                Map<String, Object> params = new HashMap<>();
                params.put("hoolai_id", SdkConfig.getUserId());
                params.put("classfield", failMessage);
                Bus.getDefault().post(NamedParams.of("realname_failed", params));
            }

            @Override
            public void onCancelled(CancelInfo cancelInfo) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
