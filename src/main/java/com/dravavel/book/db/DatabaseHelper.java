/*
 * Provides the app's SQLite database by replacing book.db with a file assembled from asset pieces
 * under the db folder whenever the file is missing or the schema version rises. The constructor
 * sets createDatabase from whether the file already exists, and onUpgrade can also set it.
 * getWritableDatabase checks the flag after the superclass opens the file. When it is set,
 * copyDatabase saves the Collection and ContentLocation rows, closes the connection, and
 * overwrites the file with the concatenated assets. It then reopens the file and inserts the saved
 * rows again.
 */
package com.dravavel.book.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravavel.book.dao.CollectionDao;
import com.dravavel.book.dao.ContentLocationDao;
import com.dravavel.book.log.BaseLogger;
import com.dravavel.book.model.Collection;
import com.dravavel.book.model.ContentLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static BaseLogger logger = BaseLogger
			.getLogger(DatabaseHelper.class);

	private static final String DB_ROOT = "db";

	private static final String SRC_DATABASE_NAME = "book.zip";

	private static final String DATABASE_NAME = "book.db";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; a value above the one stored in the
	 * existing file makes onUpgrade request a rebuild.
	 */
	public static int VERSION;

	/**
	 * Chunk size for copy, 8192 bytes.
	 */
	private static int BUFFER = 8 * 1024;

	private final Context context;
	private final File databasePath;

	/**
	 * True while book.db must be rebuilt from assets; copyDatabase clears it once the copied file
	 * is in place.
	 */
	private boolean createDatabase = true;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		this.context = context;

		// SQLiteOpenHelper's constructor opens nothing, so this check sees whether the file
		// existed before this helper touched it.
		databasePath = context.getDatabasePath(DATABASE_NAME);

		if (!databasePath.exists()) {
			createDatabase = true;
		} else {
			createDatabase = false;
		}
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Opening first lets SQLiteOpenHelper run onUpgrade, so a version rise is already
		// reflected in the flag tested below.
		SQLiteDatabase db = super.getWritableDatabase();
		if (createDatabase) {
			try {
				db = copyDatabase(db);
			} catch (IOException e) {
				// On a failed copy the caller receives null rather than a half-built database.
				db = null;
				logger.error("getWritableDatabase:", e);
			}
		}
		return db;
	}

	private SQLiteDatabase copyDatabase(SQLiteDatabase db) throws IOException {
		List<Collection> cs = null;
		List<ContentLocation> ctlos = null;

		// Rows are read only when the collection table exists, so on a first install cs and ctlos
		// stay null.
		if (CollectionDao.getInstance().tabIsExist(db)
				&& db != null && db.isOpen()) {
			// 读取下载信息表，替换book.db后保留应用数据
			cs = CollectionDao.getInstance().selectAllCollections(db);

			ctlos = ContentLocationDao.getInstance().selectAllContentLocations(db);
		}

		// The connection must be closed before its file is overwritten.
		db.close();
		String[] files = this.context.getAssets().list(DB_ROOT);


		// Asset pieces are joined in the order list returns them, written over the database path.
		DatabaseHelper.mergeFile(this.context, files, this.context.getDatabasePath(DATABASE_NAME).getPath());

		// Cleared so that later calls return the opened file without copying again.
		createDatabase = false;

		// The earlier handle was closed, so the helper opens a new connection on the copied file.
		db = super.getWritableDatabase();

		if (CollectionDao.getInstance().tabIsExist(db)
				&& db != null && db.isOpen()) {
			// 将保留的下载信息写回新的book.db
			CollectionDao.getInstance().insertCollections(db, cs);
			ContentLocationDao.getInstance().insertContentLocations(db, ctlos);
		}

		return db;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are not built here; the schema arrives with the asset copy that
		// getWritableDatabase performs.
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a rise in version triggers the rebuild, which getWritableDatabase carries out after
		// the open finishes.
		if (oldVersion < newVersion) {
			createDatabase = true;
		}
	}

	/**
	 * Reads up to BUFFER bytes at a time until end of input and returns the total; if reads return
	 * 8192, 8192 and 3616 bytes, the result is 20000. It closes neither stream.
	 */
	private static int copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[BUFFER];
		int count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);

			count += n;
		}
		return count;
	}

	
	/**
	 * Writes each named asset under db into dst, one after another, truncating dst first; an empty
	 * list leaves dst as an empty file.
	 */
	public static void mergeFile(Context c, String[] partFileList, String dst) throws IOException{    
        OutputStream out = new FileOutputStream(dst); 
        byte[] buffer = new byte[1024];    
        int readLen = 0;    
    
        for(int i = 0; i < partFileList.length; i++)  
        {  
            InputStream in = c.getAssets().open(DB_ROOT+ File.separator +partFileList[i]); 

            while((readLen=in.read(buffer))!=-1){    
                out.write(buffer, 0, readLen);    
            }    
            out.flush();    
            in.close(); 
        }  
      
        out.close();     
    }  
}
