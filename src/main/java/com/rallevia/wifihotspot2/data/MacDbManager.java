/*
 * Opens a local copy of the mac_info.db database shipped in the app's assets. The constructor
 * records the package name and data folder in static fields. openDataBase copies the asset into
 * that folder on first use and then opens it. closeDatabse closes the handle, which exists only
 * after openDataBase succeeded.
 */
package com.rallevia.wifihotspot2.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacDbManager {
    /**
     * The copy streams the asset in chunks of at most this many bytes.
     */
    private final int BUFFER_SIZE = 400000;
    /**
     * These fields are static, and each constructor call rewrites the package name and path, so
     * the last MacDbManager built decides them for all instances.
     */
    public static String DB_NAME = "mac_info.db";
    public static String PACKAGE_NAME = "";
    public static String DB_PATH = "";
    private SQLiteDatabase dataBase;
    private Context context;

    public MacDbManager(Context c){
        this.context = c;
        PACKAGE_NAME = c.getPackageName();
        // The app's own data folder, as the Context gives it (the one the database opens from).
        DB_PATH = c.getApplicationInfo().dataDir;
    }

    public void openDataBase() {
        this.dataBase = this.openDataBase(DB_PATH + "/" + DB_NAME);
    }
    // 数据库文件不存在时从assets复制后打开
    private SQLiteDatabase openDataBase(String dbfile){
        SQLiteDatabase db = null;
        try {
            // Copies only when no file exists yet, so a changed asset never replaces a copy
            // already on disk.
            if (!(new File(dbfile).exists())) {
                InputStream is = context.getAssets().open(
                        DB_NAME);
                FileOutputStream fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                // A failed read or write here removes the partial file, so the next open
                // copies again.
                boolean copied = false;
                try {
                    // read returns -1 at end of stream, which ends the loop after the last chunk
                    // is written.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    copied = true;
                } finally {
                    if (!copied) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                        new File(dbfile).delete();
                    }
                    is.close();
                }
            }

            // Opens the copied file, or an existing one from an earlier run.
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        } catch (FileNotFoundException e) {
            Log.e("Database", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Database", "IO exception");
            e.printStackTrace();
        }
        // null when the asset could not be opened or the copy failed, which leaves the dataBase
        // field null.
        return db;

    }
    /**
     * Requires an earlier openDataBase that returned a database; otherwise dataBase is null and
     * this call throws.
     */
    public void closeDatabse(){
        this.dataBase.close();
    }


}
