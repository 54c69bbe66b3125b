/*
 * Provides a disk-backed key-value cache that stores each value, Java-serialized, in its own file
 * named by its key under one directory, $ROOT. The static initializer points $ROOT at a cache
 * folder beside the class-path root and creates it; setCachePath can repoint it, and every method
 * reads $ROOT at call time. list, removeAll and getIncrement select files by name prefix, while
 * get, put and remove use the exact name. I/O and deserialization failures surface as
 * RuntimeException.
 */
package com.almetix.html5.utils;

import org.springframework.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DiskUtils {
    private static String $ROOT;

    static {
        File file = null;
        try {
            // The resource path is URL-encoded, so it is decoded first; classes at
            // /app/WEB-INF/classes give a root of /app/WEB-INF/cache.
            file = new File(URLDecoder.decode(DiskUtils.class.getClassLoader().getResource("").getPath(), "UTF-8"));
            $ROOT = StringUtils.cleanPath(file.getParent()) + "/cache";
            File f = new File($ROOT);
            if (!f.exists() && !f.mkdirs())
                throw new RuntimeException("创建目录失败[" + $ROOT + "]！");
        } catch (Exception e) {
            // Thrown from a static initializer, this fails class initialization, so no method of
            // the class can then be used.
            throw new RuntimeException(e);
        }
    }

    public static void setCachePath(String strPath){
        // strPath is used as given, so "/data" gives "/data/cache"; files already cached under the
        // old root stay there.
        $ROOT = strPath + "/cache";
        File f = new File($ROOT);
        if (!f.exists() && !f.mkdirs())
            throw new RuntimeException("创建目录失败[" + $ROOT + "]！");
    }

    public static <T> List<T> list(final String key) {
        List<T> list = new ArrayList<T>();
        File f = new File($ROOT);
        for (File file : f.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Prefix match: key "sess" accepts "sess1" and "session", and an empty key accepts
                // every file.
                if (name.indexOf(key)==0) {
                    return true;
                }
                return false;
            }
        })) {
            list.add((T) read(file));
        }
        return list;
    }

    public static boolean remove(String key) {
        File file = new File($ROOT + "/" + key);
        if (file.exists()) {
            // Returns true when the file is already absent, so false only means the delete failed.
            return file.delete();
        }else{
            return true;
        }
    }

    public static void removeMutli(List<String> key) {
        for (String name: key){
            File file = new File($ROOT + "/" + name);
            // delete results are ignored, so missing names pass silently.
            file.delete();
        }
    }

    /**
     * 删除文件名以key开头的文件
     * @param key
     */
    public static void removeAll(final String key) {
        File f = new File($ROOT);
        for (File file : f.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.indexOf(key)==0) {
                    return true;
                }
                return false;
            }
        })) {
            file.delete();
        }
    }

    public static <T> T get(String key) {
        File file = new File($ROOT + "/" + key);
        if (file.exists()) {
            return (T) read(file);
        }
        return null;
    }

    public static <T> void put(String key, T o) {
        // Overwrites any existing file of that name.
        save(new File($ROOT + "/" + key), o);
    }

    public static int getIncrement(final String key) {
        File f = new File($ROOT);
        File[] files = f.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.indexOf(key)==0) {
                    return true;
                }
                return false;
            }
        });
        // Counts the files whose names start with key rather than reading a stored counter, so
        // removing entries lowers it.
        return files.length;
    }

    private static <T> T read(File file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            return (T) ois.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (ois != null)
                    ois.close();
                else if (fis != null)
                    fis.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void save(File file, Object o) {
        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(o);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
