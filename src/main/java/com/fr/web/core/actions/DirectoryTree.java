/*
 * Answers the "ecp_tree" command with a JSON array of every directory under the web root, nested
 * to full depth. actionCMD lists the web root and hands it to buildTree. buildTree keeps only
 * directories via sortedDirectories, emits one node per directory, and recurses into each
 * directory's own listing. The same IdGenerator is passed down so every level draws its ids from
 * it. Plain files are never emitted as nodes. A static initializer runs the assist check and then
 * the license check, and a failing check stops the class from initializing.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DirectoryTree extends ActionNoSessionCMD {
    static {
        verifyAssist();
        verifyLicense();
    }

    public String getCMD() {
        return "ecp_tree";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        new IdGenerator();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        File webRoot = new File(FRContext.getCommonOperator().getWebRootPath());
        // The array is printed in its own string form, so the response body is the JSON text of
        // the top-level directories.
        JSONArray tree = this.buildTree(webRoot.listFiles(), new IdGenerator());
        writer.print(tree);
        writer.flush();
        writer.close();
    }

    /**
     * Builds one JSON node per subdirectory, depth-first. Each node carries id, text (the name),
     * path (the absolute path), complete=true and isexpand=false.
     */
    private JSONArray buildTree(File[] files, IdGenerator generator) {
        JSONArray array = new JSONArray();
        File[] directories = this.sortedDirectories(files);

        for(int i = 0; i < directories.length; ++i) {
            File file = directories[i];
            JSONObject node = new JSONObject();
            // The node is added to the array before its fields are set; the array holds the
            // reference, so later puts still appear in the output.
            array.put(node);
            node.put("id", generator.generateId());
            node.put("text", file.getName());
            node.put("path", file.getAbsolutePath());
            node.put("complete", true);
            node.put("isexpand", false);
            // Always true here, because sortedDirectories keeps only directories. So every node is
            // marked hasChildren, even when the directory has no subdirectories.
            if (file.isDirectory()) {
                node.put("hasChildren", true);
                File[] children = file.listFiles();
                // listFiles returns null on an I/O error; null and empty listings leave ChildNodes
                // out. A directory holding only plain files still gets an empty ChildNodes array.
                if (children != null && children.length > 0) {
                    JSONArray childNodes = this.buildTree(children, generator);
                    node.put("ChildNodes", childNodes);
                }
            }
        }

        return array;
    }

    /**
     * Filters the listing to directories, copies them into an array and sorts them by lower-cased
     * name. So "Alpha" sorts before "beta", and "beta" before "Gamma", regardless of case.
     */
    private File[] sortedDirectories(File[] files) {
        ArrayList directoryList = new ArrayList();

        for(int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                directoryList.add(files[i]);
            }
        }

        File[] directories = new File[directoryList.size()];
        Iterator iterator = directoryList.iterator();

        for(int index = 0; iterator.hasNext(); ++index) {
            directories[index] = (File)iterator.next();
        }

        // Only directories reach this comparator, so the first branch always applies. The
        // file-versus-directory branches would put directories before files if other input were
        // passed.
        Arrays.sort(directories, new Comparator() {
            public int compare(Object first, Object second) {
                if (first instanceof File && second instanceof File) {
                    File firstNode = (File)first;
                    File secondNode = (File)second;
                    int result;
                    if (firstNode.isDirectory()) {
                        if (secondNode.isDirectory()) {
                            result = firstNode.getName().toLowerCase().compareTo(secondNode.getName().toLowerCase());
                        } else {
                            result = -1;
                        }
                    } else if (secondNode.isDirectory()) {
                        result = 1;
                    } else {
                        result = firstNode.getName().toLowerCase().compareTo(secondNode.getName().toLowerCase());
                    }

                    return result;
                } else {
                    return -1;
                }
            }
        });
        return directories;
    }

    // Recursive modular exponentiation: base^exponent mod modulus.
    private static long modPow(long base, long exponent, long modulus) {
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return reduced;
        } else if (exponent % 2L == 0L) {
            // Squaring halves the exponent. For exponent 10, the base is squared and the call
            // continues with 5; the odd branch then peels off one factor and recurses with 4.
            reduced = modPow(reduced * reduced % modulus, exponent / 2L, modulus);
            return reduced % modulus;
        } else if (exponent % 2L == 1L) {
            return reduced * modPow(reduced, exponent - 1L, modulus) % modulus;
        } else {
            return 0L;
        }
    }

    // Checks the license class and its time-bound signature.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // Seconds since the epoch are folded into the range 0 to 19999999 before being
            // compared with code.
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    // Checks that FineAssist.signature is native and its time-bound signature matches.
    private static void verifyAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Uses ten-second buckets. At 1234567890 ms, /10000 gives 123456 and %10000 gives 3456, so
        // timeCode holds for ten seconds and cycles every 100000 seconds.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
