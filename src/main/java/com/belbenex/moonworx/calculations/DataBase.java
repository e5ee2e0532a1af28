/*
 * Serves one SQLite file that ships prebuilt in the assets, through a single SQLiteOpenHelper
 * instance. createDataBase copies the asset into the database folder when that file cannot be
 * opened, first removing two older named files. reInitDataBase deletes the file and copies it
 * again. onCreate and onUpgrade do nothing, because the schema comes with the copied file.
 */
package com.belbenex.moonworx.calculations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBase extends SQLiteOpenHelper {
    // activities
    public final static String tableActivities = "activities";
    public final static String tableCategories = "activitycategories";
    public final static String tableTexts = "activitiesrating";
    // textTable
    public final static String tableDailyText = "dailyText";
    // biorhythm
    public final static String tableBiorhythm = "BioRhythm";
    public final static String tableEleQualities = "elementQualities";
    public SQLiteDatabase database;
    /**
     * Static and filled in by the constructor, so it stays empty until getInstance has run once.
     */
    public static String DB_PATH = "";
    private static final int DB_VERSION = 1;
    private static String DB_NAME = "moonworx_v5.sqlite";
    private static DataBase mInstance = null;
    private Context context;


    private DataBase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // The folder where SQLiteOpenHelper keeps DB_NAME.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public static DataBase getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the instance does not hold on to an activity.
            mInstance = new DataBase(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void createDataBase()
            throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening the database first makes the helper create the database folder and a file,
            // which the copy below then overwrites.
            this.getReadableDatabase();
            try {
                // delete old database
                String[] oldDB = {"moonworx_v3.sqlite", "moonworx_v4.sqlite"};
                for (String f : oldDB) {
                    deleteOldDataBase(f);
                }
                copyDataBase(DB_NAME);
            } catch (IOException e) {
                // Any copy failure becomes an unchecked Error, so callers cannot catch it as an
                // IOException.
                throw new Error("Error copying database");
            }
        }
    }

    private void deleteOldDataBase(String filename) {
        SQLiteDatabase checkDB = null;
        String myPath = DB_PATH + filename;
        try {
            // A file counts as present only if it opens read-only; an open failure is swallowed
            // and treated as absent.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }
        if(checkDB != null){
            checkDB.close();
            // deleteDatabase removes the file together with its journal files by name.
            context.deleteDatabase(filename);
        }
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        String myPath = DB_PATH + DB_NAME;
        try {
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyDataBase(String fileName) throws IOException {
        InputStream myInput = null;
        OutputStream myOutput = null;
            // The source is always the DB_NAME asset; fileName only names the target.
            myInput = context.getAssets().open(DB_NAME);
            String outFileName = DB_PATH + fileName;
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
            Log.d("DataBase", "DB copied");
    }

    public synchronized void close() {
        if (this.database != null)
            this.database.close();
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    public void reInitDataBase() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The open handle is closed before the file is deleted and replaced.
        if (db.isOpen()) db.close();
        deleteOldDataBase(DB_NAME);
        try {
            copyDataBase(DB_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
