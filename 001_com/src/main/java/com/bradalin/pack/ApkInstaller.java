/*
 * Installs a newer build of the running app's own package from an APK file, after checkApkFile
 * confirms several things: the file exists and parses, it carries the same package name, it has a
 * strictly higher version name, and it shares a signing certificate with the installed copy. Each
 * failed check after the null test deletes the file and may clear the update path and version
 * stored in SdkConfig. Installation then takes one of two routes. One is a `pm install` shell
 * command run with or without su. The other is an ACTION_VIEW intent to the system installer,
 * which on Android 8.0+ first needs the unknown-sources permission. The static useRootInstall
 * switch decides which route installFile tries first.
 */
package com.bradalin.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public final class ApkInstaller {
    /**
     * Result codes returned by checkApkFile and installApkFile; CODE_OK is the only success value,
     * and CODE_PERMISSION_REQUIRED comes only from installApkFile.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_PERMISSION_REQUIRED = 1;
    public static final int CODE_FILE_MISSING = 2;
    public static final int CODE_PARSE_FAILED = 3;
    public static final int CODE_PACKAGE_MISMATCH = 4;
    public static final int CODE_VERSION_NOT_NEWER = 5;
    public static final int CODE_SIGNATURE_MISMATCH = 6;
    public static final int CODE_INSTALL_FAILED = 7;
    private static final String TAG = "InstallUtils";

    private static final Logger LOG = LogManager.getLogger(TAG, true);

    /**
     * Request code for startActivityForResult when the install intent is launched from an
     * Activity, so its onActivityResult can recognise the installer's return.
     */
    public static final int REQUEST_INSTALL = 1993;
    /**
     * Values matching the leading digit parsed from `pm get-install-location`;
     * getInstallLocationFlag maps them to pm install flags.
     */
    private static final int LOCATION_AUTO = 0;
    private static final int LOCATION_INTERNAL = 1;
    private static final int LOCATION_EXTERNAL = 2;
    /**
     * Throws so that even reflective construction fails; every member is static.
     */
    private ApkInstaller()
    {
        throw new UnsupportedOperationException("Do not need instantiate!");
    }

    /**
     * Process-wide switch read by installFile: when true it goes through installApk, which may
     * install silently; otherwise it goes straight to the installer intent. Defaults to false.
     */
    private static boolean useRootInstall = false;

    public static void setUseRootInstall(boolean use)
    {
        useRootInstall = use;
    }

    /**
     * Picks the shell route by API level. Before Android 7.0 it runs a replace install with a
     * location flag; from 7.0 on it names this app as installer and targets user 0. Neither route
     * runs checkApkFile, so callers must validate first.
     */
    public static boolean installSilently(Context ctx, String apkPath)
    {
        int sdkInt = Build.VERSION.SDK_INT;
        if(sdkInt < Build.VERSION_CODES.N){
            return installWithRoot(ctx,apkPath);
        }else {
            return installWithInstaller(ctx.getPackageName(), apkPath);
        }

    }
    private static boolean installWithRoot(Context ctx, String apkPath)
    {
        // A blank path gives null and a missing file fails here, before any shell is started.
        File apkFile = toFile(apkPath);
        if(!isExistingFile(apkFile)){
            return false;
        }
        String cmd = "pm install";
        String args = " -r";

        // -r replaces the existing install, and the location flag follows the device default: a
        // default of 2 appends -s, 1 appends -f, anything else adds nothing.
        args += " " + getInstallLocationFlag();
        // The path is single-quoted so the shell keeps it as one argument, whatever it holds.
        cmd = "LD_LIBRARY_PATH=/vendor/lib:/system/lib " +
                cmd + args + " '" + apkPath.replace("'", "'\\''") + "'";
        // A system app runs pm without su; any other app sends the command through su.
        boolean needSu = !isSelfSystemApp(ctx);

        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(
                cmd,
                needSu,
                true
        );

        // Success is judged only by the word Success or success appearing in successMsg; the
        // result code is not consulted.
        return commandResult.successMsg != null &&
                (commandResult.successMsg.contains("Success") ||
                        commandResult.successMsg.contains("success"));
    }
    private static boolean isUseRootInstall()
    {
        return useRootInstall;
    }

    /**
     * Reports why an install did not start: first the full checkApkFile result, then on Android
     * 8.0+ the unknown-sources permission. When that permission is missing, it opens the settings
     * screen and returns CODE_PERMISSION_REQUIRED. If the permission query throws, the error is
     * only printed and installation continues. IOException comes from resolving the canonical path
     * in installFile.
     */
    public static int installApkFile(Context ctx,File apkFile) throws IOException
    {
        int code = checkApkFile(ctx,apkFile);
        if(code!=CODE_OK)
        {
            return code;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            try {
                if(!ctx.getPackageManager().canRequestPackageInstalls())
                {
                    ensureInstallPermission(ctx);
                    return CODE_PERMISSION_REQUIRED;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        // installFile runs checkApkFile again, so the archive is parsed twice; false from either
        // that check or the install itself becomes CODE_INSTALL_FAILED.
        return installFile(ctx,apkFile) ? CODE_OK : CODE_INSTALL_FAILED;
    }
    /**
     * Hands the APK to the system installer UI after validating again. When
     * ensureInstallPermission has to open the settings screen, this returns true without launching
     * the installer, so callers count that as started.
     */
    private static boolean startInstallIntent(Context ctx,File apkFile)
    {
        try {
            int code = checkApkFile(ctx,apkFile);
            if(code!=CODE_OK)
            {
                return false;
            }
            if(!ensureInstallPermission(ctx)) {
                return true;
            }
            Intent intent = buildInstallIntent(ctx,apkFile);
            if(intent==null)
            {
                return false;
            }
            // Launches only when some activity can handle the intent; otherwise it falls through
            // to false instead of hitting ActivityNotFoundException.
            if(ctx.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
            {
                // An Activity gets startActivityForResult with REQUEST_INSTALL; any other context
                // relies on the FLAG_ACTIVITY_NEW_TASK that buildInstallIntent sets, which a
                // non-activity context needs in order to start an activity.
                if(ctx instanceof Activity){
                    ((Activity)ctx).startActivityForResult(intent,REQUEST_INSTALL);
                }else {
                    ctx.startActivity(intent);
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Validates, then installs silently when this app is a system app or ShellUtils reports root,
     * and otherwise falls back to the installer intent, which validates the file once more.
     */
    public static boolean installApk(Context ctx,String apkPath){
        int code=checkApkFile(ctx,toFile(apkPath));
        if(code!=CODE_OK){
            return false;
        }
        else if(isSelfSystemApp(ctx) || ShellUtils.hasRootPermission()){
            return installSilently(ctx,apkPath);
        }
        else{
            return installFromPath(ctx,apkPath);
        }
    }
    /**
     * The canonical path resolves relative parts and symlinks before it is handed on;
     * useRootInstall then chooses between installApk and the plain intent route.
     */
    public static boolean installFile(Context ctx,File apkFile) throws IOException
    {
        int code = checkApkFile(ctx,apkFile);
        if(code!=CODE_OK)
        {
            return false;
        }
        String path = apkFile.getCanonicalPath();
        return isUseRootInstall() ? installApk(ctx,path) : installFromPath(ctx,path);
    }
    /**
     * LOCATION_AUTO yields an empty string, leaving a double space in the pm command that the
     * shell ignores.
     */
    private static String getInstallLocationFlag() {
        String flag = "";
        switch (getInstallLocation()) {
            case LOCATION_AUTO:
                flag = "";
                break;
            case LOCATION_INTERNAL:
                flag = "-f";
                break;
            case LOCATION_EXTERNAL:
                flag = "-s";
                break;
        }
        return flag;
    }

    /**
     * Uses the same single-quote escaping as installWithRoot. -i records packageName as the
     * installing package and --user 0 targets the primary user. su is used only if hasRootAccess
     * finds an su file, and the success check ignores case.
     */
    private static boolean installWithInstaller(String packageName,String apkPath)
    {
        File apkFile = toFile(apkPath);
        if(!isExistingFile(apkFile))
        {
            return false;
        }
        String cmd = "pm install -i " + packageName + " --user 0 '" + apkPath.replace("'", "'\\''") + "'";

        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(
                cmd,
                hasRootAccess()
        );
        return commandResult.successMsg != null && commandResult.successMsg.toLowerCase().contains("success");
    }
    /**
     * A missing file returns false without touching the UI.
     */
    private static boolean installFromPath(Context ctx, String apkPath)
    {
        File apkFile = toFile(apkPath);
        return isExistingFile(apkFile) && startInstallIntent(ctx,apkFile);
    }
    /**
     * Asks pm for the default install location without su and reads only the first character of
     * its output. 1 or 2 are kept; any other digit, a non-zero result, empty output or a non-digit
     * first character all give LOCATION_AUTO. Example: output beginning with 2 yields
     * LOCATION_EXTERNAL.
     */
    public static int getInstallLocation(){
        String cmd="LD_LIBRARY_PATH=/vendor/lib:/system/lib " +
                "pm get-install-location";

        ShellUtils.CommandResult commandResult = ShellUtils.execCommand(
                cmd,
                false,
                true
        );

        if(commandResult.result==0 && commandResult.successMsg != null && commandResult.successMsg.length() > 0)
        {
            try {
                int location = Integer.parseInt(commandResult.successMsg.substring(0, 1));
                if(location == LOCATION_INTERNAL || location == LOCATION_EXTERNAL)
                {
                    return location;
                }
                return LOCATION_AUTO;
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return LOCATION_AUTO;
    }
    public static Intent buildInstallIntent(Context ctx,File apkFile)
    {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                Uri fileUri = getFileProviderUri(ctx,apkFile);
                if(fileUri==null)
                {
                    return null;
                }
                install.setDataAndType(fileUri,"application/vnd.android.package-archive");

            }
            else
            {
                install.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
            }
            return install;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries the two authorities in order and returns the first URI produced.
     * FileProvider.getUriForFile throws when an authority isn't declared or the file lies outside
     * its configured paths, which moves on to the next; null means neither matched.
     */
    private static Uri getFileProviderUri(Context ctx, File file) {
        String pkg = ctx.getApplicationContext().getPackageName();
        String[] authorities = new String[]{
                pkg + ".WDFileProvider",
                pkg + ".JYFileProvider"
        };
        for (String authority : authorities) {
            try {
                return FileProvider.getUriForFile(ctx, authority, file);
            } catch (Exception e) {
                // 尝试下一个authority
            }
        }
        return null;
    }

    private static boolean isPackageSystemApp(Context ctx,String packageName)
    {
        return ctx!=null&& isSystemApp(ctx.getPackageManager(),packageName);
    }
    /**
     * Turns one dotted version segment into a number by dropping every non-digit. "12b3" gives
     * 123; "beta" or empty gives 0; a digit run too large for int also gives 0.
     */
    private static int toVersionNumber(String part)
    {
        if (TextUtils.isEmpty(part)) {
            return 0;
        }
        String digits = part.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(digits)) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns true when installs are already allowed, and always below Android 8.0. Otherwise it
     * opens the unknown-sources settings for this package and returns false; it also returns false
     * for a null ctx or a failed launch.
     */
    private static boolean ensureInstallPermission(Context ctx)
    {
        if(ctx==null)
        {
            return false;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return true;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            if(pm.canRequestPackageInstalls())
            {
                return true;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + ctx.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True for null, empty or all-whitespace strings; toFile relies on it so a blank path yields
     * no File.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isExistingFile(File file) {
        return file != null && file.exists();
    }

    private static boolean isSelfSystemApp(Context context) {
        return context != null && isPackageSystemApp(context, context.getPackageName());
    }

    /**
     * Only looks for a file named su in the listed directories and never runs it, so finding one
     * does not show that root is granted.
     */
    private static boolean hasRootAccess() {
        String[] searchPaths = new String[]{
                "/system/bin/",
                "/system/xbin/",
                "/sbin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/data/local/"
        };
        for (String path : searchPaths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On Android 9+ signingInfo replaces the deprecated signatures field. The current content
     * signers are preferred, falling back to the certificate history when none are reported; null
     * when the info is missing.
     */
    private static Signature[] getSignatures(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (packageInfo.signingInfo == null) {
                return null;
            }
            Signature[] signers = packageInfo.signingInfo.getApkContentsSigners();
            if (signers != null && signers.length > 0) {
                return signers;
            }
            return packageInfo.signingInfo.getSigningCertificateHistory();
        }
        return packageInfo.signatures;
    }

    /**
     * True when any non-null archive signature has the same character form as any installed one,
     * so a single shared certificate is enough; null or empty arrays on either side give false.
     */
    private static boolean hasMatchingSignature(Signature[] archiveSignatures, Signature[] installedSignatures) {
        if (archiveSignatures == null || installedSignatures == null
                || archiveSignatures.length == 0 || installedSignatures.length == 0) {
            return false;
        }
        for (Signature sig : archiveSignatures) {
            if (sig == null) {
                continue;
            }
            String sigText = sig.toCharsString();
            for (Signature installedSig : installedSignatures) {
                if (installedSig != null && sigText.equals(installedSig.toCharsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Validation gate called by installApkFile, installApk, installFile and startInstallIntent.
     * The checks run in order: non-null arguments, file present and non-empty, parseable archive,
     * same package name as this app, strictly newer version name, shared signing certificate. Past
     * the null check, the first failure logs, calls cleanupInvalidApk (deleting the file) and
     * returns its code. Any exception, including the installed package not being found, gives
     * CODE_INSTALL_FAILED.
     */
    public static int checkApkFile(Context ctx, File apkFile) {
        if (ctx == null || apkFile == null) {
            LOG.log("checkApkFile failed: context/apkFile is null");
            return CODE_FILE_MISSING;
        }
        if (!apkFile.exists() || apkFile.length() <= 0) {
            LOG.log("checkApkFile failed: file not exists or empty, path="
                    + apkFile.getAbsolutePath());
            cleanupInvalidApk(apkFile);
            return CODE_FILE_MISSING;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            String ctxName = ctx.getPackageName();
            // Certificates are requested with the flag each API level supports, and the same flag
            // serves both the archive and the installed package.
            int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    ? PackageManager.GET_SIGNING_CERTIFICATES
                    : PackageManager.GET_SIGNATURES;
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
            if (archiveInfo == null || archiveInfo.applicationInfo == null) {
                LOG.log("checkApkFile failed: parse archiveInfo null, path="
                        + apkFile.getAbsolutePath());
                cleanupInvalidApk(apkFile);
                return CODE_PARSE_FAILED;
            }
            archiveInfo.applicationInfo.sourceDir = apkFile.getAbsolutePath();
            archiveInfo.applicationInfo.publicSourceDir = apkFile.getAbsolutePath();
            if (!ctxName.equals(archiveInfo.packageName)) {
                LOG.log("checkApkFile failed: package mismatch, expected="
                        + ctxName + ", actual=" + archiveInfo.packageName
                        + ", path=" + apkFile.getAbsolutePath());
                cleanupInvalidApk(apkFile);
                return CODE_PACKAGE_MISMATCH;
            }
            // The archive's package already equals ctxName, so this reads the running app's own
            // installed version and signatures.
            PackageInfo installedInfo = pm.getPackageInfo(ctxName, flags);
            String archiveVer = archiveInfo.versionName;
            String installedVer = installedInfo.versionName;
            // Equal versions are rejected too: "1.2.0" against "1.2.0" compares as 0 and returns
            // CODE_VERSION_NOT_NEWER.
            if (compareVersion(archiveVer, installedVer) <= 0) {
                LOG.log("checkApkFile failed: version not newer, installed="
                        + installedVer + ", archive=" + archiveVer
                        + ", path=" + apkFile.getAbsolutePath());
                cleanupInvalidApk(apkFile);
                return CODE_VERSION_NOT_NEWER;
            }
            Signature[] archiveSigs = getSignatures(archiveInfo);
            Signature[] installedSigs = getSignatures(installedInfo);
            if (!hasMatchingSignature(archiveSigs, installedSigs)) {
                LOG.log("checkApkFile failed: signature mismatch, path="
                        + apkFile.getAbsolutePath());
                cleanupInvalidApk(apkFile);
                return CODE_SIGNATURE_MISMATCH;
            }
            return CODE_OK;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.log("checkApkFile exception: " + e.getMessage()
                    + ", path=" + apkFile.getAbsolutePath());
            cleanupInvalidApk(apkFile);
            return CODE_INSTALL_FAILED;
        }
    }

    /**
     * Compares dotted version names segment by segment as numbers, padding the shorter one with
     * zeros: "1.10" vs "1.9" gives 1 at the second segment. An empty name ranks below any
     * non-empty one. When all segments tie, plain string comparison decides, so "1.0" vs "1" is
     * positive while "1.2" vs "1.2" is 0.
     */
    private static int compareVersion(String v1, String v2) {
        if (TextUtils.isEmpty(v1) && TextUtils.isEmpty(v2)) {
            return 0;
        }
        if (TextUtils.isEmpty(v1)) {
            return -1;
        }
        if (TextUtils.isEmpty(v2)) {
            return 1;
        }
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int len = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < len; i++) {
            int num1 = toVersionNumber((i < parts1.length) ? parts1[i] : "0");
            int num2 = toVersionNumber((i < parts2.length) ? parts2[i] : "0");
            if (num1 != num2) {
                return (num1 > num2) ? 1 : -1;
            }
        }
        return v1.compareTo(v2);
    }

    /**
     * Deletes the given file. When SdkConfig's stored update path is exactly that file's absolute
     * path, it clears both the stored path and version. With a null file it clears them only if
     * the stored path no longer exists. Exceptions are printed and swallowed, so cleanup never
     * changes the code a check returns.
     */
    private static void cleanupInvalidApk(File apkFile) {
        try {
            if (apkFile != null) {
                boolean deleted = UpdateChecker.deleteFile(apkFile);
                LOG.log("cleanupInvalidApk: delete file=" + (deleted ? "ok" : "fail")
                        + ", path=" + apkFile.getAbsolutePath());
            }

            String cachePath = SdkConfig.getUpdatePath();
            if (cachePath == null || cachePath.length() == 0) {
                return;
            }
            if (apkFile != null) {
                // Only an exact absolute-path match clears the stored values; a different cached
                // file is left alone.
                if (cachePath.equals(apkFile.getAbsolutePath())) {
                    SdkConfig.setUpdatePath("");
                    SdkConfig.setUpdateVersion("");
                    LOG.log("cleanupInvalidApk: clear SDKData cache for path=" + cachePath);
                }
                return;
            }
            if (!UpdateChecker.isFileExists(cachePath)) {
                SdkConfig.setUpdatePath("");
                SdkConfig.setUpdateVersion("");
                LOG.log("cleanupInvalidApk: clear SDKData cache for missing path=" + cachePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static File toFile(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * 判断是不是系统应用
     */
    private static boolean isSystemApp(PackageManager pm, String packageName) {
        // Starts false, so a null manager, empty name or unknown package counts as not a system
        // app.
        boolean isSystemApp = false;
        if (pm != null && packageName != null && packageName.length() != 0) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                isSystemApp = appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isSystemApp;
    }
}
