/*
 * Supplies the SQLiteOpenHelper for the "recipes" database at schema version 6. A fresh install
 * builds all four tables through their init methods. An older file is brought forward by
 * onUpgrade, which runs every step whose threshold is above the stored version, so several steps
 * can run in sequence.
 */
package com.caldato.baseapp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "recipes";
    public static final int DATABASE_VERSION = 6;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DB Create");
        // Searches is created before pages because the pages table declares a foreign key to
        // searches.
        TableSearches.init(db);
        TablePages.init(db);
        TableRecipes.init(db);
        TableBookmarks.init(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "DB Version: " + oldVersion + " " + newVersion);
        // Steps are cumulative rather than exclusive: from version 4, only the "< 5" and "< 6"
        // steps run, recreating searches and recipes and leaving pages and bookmarks with their
        // data.
        if(oldVersion < 2) {
            db.execSQL("drop table recipes");
            db.execSQL("drop table pages");
            db.execSQL("drop table searches");
            TableSearches.init(db);
            TablePages.init(db);
            TableRecipes.init(db);
        }
        if(oldVersion < 3) {
            db.execSQL("drop table searches");
            TableSearches.init(db);
        }
        if(oldVersion < 4) {
            db.execSQL("drop table recipes");
            TableRecipes.init(db);
            // The bookmarks table first appears in this step, so any database older than version 4
            // gains it here.
            TableBookmarks.init(db);
        }
        if(oldVersion < 5) {
            db.execSQL("drop table searches");
            TableSearches.init(db);
        }
        if(oldVersion < 6) {
            db.execSQL("drop table recipes");
            TableRecipes.init(db);
        }


    }
}
