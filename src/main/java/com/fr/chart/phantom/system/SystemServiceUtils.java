/*
 * Detects the host operating system and maps it to a SystemServiceProvider. getCurrentSystem
 * returns one of the five keys registered in osMap, or an empty string, which
 * getCurrentSystemService turns into null. Detection runs external commands, "cmd.exe /c ver" on
 * Windows and "getconf LONG_BIT" on Linux, on every call, since nothing is cached.
 */
package com.fr.chart.phantom.system;

import com.fr.chart.phantom.SystemServiceProvider;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.OperatingSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统工具类
 */
public class SystemServiceUtils {
    private static final int LINUX32BIT = 32;
    private static final int LINUX64BIT = 64;

    /**
     * Keys must match the strings getCurrentSystem returns; getOsMap hands out this same mutable
     * map.
     */
    private static Map<String, SystemServiceProvider> osMap = new HashMap<String, SystemServiceProvider>();

    static {
        osMap.put("linux32", new Linux32Service());
        osMap.put("linux64", new Linux64Service());
        osMap.put("macOS", new MacOSService());
        osMap.put("windows", new WindowsService());
        osMap.put("winxp", new WindowXpService());
    }

    public static Map<String, SystemServiceProvider> getOsMap(){
        return osMap;
    }


    /**
     * 获得当前系统名称
     *
     * @return 系统名称
     */
    public static String getCurrentSystem() {
        // A Windows major version of 6 or higher maps to "windows", and a lower one to "winxp".
        if (OperatingSystem.isWindows()) {
            if (getWindowsNTVersion() >= 6) {
                return "windows";
            } else {
                return "winxp";
            }
        } else if (OperatingSystem.isMacOS()) {
            return "macOS";
        } else if (linuxBit() == LINUX32BIT) {
            return "linux32";
        } else if (linuxBit() == LINUX64BIT) {
            return "linux64";
        }
        return "";
    }

    /**
     * 获得当前系统服务提供器
     *
     * @return 提供器
     */
    public static SystemServiceProvider getCurrentSystemService() {
        // getCurrentSystem is evaluated twice here, so its detection commands also run twice.
        if (osMap.containsKey(getCurrentSystem())) {
            return osMap.get(getCurrentSystem());
        }
        return null;
    }

    /**
     * Takes the first x.y.z group in the command output and returns its major part, e.g.
     * "10.0.1234" gives 10; with no match, including the empty output of a failed command, it
     * returns 6.
     */
    private static double getWindowsNTVersion() {

        String result = exeCmd("cmd.exe /c ver");

        Pattern p = Pattern.compile("\\d+\\.\\d+\\.\\d+");
        Matcher m = p.matcher(result);
        List<String> versionList = new ArrayList<String>();
        while (m.find()) {
            versionList.add(m.group());
        }

        if (versionList.size() < 1) {
            //取不到版本号时按vista及以上处理
            return 6;
        } else {
            String[] versionSplit = versionList.get(0).split("\\.");
            return Integer.valueOf(versionSplit[0]);
        }
    }


    /**
     * 判断是否是64位linux
     *
     * @return 位数
     */
    private static int linuxBit() {
        // os.name must equal "linux" exactly, apart from case.
        if (System.getProperty("os.name").equalsIgnoreCase("linux")) {
            try {

                Process process = Runtime.getRuntime().exec("getconf LONG_BIT");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String str = reader.readLine();
                process.destroy();
                // Only the first output line is read: any line containing "64" gives 64, and
                // anything else gives 32.
                if (str.contains("64")) {
                    return LINUX64BIT;
                } else {
                    return LINUX32BIT;
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().info(e.getMessage());
                return -1;
            }
        }
        return -1;
    }


    /**
     * 执行命令行
     *
     * @param cmd 命令
     * @return 返回结果
     */
    public static String exeCmd(String cmd) {
        // Runs the command and returns its standard output, each line ending in "\n"; on any
        // exception it logs and returns "". The reader is closed in finally, and standard error is
        // not read.
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = null;

            StringBuilder buf = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                buf.append(line + "\n");
            }

            return buf.toString();

        } catch (Exception e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
        } finally {

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().info(e.getMessage());
                }
            }

        }

        return "";
    }
}
