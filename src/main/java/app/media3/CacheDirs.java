/*
 * Builds and hands out the app's cache directory tree under one base folder. init must run first:
 * it fills the static path fields that every getter and file-name helper reads, and they stay null
 * until then. Every folder is created through ensureDir, which also drops a .nomedia marker file
 * in it. The helpers join a namespace, file name or timestamp onto those folders, and
 * deleteWithPrefix clears matching files from the temp folder.
 */
package app.media3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * APP缓存相关定义
 */
public abstract class CacheDirs {
    /**
     * Set only by init; every getter returns null for these until init has run.
     */
    private static String rootDir;
    private static String logDir;

    private static String tempDir;
    private static String assetDir;
    private static String mvDir;
    private static String aeDir;
    private static String trfDir;
    private static String pluginDir;

    /**
     * Uses the app-specific external folder only when storage is mounted and getExternalFilesDir
     * returns an existing directory. Otherwise it falls back to a subfolder of the internal cache
     * dir, which is not created here; init's ensureDir call creates it.
     */
    private static File getStorageDir(Context context, String dir) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File rootDir = context.getExternalFilesDir(dir);
            if (rootDir != null && rootDir.isDirectory()) {
                return rootDir;
            }
        }
        return new File(context.getCacheDir(), dir);
    }

    public static String getAeDir() {
        return aeDir;
    }

    /**
     * 得到VE asset下路径文件在磁盘上的位置
     *
     * @param namespace 文件名前缀
     * @param file      文件名
     * @return 文件路径字符串
     */
    public static String assetFile(String namespace, String file) {
        File nsFile = new File(getAssetDir());
        ensureDir(nsFile);
        // Example: namespace "fx" and file "a.png" give assetDir/fx_a.png, while a null or empty
        // namespace gives assetDir/a.png.
        if (TextUtils.isEmpty(namespace)) {
            return new File(nsFile, file).toString();
        }
        return new File(nsFile, String.format("%s_%s", namespace, file)).toString();
    }

    public static String timestampedFile(String dir, String namespace, String ext) {
        File nsFile = new File(dir);
        ensureDir(nsFile);
        // The timestamp only goes down to seconds, so two calls in the same second with the same
        // namespace and extension return the same path.
        CharSequence timestamp = DateFormat.format("yyyyMMdd_kkmmss", new Date());
        String file = String.format("%s_%s.%s", namespace, timestamp, ext);
        return new File(nsFile, file).toString();
    }

    /**
     * A caller-supplied base needs WRITE_EXTERNAL_STORAGE unless its absolute path starts with the
     * parent folder of getExternalFilesDir(null) or of getFilesDir(). Without that permission,
     * init throws IllegalAccessError before creating anything. A null base skips the check and
     * uses the "ve" storage folder.
     */
    public static void init(Context c, File base) {
        if (base != null) {
            File extFilesDir = c.getExternalFilesDir(null);
            if (extFilesDir != null && base.getAbsolutePath().startsWith(extFilesDir.getParent())) {
                // inside the app's external files area: no permission needed
            } else {
                File filesDir = c.getFilesDir();
                if (filesDir != null && base.getAbsolutePath().startsWith(filesDir.getParent())) {
                    // inside the app's private data area: no permission needed
                } else {
                    if (c.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                        throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + base.getAbsolutePath());
                }
            }
        }
        if (base == null) {
            base = getStorageDir(c, "ve");
        }
        ensureDir(base);

        rootDir = base.toString();
        File log = new File(rootDir, "log/");
        ensureDir(log);
        logDir = log.toString();

        File temp = new File(rootDir, "temp/");
        ensureDir(temp);
        tempDir = temp.toString();

        File asset = new File(rootDir, "asset/");
        ensureDir(asset);
        assetDir = asset.toString();

        File mv = new File(rootDir, "mv/");
        ensureDir(mv);
        mvDir = mv.toString();


        File aeDir = new File(rootDir, "ae/");
        ensureDir(aeDir);
        CacheDirs.aeDir = aeDir.toString();

        File trfDir = new File(rootDir, "trf/");
        ensureDir(trfDir);
        CacheDirs.trfDir = trfDir.toString();

        // The plugin folder comes from Context.getDir in private storage, so it does not depend on
        // base.
        File plugDir = c.getDir("AlvaZaPlugin", Context.MODE_PRIVATE);
        ensureDir(plugDir);
        CacheDirs.pluginDir = plugDir.toString();
    }

    /**
     * 保证目录存在，并添加 nomedia 文件
     */
    public static void ensureDir(final File base) {
        // The result of mkdirs is ignored; if the folder could not be made, createNewFile then
        // throws IOException, which is swallowed below.
        if (!base.exists())
            base.mkdirs();
        final File nomedia = new File(base, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                // silence if can`t create
            }
        }
    }

    /**
     * 删除临时目录下的文件
     *
     * @param nsStartWith 前缀
     */
    public static void deleteWithPrefix(String nsStartWith) {
        // Only top-level entries of the temp folder are matched, and an empty prefix matches every
        // entry. listFiles returns null when temp is not a directory, and delete results are
        // ignored.
        final String prefix = nsStartWith;
        File temp = new File(getTempDir());
        File[] toDelete = temp.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(final File dir, final String filename) {
                return filename.startsWith(prefix);
            }
        });
        if (toDelete != null && toDelete.length > 0) {
            for (final File f : toDelete) {
                if (f.exists())
                    f.delete();
            }
        }
    }

    public static String getAssetDir() {
        return assetDir;
    }

    public static String trfPath(String file) {
        try {
            // The canonical path resolves ".." and symbolic links in file; an IOException yields
            // null.
            return new File(trfDir, file).getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String tempTimestampedFile(String prefix, String suffix) {
        return timestampedFile(tempDir, prefix, suffix);
    }

    public static final String getLogDir() {
        // The log folder is re-created on every call, in case it was removed after init.
        File file = new File(logDir);
        ensureDir(file);
        return logDir;
    }

    public static String getMvDir() {
        return mvDir;
    }

    public static File getPluginDir() {
        // A new File object is built on each call.
        return new File(pluginDir);
    }

    public static final String getRootDir() {
        return rootDir;
    }

    public static final String getTempDir() {
        return tempDir;
    }
}
