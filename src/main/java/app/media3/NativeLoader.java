/*
 * Loads the three native libraries VEBase, AlvaZa and AlvaZaImpl once per process, in that order.
 * Each comes either from a supplied directory, picked by CPU architecture, or from the app's
 * normal library path. For the supplied directory, the library's folder is first prepended to the
 * class loader's native search list through reflection, so later native lookups also search it.
 * The static initialized flag is set only after all three loads succeed.
 */
package app.media3;

import android.content.Context;

import com.alvaza.base.lib.utils.CpuInfoReader;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class NativeLoader {

    /**
     * Set only after all three loads succeed, so a load that throws leaves it false and a later
     * init retries every library.
     */
    static boolean initialized = false;
    private static File nativeLibDir;

    /**
     * Reads BaseDexClassLoader.pathList and its nativeLibraryDirectories field, returns early if
     * the folder is already listed, and otherwise writes back a copy with the folder at index 0 so
     * it is searched first. Any failure, including a class loader that is not a PathClassLoader,
     * is swallowed, and loading goes on regardless.
     */
    private static void addNativeLibDir(Context context, File downloadNativeFile) {
        try {
            PathClassLoader loader = (PathClassLoader) context.getClassLoader();
            Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
            Field pathListField = baseDexClassLoaderClass.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathListObj = pathListField.get(loader);
            Field nativeLibraryDirectoriesField = pathListObj.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            ArrayList<File> nativeLibraryDirectories = (ArrayList<File>) MediaUtils.identity(nativeLibraryDirectoriesField.get(pathListObj));
            ArrayList<File> newNativeLibraryDirectories;
            if (nativeLibraryDirectories != null) {
                for (File nativeLibraryDirectory : nativeLibraryDirectories) {
                    if (isSameFile(nativeLibraryDirectory, downloadNativeFile)) {
                        return;
                    }
                }
                // Builds a new list instead of changing the one the class loader holds; the field
                // is pointed at the new list below.
                newNativeLibraryDirectories = (ArrayList<File>) MediaUtils.identity(nativeLibraryDirectories.clone());
            } else {
                newNativeLibraryDirectories = new ArrayList<File>();
            }
            newNativeLibraryDirectories.add(0, downloadNativeFile);
            nativeLibraryDirectoriesField.set(pathListObj, newNativeLibraryDirectories);
        } catch (Exception ex) {
        }
    }

    private static void loadNativeLib(Context context, String libName) {
        // With no usable nativeLibDir, the libraries come from the app's own library path.
        // Otherwise the path has the form nativeLibDir/jni/arm64-v8a/libAlvaZa.so.
        if (nativeLibDir != null && nativeLibDir.exists()) {
            File nativeFile = null;
            // x86 devices use the x86 folder whatever their bitness. Other devices pick a 64-bit
            // or 32-bit ARM folder.
            if (CpuInfoReader.isX86CPU()) {//x86 arch
                nativeFile = new File(nativeLibDir, String.format("jni/x86/lib%s.so", libName));
            } else {
                String arch = is64Bit(context) ? "arm64-v8a" : "armeabi-v7a";
                nativeFile = new File(nativeLibDir, String.format("jni/%s/lib%s.so", arch, libName));
            }
            addNativeLibDir(context, nativeFile.getParentFile());
            System.load(nativeFile.getAbsolutePath());
        } else {
            System.loadLibrary(libName);
        }
    }

    /**
     * Ignores context and reports whether the current process runs 64-bit.
     */
    private static boolean is64Bit(Context context) {
        return android.os.Process.is64Bit();
    }

    /**
     * Equal when both refer to the same object or compare equal under File.equals, which compares
     * paths as written and not canonical paths.
     */
    private static boolean isSameFile(File file1, File file2) {
        return file1 == file2 || (file1 != null && file1.equals(file2));
    }

    /**
     * Later calls do nothing once initialization has succeeded, so a different nativeLibDir passed
     * afterwards is ignored.
     */
    public static void init(Context context, File nativeLibDir) {
        if (!initialized) {
            NativeLoader.nativeLibDir = nativeLibDir;
            loadNativeLib(context, "VEBase");
            loadNativeLib(context, "AlvaZa");
            loadNativeLib(context, "AlvaZaImpl");
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
