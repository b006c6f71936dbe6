package com.bradalin.pack;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device ids every request sends. Until init (which runs only when AppConfig allows device
 * info) they are empty: requests still go, and the sign leaves empty values out.
 * device_id: an id made once per install and kept in the SDK's store; client_id: the system's
 * ANDROID_ID; client_idv: client_id bound to the device model (MD5 of ANDROID_ID, maker, model).
 */
public class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private String deviceId = "";
    private String clientId = "";
    private String clientIdv = "";

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        String installId = SdkConfig.getInstallId();
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString().replace("-", "");
            SdkConfig.setInstallId(installId);
        }
        deviceId = installId;
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        clientId = TextUtils.isEmpty(androidId) ? installId : androidId;
        clientIdv = Md5Util.md5String(clientId + Build.MANUFACTURER + Build.MODEL);
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getClientId() {
        return clientId;
    }

    public synchronized String getClientIdv() {
        return clientIdv;
    }
}
