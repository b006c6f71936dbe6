/*
 * Starts a sh or su process, writes the command and then exit to its standard input, and can read
 * all of its stdout and then its stderr before waiting for the exit code. The process is destroyed
 * in finally on both paths. Any exception becomes a CommandResult with result -1 and the exception
 * message as errorMsg. hasRootPermission only checks whether a file named su exists in four fixed
 * directories and never runs it.
 */
package com.bradalin.pack;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Runs a shell command with sh, or with su as root.
 */
public class ShellUtils {

    public static class CommandResult {
        /** Exit code; -1 when the command could not run. */
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        // This two-argument form always collects output, so its callers wait until both streams
        // reach end of stream.
        return execCommand(command, isRoot, true);
    }

    /**
     * needResultMsg: collect standard output and error into the result.
     */
    public static CommandResult execCommand(String command, boolean isRoot, boolean needResultMsg) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            // The trailing exit ends the shell after the command, which lets the reads below reach
            // end of stream and lets waitFor return.
            os.writeBytes("\nexit\n");
            os.flush();
            // With needResultMsg false, both message fields stay null and only the exit code is
            // meaningful.
            String success = needResultMsg ? readAll(new BufferedReader(new InputStreamReader(process.getInputStream()))) : null;
            String error = needResultMsg ? readAll(new BufferedReader(new InputStreamReader(process.getErrorStream()))) : null;
            int result = process.waitFor();
            return new CommandResult(result, success, error);
        } catch (Exception e) {
            return new CommandResult(-1, null, e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** True when an su binary is present. */
    public static boolean hasRootPermission() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    private static String readAll(BufferedReader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Line breaks are dropped, so output "a\nb" comes back as "ab".
            sb.append(line);
        }
        return sb.toString();
    }
}
