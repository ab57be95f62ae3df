package com.lanvalor.autoventa.General;

import android.os.Environment;

import com.lanvalor.autoventa.Application.ArpaApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: reading bundled text and copying the local database file to and from the root of
 * the external storage.
 */
public class UtilsFicheros {

    /**
     * Reads the whole stream as UTF-8 text and closes it. Returns null when it cannot be read.
     */
    public static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int leidos;
            while ((leidos = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, leidos);
            }
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the database file dbName of the application packageName with the file of the same
     * name at the root of the external storage. Returns false when that file does not exist or
     * the copy fails.
     */
    public static boolean importDDBBFromExternalStorage(String packageName, String dbName) {
        File origen = new File(Environment.getExternalStorageDirectory(), dbName);
        if (!origen.exists()) return false;
        return copyFile(origen, getDatabaseFile(packageName, dbName));
    }

    /**
     * Copies the database file dbName of the application packageName to the root of the external
     * storage, under the same name, replacing any earlier copy. Returns false when the database
     * file does not exist or the copy fails.
     */
    public static boolean exportDDBBToExternalStorage(String packageName, String dbName) {
        File origen = getDatabaseFile(packageName, dbName);
        if (!origen.exists()) return false;
        return copyFile(origen, new File(Environment.getExternalStorageDirectory(), dbName));
    }

    /**
     * The database lives where the application context puts it (usually
     * /data/data/packageName/databases/dbName).
     */
    static File getDatabaseFile(String packageName, String dbName) {
        return ArpaApplication.getInstance().getDatabasePath(dbName);
    }

    static boolean copyFile(File origen, File destino) {
        File carpeta = destino.getParentFile();
        if (carpeta != null && !carpeta.exists()) carpeta.mkdirs();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(origen);
            out = new FileOutputStream(destino);
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
