package com.nordenor.android.sdk.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;

/**
 * Dex files of ad networks' SDKs kept in the app's private "dex" folder. A file is installed when
 * it is stored there, loadable when it holds a dex (or an archive carrying one), and fetched once
 * a class loader has been opened on it. Classes are looked up in the loadable dex files first,
 * then in the app's own class loader, which holds the SDKs an app bundles.
 */
public final class DexLoader {

    private static final String DEX_FOLDER = "dex";
    private static final String OPTIMIZED_FOLDER = "dex_opt";
    private static final byte[] DEX_MAGIC = {'d', 'e', 'x', '\n'};
    private static final byte[] ZIP_MAGIC = {'P', 'K', 3, 4};

    private static final DexLoader INSTANCE = new DexLoader();

    private final Map<String, ClassLoader> classLoaders = new ConcurrentHashMap<>();

    private DexLoader() {
    }

    /**
     * The loader shared by all networks.
     */
    public static DexLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the named dex file is stored in the app's dex folder. A null name is never
     * installed.
     */
    public boolean isDexInstalled(Context context, String dexFileName) {
        return dexFileName != null && getDexFile(context, dexFileName).isFile();
    }

    /**
     * Whether the named dex file is installed and starts like a dex file or an archive.
     */
    public boolean isDexLoadable(Context context, String dexFileName) {
        if (!isDexInstalled(context, dexFileName)) {
            return false;
        }
        byte[] magic = new byte[DEX_MAGIC.length];
        try (InputStream in = new FileInputStream(getDexFile(context, dexFileName))) {
            return in.read(magic) == magic.length
                    && (Arrays.equals(magic, DEX_MAGIC) || Arrays.equals(magic, ZIP_MAGIC));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether a class loader has been opened on the named dex file in this process.
     */
    public boolean isDexFetched(String dexFileName) {
        return dexFileName != null && classLoaders.containsKey(dexFileName);
    }

    /**
     * Loads a class by its binary name from the loadable dex files, else from the app.
     *
     * @throws ClassNotFoundException when neither holds it
     */
    public Class<?> loadClass(Context context, String className) throws ClassNotFoundException {
        String[] names = getDexFolder(context).list();
        if (names != null) {
            for (String name : names) {
                // A fetched file was checked when its loader was opened.
                if (isDexFetched(name) || isDexLoadable(context, name)) {
                    try {
                        return fetch(context, name).loadClass(className);
                    } catch (ClassNotFoundException e) {
                        // Not in this file; try the next one.
                    }
                }
            }
        }
        return context.getClassLoader().loadClass(className);
    }

    private ClassLoader fetch(Context context, String dexFileName) {
        ClassLoader loader = classLoaders.get(dexFileName);
        if (loader == null) {
            String optimized = context.getDir(OPTIMIZED_FOLDER, Context.MODE_PRIVATE).getAbsolutePath();
            loader = new DexClassLoader(getDexFile(context, dexFileName).getAbsolutePath(), optimized,
                    null, context.getClassLoader());
            classLoaders.put(dexFileName, loader);
        }
        return loader;
    }

    private File getDexFolder(Context context) {
        return context.getDir(DEX_FOLDER, Context.MODE_PRIVATE);
    }

    private File getDexFile(Context context, String dexFileName) {
        return new File(getDexFolder(context), dexFileName);
    }
}
