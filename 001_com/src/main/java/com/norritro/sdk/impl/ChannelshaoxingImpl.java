/*
 * Connects the channel interface of BaseImplement to the SDK007Manager singleton. Each entry point
 * (init, login, logout, pay, role reporting, exit) makes one SDK call, and the SDK's listener
 * reports back through the matching after... or after...Failed method of the base class. Failures
 * carry fixed codes: 13001 for init, 13003 for login, 13005 for logout and 13007 for pay. Activity
 * results and permission results go to the base class first and then to the SDK; the other
 * lifecycle hooks only defer to the base class.
 */
package com.norritro.sdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norritro.sdk.baseimpl.BaseImplement;
import com.norritro.sdk.bean.OrderInfoBean;
import com.norritro.sdk.bean.RoleInfoBean;
import com.norrazo.lib.SDK007Manager;
import com.norrazo.lib.cp.LogoutResult;
import com.norrazo.lib.cp.UserResult;
import com.norrazo.lib.listener.OnExitListener;
import com.norrazo.lib.listener.OnInitListener;
import com.norrazo.lib.listener.OnLoginListener;
import com.norrazo.lib.listener.OnLogoutListener;
import com.norrazo.lib.listener.PayCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelshaoxingImpl extends BaseImplement
{
	/**
	 * 注销回调
	 */
	private OnLogoutListener logoutCallback = new OnLogoutListener()
	{
		@Override
		public void onLogoutResult(LogoutResult logoutResult)
		{
			// Code 1 is success. Any other code is reported as a logout failure with code 13005,
			// and the SDK's message is appended to the text.
			if (logoutResult.getCode() == 1)
			{
				// 在退出为成功之后，执行退出逻辑
				afterLogoutSDK();
			}
			else
			{
				//退出登录为失败
				String message = logoutResult.getResultMsg();
				afterLogoutSDKFailed(13005, "注销失败: " + message);
			}
		}
	};
	/**
	 * 登录回调函数
	 */
	private OnLoginListener loginCallback = new OnLoginListener()
	{

		/**
		 * @param userInfo
		 *            用户信息, resultCode为1 代表登录成功, resultCode为-1 代表登录失败
		 */
		@Override
		public void onFinish(UserResult userInfo)
		{
			int resultCode = userInfo.getResultCode();
			// Only 1 and -1 are handled. Any other result code falls to default and reports
			// nothing to the base class, so that login is neither completed nor failed.
			switch (resultCode)
			{
				case 1:
					// 登录成功
					Map<String, String> map = new HashMap<String, String>();
					// The uid and auth values from the SDK are the only fields passed on to
					// getLoginBean.
					map.put("uid", userInfo.getUserId());
					map.put("auth", userInfo.getAuth());
					ChannelshaoxingImpl.this.afterLoginSDK(getLoginBean(map));
					break;
				case -1:
					// 登录失败
					ChannelshaoxingImpl.this.afterLoginSDKFailed(13003, userInfo.getResultMsg());
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void initSDK(final Activity context)
	{
		doInit(context);
	}

	private void doInit(Activity context)
	{
		// The logout listener is registered right after this call returns, without waiting for
		// onSuccess, so it is attached even when init later fails.
		SDK007Manager.getInstance().initSDK(context, new OnInitListener()
		{
			@Override
			public void onSuccess()
			{
				ChannelshaoxingImpl.this.afterInitSDK();
			}

			@Override
			public void onFail(final String message)
			{
				ChannelshaoxingImpl.this.afterInitSDKFailed(13001,message);
			}
		}); // 调用初始化接口

		// 调用initSDK方法后, 将LogoutListener设置给SDK
		SDK007Manager.getInstance().setOnLogoutListener(logoutCallback);
	}

	/**
	 * Results arrive in the shared loginCallback field, not in a per-call listener, so repeated
	 * login calls all report through one handler.
	 */
	@Override
	public void login(Activity context, String isRegister)
	{
		// 调用SDK登录方法
		SDK007Manager.getInstance().login(loginCallback);
	}

	@Override
	public void logout(Activity context)
	{
		// The outcome comes back asynchronously through the logoutCallback that doInit registered.
		SDK007Manager.getInstance().logout();
	}

	@Override
	public void pay(Activity context, OrderInfoBean orderBean, RoleInfoBean rolebean, JSONObject jsPayArgs) {
		Map<String, String> payInfo = new HashMap<>();
		// optString returns an empty string for a missing key, so absent pay arguments become
		// empty values instead of throwing.
		payInfo.put("cpOrderId",jsPayArgs.optString("cpOrderId") );
		payInfo.put("productId",jsPayArgs.optString("productId"));
		payInfo.put("productName",jsPayArgs.optString("productName"));
		payInfo.put("productDesc",jsPayArgs.optString("productDesc"));
		payInfo.put("money",jsPayArgs.optString("money"));
		payInfo.put("ext",jsPayArgs.optString("ext"));
		SDK007Manager.getInstance().pay(payInfo, new PayCallback()
		{
			@Override
			public void onSuccess(Bundle bundle) {
				ChannelshaoxingImpl.this.afterPaySDK();
			}

			@Override
			public void onFailure(int resultCode, String resultMsg) {
				// The SDK's own result code and message are folded into the text, while the code
				// reported to the base class is always 13007.
				ChannelshaoxingImpl.this.afterPaySDKFailed(13007,"支付失败:" + resultCode + ", msg= " + resultMsg);
			}
		});
	}

	@Override
	public void submitGameRoleInfo(Activity context, RoleInfoBean rolebean)
	{
		// The base class handles the role info before the SDK map is built and sent.
		super.submitGameRoleInfo(context, rolebean);
		Map<String,String> roleInfo = new HashMap<String,String>();

		// 						服务器ID
		roleInfo.put("server_id",rolebean.getServer_id());
		// 						服务器名称
		roleInfo.put("server_name",rolebean.getServer_name());
		//						角色ID
		roleInfo.put("role_id",rolebean.getRole_id());
		//						角色名称
		roleInfo.put("role_name",rolebean.getRole_name());
		//						角色等级
		roleInfo.put("role_level", rolebean.getRole_level()+"");
		//						战斗力，为空时传0
		roleInfo.put("combat_number",TextUtils.isEmpty(rolebean.getRole_fightvalue())?"0":rolebean.getRole_fightvalue());
		//						1,创建角色;2,进入游戏;3,升级;
		//role_action
		roleInfo.put("role_action","2");
		// role_action was already preset to 2, so any data type other than the three listed is
		// reported as entering the game. For example, "roleUplevel" overwrites it with 3.
		if(rolebean.getDataType().equals("enterGame"))//进入游戏
		{
			roleInfo.put("role_action","2");
		}
		else if(rolebean.getDataType().equals("roleCreate"))//创建角色
		{
			roleInfo.put("role_action","1");
		}
		else if(rolebean.getDataType().equals("roleUplevel"))//角色升级
		{
			roleInfo.put("role_action","3");
		}

		// Each call sends the full map, with combat_number set to "0" when the fight value is null
		// or empty.
		SDK007Manager.getInstance().setRoleInfo(roleInfo);
	}

	@Override
	public void showFloatView(Activity context, boolean isShow)
	{
		super.showFloatView(context, isShow);
	}

	@Override
	public boolean isHandlePermission(Activity context)
	{
		return true;
	}

	@Override
	public boolean isShowExitDialog()
	{
		return true;
	}

	@Override
	public void onCreate(Activity context, Bundle bundle) {
		super.onCreate(context, bundle);
	}

	@Override
	public void onStart(Activity context) {
		super.onStart(context);
	}

	@Override
	public void onRestart(Activity context) {
		super.onRestart(context);
	}

	@Override
	public void onPause(Activity context) {
		super.onPause(context);
	}

	@Override
	public void onResume(Activity context) {
		super.onResume(context);

	}

	@Override
	public void onStop(Activity context) {
		super.onStop(context);
	}

	@Override
	public void onDestroy(Activity context) {
		super.onDestroy(context);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(context,requestCode, resultCode, data);
		// The base class sees the result before the SDK does; the same order is used for
		// permission results.
		SDK007Manager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(context,requestCode, permissions, grantResults);
		SDK007Manager.getInstance().onRequestPermissionsResult(requestCode,permissions, grantResults);
	}

	@Override
	public void exit(final Activity context) {
		// afterExitSDK is reached only through the SDK's success callback.
		SDK007Manager.getInstance().exit(new OnExitListener() {
			@Override
			public void onSuccess() {
				ChannelshaoxingImpl.this.afterExitSDK();
			}

			@Override
			public void onFail(String errMsg) {
			}
		});
	}
}
