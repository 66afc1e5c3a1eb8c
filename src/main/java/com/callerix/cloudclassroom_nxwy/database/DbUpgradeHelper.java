/*
 * Opens an xUtils database and carries its rows across a version change. openDb reads the version
 * stored in the file. If that version is neither the new one nor 0, openDb builds a temporary
 * database at the new version and lets the callback create and register tables there. It then
 * copies each registered table's rows from the old file, deletes the old file and renames the
 * temporary file into its place. Finally it opens the database at the new version and runs the
 * callback again. The callback must call registerTable for every table class, because copyTables
 * copies registered classes only.
 */
package com.callerix.cloudclassroom_nxwy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbUpgradeHelper {
    public static DbUtils openDb(Context context, String dbName, int newVersion, DbInitCallback callback) throws DbException {
        // Each openDb call starts a fresh registry. As a result, only tables registered by this
        // call's callback are copied, and registerTable can be used only after openDb has set this
        // list.
        tableClasses = Collections.synchronizedList(new ArrayList<Class<?>>());
        // For example, dbName app.db with newVersion 3 gives temp_3_app.db.
        String tempDbName = "temp_" + newVersion + "_" + dbName;
        // The file is opened only to read its version and then closed, so xUtils can open it at
        // the right version afterwards.
        SQLiteDatabase sqLiteDatabase = context.openOrCreateDatabase(dbName,Context.MODE_PRIVATE,null);
        int oldVersion = sqLiteDatabase.getVersion();
        sqLiteDatabase.close();
        // A version of 0 means the file was just created, so there is nothing to migrate. A
        // matching version also skips the copy.
        if (oldVersion != newVersion && oldVersion != 0) {
            // 拷贝旧数据到临时db
            DbUtils sourceDb = DbUtils.create(context, dbName, oldVersion, null);
            DbUtils tempDb = DbUtils.create(context, tempDbName, newVersion, null);
            // The callback creates and registers the tables in the temporary database first, which
            // fills tableClasses before copyTables reads it.
            callback.onDbReady(tempDb);
            // If any table fails, the exception leaves openDb here, before the old file is
            // deleted.
            copyTables(sourceDb, tempDb);
            sourceDb.close();
            tempDb.close();
            context.deleteDatabase(dbName); // 删除旧db
            // 设置临时db为替代db
            File tempFile = context.getDatabasePath(tempDbName);
            tempFile.renameTo(context.getDatabasePath(dbName));
            // After the rename, this removes whatever is left under the temporary name, such as
            // its journal file.
            context.deleteDatabase(tempDbName);
        }
        // 创建db
        DbUtils db = DbUtils.create(context, dbName, newVersion, null);
        // The callback runs a second time on the final database and registers the tables again.
        // registerTable skips classes already in the list, so no class is listed twice.
        callback.onDbReady(db);
        return db;
    }
 
    /**
     * A table that fails to read or save stops the copy, so openDb throws before the old file is
     * deleted. Empty tables are not written.
     */
    static void copyTables(DbUtils sourceDb, DbUtils tempDb) throws DbException {
        for(int i = 0; i < tableClasses.size(); i++){
            @SuppressWarnings("unchecked")
			Class<Serializable> tableClass = (Class<Serializable>) tableClasses.get(i);
            try {

                List<Serializable> rows = sourceDb.findAll(tableClass);
 
                if (rows != null && rows.size()>= 1) {
                    tempDb.saveAll(rows);
                }
            } catch (DbException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    public static interface DbInitCallback {
        public void onDbReady(DbUtils db) throws DbException;
    }
 
    /**
     * The list is shared static state, rebuilt at the start of every openDb and read by
     * copyTables.
     */
    private static List<Class<?>> tableClasses;
   
    public static void registerTable(DbUtils db,Class<?> tableClass) throws DbException{
    	// createTableIfNotExist runs on every call, so registering a table that already exists
    	// still leaves it in place. Only the list entry is deduplicated.
    	db.createTableIfNotExist(tableClass);
    	if(!tableClasses.contains(tableClass)){
    		tableClasses.add(tableClass);
    	}
    }
}
