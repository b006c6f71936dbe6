/*
 * Reports a one-time activation and role-creation events to the tracking server through
 * TrackNetApi. initActivation stops early once SharedPreferencesUtils reports first init as done.
 * Otherwise it uses a stored OAID, or asks MdidSdkHelper for one and reports from the listener
 * when a non-empty ID arrives, with a 30-second fallback that reports without it. activation
 * records first init only after a response comes back. roleCreate sends a role map and, on
 * failure, resets the last-report time stored under the role key it was given.
 */
package com.norrazo.plugin.core.lib.game;

import android.app.Activity;
import android.os.Handler;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.norrazo.plugin.core.api.SDK007;
import com.norrazo.plugin.core.data.RoleData;
import com.norrazo.plugin.core.lib.utils.Log91;
import com.norrazo.plugin.core.lib.utils.SharedPreferencesUtils;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.TrackNetApi;

import java.util.Map;

public class JYTrackManager {
    /**
     * 首次初始化时获取 oaID 并上报激活
     *
     * @param activity 当前 Activity
     */
    public static void initActivation(final Activity activity) {
        // Returns without reporting when the stored first-init state says activation already went
        // through; activation is the only method here that sets that state.
        if (SharedPreferencesUtils.getInstance().getIsFirstInit(activity))
            return;

        //本地没有 oaID 时先获取，30 秒后无论结果如何都上报激活
        if (SharedPreferencesUtils.getInstance().getOAID(activity).isEmpty()) {
            try {
                // The listener may run after InitSdk returns, so the returned code only says how
                // the request started and both the listener and the delayed task below can lead to
                // reporting.
                int nres = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (null == idSupplier) {//返回的idSupplier对象为空则不支持
                            return;
                        }
                        String oaid = idSupplier.getOAID();
                        String vaid = idSupplier.getVAID();
                        String aaid = idSupplier.getAAID();
                        Log91.e("oaid == " + oaid + " vaid == " + vaid + " aaid == " + aaid);
                        // The OAID is saved first and then read back, so activation is reported
                        // here only when a non-empty ID was stored; an empty result leaves
                        // reporting to the 30-second fallback.
                        SharedPreferencesUtils.getInstance().putOAID(activity, oaid);
                        if (!SharedPreferencesUtils.getInstance().getOAID(activity).isEmpty()) {
                            activation(activity);
                        }
                    }
                });
                // 错误码：1008611：不支持的设备厂商；1008612：不支持的设备；1008613：加配置文件出错；1008614：异步获取；1008615：反射调用出错
                if (nres == 1008612) {
                    Log91.e("不支持的设备");
                } else if (nres == 1008613) {
                    Log91.e("加配置文件出错");
                } else if (nres == 1008611) {
                    Log91.e("不支持的设备厂商");
                } else if (nres == 1008614) {
                    Log91.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                } else if (nres == 1008615) {
                    Log91.e("反射调用出错");
                }
                // A no-argument Handler binds to the calling thread's Looper, so this method must
                // run on a thread that has one, such as the main thread. After 30 seconds
                // activation is reported without an OAID if the callback has not reported it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checking the stored OAID again keeps activation from being sent twice:
                        // if the listener saved a non-empty ID, it has already reported.
                        if (SharedPreferencesUtils.getInstance().getOAID(activity).isEmpty()) {
                            activation(activity);
                        }
                    }
                }, 30000);
            } catch (Throwable e) {
                // Catching Throwable rather than Exception also covers Errors, such as a class
                // from the identifier SDK that cannot be loaded.
                Log91.e("initOaId: " + e);
                //此处若因为exception报错则不会走到延时的上报，直接上报激活
                activation(activity);
            }
        } else {
            // An OAID is already stored, so activation is reported at once without contacting the
            // identifier SDK.
            activation(activity);
        }
    }

    /**
     * Sends the activation request; only onResponse records first init, so after a failed request
     * the state read at the top of initActivation stays unchanged.
     */
    public static void activation(final Activity activity) {
        TrackNetApi.initActivation(new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(String response) {

                Log91.d(response);
                SharedPreferencesUtils.getInstance().setFirstInit(activity);
            }
        });
    }

    /**
     * roleId here is the composite key built in RolePresenter.createRole, not the bare role ID; on
     * error it goes to resetLastTime so the report time stored for that key is reset.
     */
    public static void roleCreate(Map<String, String> map, final String roleId) {
        TrackNetApi.roleCreate(map, new JsonCallback<RoleData>() {
            @Override
            public void onError(Exception e) {
                Log91.d("role create failed：" + e.getMessage() + " " + roleId);
                SharedPreferencesUtils.getInstance().resetLastTime(SDK007.getInstance().getContext(),roleId);
            }

            @Override
            public void onResponse(RoleData roleData) {
                Log91.d("role create：" + roleData + " " + roleId);

            }
        });
    }
}
