package com.norrazo.lib.net;

/**
 * 网络请求回调：onResponse 收到服务器返回的 data，其他情况（网络错误、业务错误、token 失效）走 onError。
 */
public abstract class JsonCallback<T> {
    public abstract void onError(Exception e);

    public abstract void onResponse(T response);
}
