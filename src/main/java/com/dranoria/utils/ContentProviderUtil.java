/*
 * Stores named int, boolean, string and double settings as rows of one content-provider table,
 * with one row per name and a separate column for each type. Every put first calls contains, then
 * inserts a new row or updates the existing one. Writing a second type under the same name
 * therefore fills another column of the same row. Every get reads the first matching row and
 * returns the supplied default when there is none.
 */
package com.dranoria.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ContentProviderUtil{
	private static final String TAG = "ContentProviderUtil";
	private Context mContext;
	/**
	 * Per-instance lock, so only calls on the same object are serialized. The put methods re-enter
	 * it through contains, which Java's re-entrant monitors allow.
	 */
	private Object mLock;
	private final static Uri URI = Uri.parse("content://com.dranoria.parameters/parameters");
	
	public ContentProviderUtil(Context context) {
		mContext = context;
		mLock = new Object();
	}

	/**
	 * True when the query yields at least one row for namePara. A null resolver or a null cursor
	 * counts as absent.
	 */
	public boolean contains(String namePara) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			if (cr != null) {
				Cursor c = cr.query(URI, null, "name=?", new String[] {namePara}, null);
				if(c != null && c.getCount() > 0) {
					c.close();
					return true;
				} else {
					if (c != null) {
						c.close();
					}
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * The insert carries the name so later "name=?" lookups match it. The update changes only
	 * int_value and leaves the row's other typed columns untouched.
	 */
	public void putInt(String key, int value) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			if (cr != null) {
				if(!contains(key)) {
					ContentValues cv = new ContentValues();  
					cv.put("name", key);  
					cv.put("int_value", value);  
					cr.insert(URI , cv);
				} else {
					ContentValues cv = new ContentValues();  
					cv.put("int_value", value);  
					cr.update(URI, cv, "name=?", new String[] {key});
				}
			} else {
				Log.e(TAG, "putInt: cr == null");
			}
		}
	}
	
	/**
	 * Returns defaultValue for a null resolver, a null cursor or no row. Otherwise it reads only
	 * the first row returned.
	 */
	public int getInt(String key, int defaultValue) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			if (cr != null) {
				Cursor c = cr.query(URI, null, "name=?", new String[] {key}, null);
				if(c == null) {
					return defaultValue;
				}
				if(!c.moveToFirst()) { //need move cursor to first row 
					c.close();
					return defaultValue;
				}
				int index = c.getColumnIndex("int_value");
				int value = c.getInt(index);
				c.close();
				return value;
			} else {
				return defaultValue;
			}
		}
	}
	
	public void putBoolean(String key, boolean value) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			if (cr != null) {
				if(!contains(key)) {
					ContentValues cv = new ContentValues();  
					cv.put("name", key);  
					cv.put("boolean_value", value);
					cr.insert(URI, cv);
				} else {
					ContentValues cv = new ContentValues();  
					cv.put("boolean_value", value);
					cr.update(URI, cv, "name=?", new String[] {key});
				}
			} else {
				Log.e(TAG, "putBoolean: cr == null");
			}
		}
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(URI, null, "name=?", new String[] {key}, null);
			if(c == null) {
				return defaultValue;
			}
			if(!c.moveToFirst()) { //need move cursor to first row 
				c.close();
				return defaultValue;
			}
			int index = c.getColumnIndex("boolean_value");
			// Booleans come back as integers, so any nonzero stored value reads as true.
			boolean value = c.getInt(index) != 0;
			c.close();
			return value;
		}
	}
	
	/**
	 * Same upsert as putInt, touching only string_value on an existing row.
	 */
	public void putString(String key, String value) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			if (cr != null) {
				if(!contains(key)) {
					ContentValues cv = new ContentValues();  
					cv.put("name", key);  
					cv.put("string_value", value);
					cr.insert(URI, cv);
				} else {
					ContentValues cv = new ContentValues();  
					cv.put("string_value", value);
					cr.update(URI, cv, "name=?", new String[] {key});
				}
			} else {
				Log.e(TAG, "putString: cr == null");
			}
		}
	}
	
	/**
	 * Returns defaultValue only when there is no cursor or no row, so an existing row yields
	 * whatever string_value holds.
	 */
	public String getString(String key, String defaultValue) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(URI, null, "name=?", new String[] {key}, null);
			if(c == null) {
				return defaultValue;
			}
			if(!c.moveToFirst()) { //need move cursor to first row 
				c.close();
				return defaultValue;
			}
			int index = c.getColumnIndex("string_value");
			String value = c.getString(index);
			c.close();
			return value;
		}
	}
	
	/**
	 * Same upsert as putInt, touching only double_value on an existing row.
	 */
	public void putDouble(String key, double value) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			if (cr != null) {
				if(!contains(key)) {
					ContentValues cv = new ContentValues();  
					cv.put("name", key);  
					cv.put("double_value", value);
					cr.insert(URI, cv);
				} else {
					ContentValues cv = new ContentValues();  
					cv.put("double_value", value);
					cr.update(URI, cv, "name=?", new String[] {key});
				}
			} else {
				Log.e(TAG, "putDouble: cr == null");
			}
		}
	}
	
	public double getDouble(String key, double defaultValue) {
		synchronized (mLock) {
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(URI, null, "name=?", new String[] {key}, null);
			if(c == null) {
				return defaultValue;
			}
			if(!c.moveToFirst()) { //need move cursor to first row 
				c.close();
				return defaultValue;
			}
			int index = c.getColumnIndex("double_value");
			double value = c.getDouble(index);
			c.close();
			return value;
		}
	}
}
