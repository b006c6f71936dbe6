/*
 * Persists one encrypted login string, either in a file named after the device under external
 * storage or, when the file cannot be written, in a record kept by SdkConfig. SdkConfig's
 * store-where flag remembers which place last held the data, so saveLogin and loadSavedLogin pick
 * the same location. The file path adds a second encryption layer on top of the one saveLogin
 * applies. loadSavedLogin resets the flag to none whenever nothing usable could be decrypted.
 */
package com.bradalin.pack;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class LoginFileStore {
    /**
     * Values of SdkConfig's store-where flag: 0 means nothing known, 1 the device file, 2 the
     * SdkConfig record.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LOCAL = 1;
    private static final int STATE_CACHED = 2;
    private static final String USER_SUFFIX = "_User";
    private static final String DIR_NAME = ".bradalin_game";
    private static final String CRYPTO_KEY = "REPLACE_WITH_KEY";

    /**
     * The device name is part of the file name, so the fallback keeps that name non-empty; a
     * device reporting a different name looks in a different file.
     */
    private static String getDeviceName() {
        String deviceName = SystemUtil.getDeviceName();
        return TextUtils.isEmpty(deviceName) ? "Device" : deviceName;
    }

    public static String loadSavedLogin() {
        String loginContent = null;
        int storeWhere = SdkConfig.getStoreWhere();
        // States 0 and 1 both read the file and only state 2 reads the SdkConfig record; a failed
        // file read does not fall back to the record.
        if (storeWhere == STATE_NONE) {
            loginContent = readUserFile(getDeviceName() + USER_SUFFIX);
            if (!TextUtils.isEmpty(loginContent)) {
                SdkConfig.setStoreWhere(STATE_LOCAL);
            }
        } else if (storeWhere == STATE_CACHED) {
            loginContent = SdkConfig.getUserRecord();
            if (!TextUtils.isEmpty(loginContent)) {
                SdkConfig.setStoreWhere(STATE_CACHED);
            }
        } else {
            loginContent = readUserFile(getDeviceName() + USER_SUFFIX);
            if (!TextUtils.isEmpty(loginContent)) {
                SdkConfig.setStoreWhere(STATE_LOCAL);
            }
        }
        // readUserFile has already removed its own layer, so this removes the layer saveLogin
        // added; null or undecryptable content ends as null with the flag back at 0.
        String decrypted = CryptoUtil.decrypt(CRYPTO_KEY, loginContent);
        if (TextUtils.isEmpty(decrypted)) {
            SdkConfig.setStoreWhere(STATE_NONE);
            decrypted = null;
        }
        return decrypted;
    }

    /**
     * The flag picks the first target: 0 and 1 try the file and fall back to the record if writing
     * fails, while 2 stays with the record and does not retry the file.
     */
    public static void saveLogin(String loginContent) {
        String encrypted = CryptoUtil.encrypt(CRYPTO_KEY, loginContent);
        int storeWhere = SdkConfig.getStoreWhere();
        if (storeWhere == STATE_NONE) {
            if (writeUserFile(getDeviceName() + USER_SUFFIX, encrypted)) {
                SdkConfig.setStoreWhere(STATE_LOCAL);
            } else {
                SdkConfig.setUserRecord(encrypted);
                SdkConfig.setStoreWhere(STATE_CACHED);
            }
        } else if (storeWhere == STATE_CACHED) {
            SdkConfig.setUserRecord(encrypted);
            SdkConfig.setStoreWhere(STATE_CACHED);
        } else if (writeUserFile(getDeviceName() + USER_SUFFIX, encrypted)) {
            SdkConfig.setStoreWhere(STATE_LOCAL);
        } else {
            SdkConfig.setUserRecord(encrypted);
            SdkConfig.setStoreWhere(STATE_CACHED);
        }
    }

    // The content is encrypted once more before it goes to the file; readUserFile undoes this layer.
    private static boolean writeUserFile(String fileName, String loginContent) {
        try {
            if (StorageUtil.isStorageReady()) {
                try {
                    File userFile = getUserFile(fileName);
                    assert userFile != null;
                    // Passing false for append truncates the file, so each save replaces the
                    // previous content.
                    try (FileWriter writer = new FileWriter(userFile.getAbsolutePath(), false)) {
                        writer.write(CryptoUtil.encrypt(CRYPTO_KEY, loginContent));
                    }
                    return true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds rootPath/.bradalin_game/<fileName> and returns it only when UpdateChecker.ensureFile
     * reports success; an empty name, unready storage or any exception gives null.
     */
    private static File getUserFile(String fileName) {
        if (!TextUtils.isEmpty(fileName) && StorageUtil.isStorageReady()) {
            try {
                String userFilePath = StorageUtil.getRootPath() + File.separator + DIR_NAME + File.separator + fileName;
                File dirFile = new File(userFilePath);
                if (UpdateChecker.ensureFile(userFilePath)) {
                    return dirFile;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lines are joined with no separator between them, and an empty or unreadable file gives null
     * before any decryption is tried.
     */
    private static String readUserFile(String fileName) {
        try {
            if (StorageUtil.isStorageReady()) {
                File userFile = getUserFile(fileName);
                BufferedReader reader = null;
                String content = "";
                try {
                    // If getUserFile returned null, this constructor throws, content stays empty
                    // and the method returns null.
                    reader = new BufferedReader(new FileReader(userFile));

                    while (true) {
                        String line;
                        if ((line = reader.readLine()) == null) {
                            // The finally block closes the reader again, which has no effect on an
                            // already closed reader.
                            reader.close();
                            break;
                        }

                        content = content + line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (content.equals(""))
                    return null;
                return CryptoUtil.decrypt(CRYPTO_KEY, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
