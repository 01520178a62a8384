/*
 * Manages a SQLite file kept on external storage under a callbus folder. copyDataBase writes the
 * bundled raw database there, and checkDataBase reports whether that file exists. The three
 * history methods read, insert and delete rows of lx_historyaddress. Each history method opens the
 * database by its full path with openOrCreateDatabase and closes it before returning, so no
 * connection is shared between calls. The copy should come first: a file missing at that path
 * would be created empty, without the table the history methods use.
 */
package com.jallarex.callbus_ryujo.control.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.HistoryAddressModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DataBase {
	/**
	 * Computed once when the class loads from the external storage root plus "/callbus/"; every
	 * method joins it with dbName to reach the same file.
	 */
	public static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/callbus/";

	public static final String dbName = "bt.sqlite";

	/**
	 * Returns true only when the directory step, the old-file removal and the full copy finish
	 * without an exception; a FileNotFoundException or IOException leaves result false.
	 */
	public static boolean copyDataBase(Context mcontext) {
		boolean result = false;
		try {
			String DB_PATH = DATABASE_PATH + dbName;

			File dirs = new File(DATABASE_PATH);
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			// 通过IO流的方式，将raw目录下的数据库文件，写入到SD卡中。
			File file = new File(DATABASE_PATH + dbName);
			// Removing the existing file first means each copy replaces the earlier database, so
			// history rows stored there are gone after a call.
			if (file.exists()) {
				file.delete();
			}
			@SuppressWarnings("resource")
			FileOutputStream out = new FileOutputStream(DB_PATH);
			InputStream in = mcontext.getResources().openRawResource(
					R.raw.lx_database);
			byte[] buffer = new byte[8192];
			int count = 0;
			// Copies in chunks of up to 8192 bytes until read reports no more data; for example, a
			// 20000-byte resource read in full chunks is written as 8192, 8192 and 3616 bytes.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.flush();
			out.close();
			in.close();
			result = true;
		} catch (SQLiteException e) {
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// 检查数据库是否存在
	public static boolean checkDataBase() {
		File database = new File(DATABASE_PATH, dbName);
		return database.exists() ? true : false;
	}

	/**
	 * 查询历史记录
	 * 
	 * @param mcontext
	 * @return 历史记录列表，无记录时返回null
	 */
	@SuppressWarnings("resource")
	public static ArrayList<HistoryAddressModel> queryHistoryAddress(
			Context mcontext) {
		ArrayList<HistoryAddressModel> historyadds = new ArrayList<HistoryAddressModel>();

		SQLiteDatabase database = mcontext.openOrCreateDatabase(DATABASE_PATH
				+ dbName, 0, null);

		Cursor cursor_historyadd = database.rawQuery(
				"select * from lx_historyaddress order by ADDRESSNAME", null);
		// Rows come back sorted by ADDRESSNAME, and each column is looked up by name, so the table
		// must have ID, ADDRESSNAME, LONGITUDE and LATITUDE columns. Callers get null rather than
		// an empty list when the table has no rows.
		if (cursor_historyadd.getCount() > 0) {
			cursor_historyadd.moveToFirst();

			for (int i = 0; i < cursor_historyadd.getCount(); i++) {
				HistoryAddressModel historyadd = new HistoryAddressModel();

				historyadd.setId(cursor_historyadd.getString(cursor_historyadd
						.getColumnIndex("ID")));
				historyadd.setAddressname(cursor_historyadd
						.getString(cursor_historyadd
								.getColumnIndex("ADDRESSNAME")));
				historyadd.setLongitude(cursor_historyadd
						.getDouble(cursor_historyadd
								.getColumnIndex("LONGITUDE")));
				historyadd.setLatitude(cursor_historyadd
						.getDouble(cursor_historyadd
								.getColumnIndex("LATITUDE")));
				historyadds.add(historyadd);
				cursor_historyadd.moveToNext();
			}
			cursor_historyadd.close();
			database.close();
			return historyadds;
		} else {
			cursor_historyadd.close();
			database.close();
			return null;
		}

	}

	/**
	 * 添加历史记录
	 * 
	 * @param mcontext
	 * @return 是否添加成功
	 */
	public static boolean addHistoryAddress(Context mcontext,
			HistoryAddressModel historyadd) {
		boolean flag = false;
		try {
			SQLiteDatabase database = mcontext.openOrCreateDatabase(
					DATABASE_PATH + dbName, 0, null);
			ContentValues cv = new ContentValues();
			cv.put("ID", historyadd.getId());
			cv.put("ADDRESSNAME", historyadd.getAddressname());
			cv.put("LONGITUDE", historyadd.getLongitude());
			cv.put("LATITUDE", historyadd.getLatitude());
			// The flag turns true once insert returns without throwing; the row id that insert
			// returns is not read. ID comes from the model, so the caller decides the stored key.
			database.insert("lx_historyaddress", null, cv);
			database.close();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 删除历史记录
	 * 
	 * @param mcontext
	 * @return 是否删除成功
	 */
	public static boolean deleteHistoryAddress(Context mcontext,
			HistoryAddressModel historyadd) {
		boolean flag = false;
		try {
			SQLiteDatabase database = mcontext.openOrCreateDatabase(
					DATABASE_PATH + dbName, 0, null);
			// Rows are matched on the model's ID passed through String.valueOf, so every row with
			// that ID is removed; the flag only shows that no exception was thrown.
			database.delete("lx_historyaddress",
					"ID = ?", new String[] { String.valueOf(historyadd.getId()) });
			database.close();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
}
