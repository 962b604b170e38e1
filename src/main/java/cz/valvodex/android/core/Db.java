/*
 * SQLite storage for tracked packages: one table of packages and one of their trace states, linked
 * by package_id. Dates are written as yyyy-MM-dd HH:mm:ss text and parsed back with the same
 * pattern, which lets the updated filter compare them as strings. Reading turns the stored
 * provider number into a provider object built with the row id, then fills in name, tracking
 * number, dates and the states list. Updates replace a package's whole trace instead of appending
 * to it.
 */
package cz.valvodex.android.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cz.valvodex.android.providers.CPostPackage;
import cz.valvodex.android.providers.DHLPackage;
import cz.valvodex.android.providers.DPDPackage;
import cz.valvodex.android.providers.FedexPackage;
import cz.valvodex.android.providers.GLSPackage;
import cz.valvodex.android.providers.GeneralParcelPackage;
import cz.valvodex.android.providers.InTimePackage;
import cz.valvodex.android.providers.PPLPackage;
import cz.valvodex.android.providers.PackageProvider;
import cz.valvodex.android.providers.SPostPackage;
import cz.valvodex.android.providers.TopTransPackage;
import cz.valvodex.android.providers.UPSPackage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Db extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an existing
	 * database file.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "valvodex_db";
	public static final String TABLE_PACKAGE = "package";
	public static final String TABLE_WATCH = "watch";
	public static final String TABLE_TRACE = "package_trace";
	
	
	public Db(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a database that already has the tables without an
		// error.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PACKAGE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "provider INTEGER, "
				+ "package TEXT, " 
				+ "name TEXT, " 
				+ "created DATE, " 
				+ "updated DATE);");
		// One row per state; package_id holds the _id of the owning row in the package table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRACE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "package_id INTEGER, " 
				+ "state TEXT, "
				+ "created DATE);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Stores only the package row with created and updated both set to now; trace rows are written
	 * only by updatePackage or updatePackageWithDiffCount.
	 */
	public void addPackage(PackageProvider pckg) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		int id;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		
		values.put("provider", pckg.getProviderId());
		values.put("package", pckg.getPackageId());
		values.put("name", pckg.getName());
		values.put("created", dateFormat.format(date));
		values.put("updated", dateFormat.format(date));
		
		// insert returns the new row id as a long, or -1 on error, and that value is stored in the
		// package as its id.
		id = (int) (db.insert(TABLE_PACKAGE, "_id", values));
		
		pckg.setId(id);
	}
	

	/**
	 * Id 0 marks a package that was never stored, so nothing is written and false is returned;
	 * otherwise the row is rewritten, updated is set to now in both the object and the table, and
	 * the trace is rebuilt from the current states.
	 */
	public boolean updatePackage(PackageProvider pckg) {
		if (pckg.getId() != 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			pckg.setUpdated(new Date());
			
			values.put("provider", pckg.getProviderId());
			values.put("package", pckg.getPackageId());
			values.put("name", pckg.getName());
			values.put("updated", dateFormat.format(pckg.getUpdated()));
		
			db.update(TABLE_PACKAGE, values, "_id=?", new String[]{ String.valueOf(pckg.getId()) });
			
			// Deleting first and then inserting the full list means a shorter list also shrinks
			// the stored trace; created holds each state's list index, e.g. three states get 0, 1
			// and 2.
			db.delete(TABLE_TRACE, "package_id=?", new String[]{ String.valueOf(pckg.getId()) });
			
			for (int i=0; i<pckg.getStates().size();i++) {
				ContentValues stateValues = new ContentValues();
				stateValues.put("package_id", pckg.getId());
				stateValues.put("state", pckg.getStates().get(i).toString());
				stateValues.put("created", String.valueOf(i));
				
				Log.d("inserting", "data:" + i + "state" + pckg.getStates().get(i).toString());
				
				db.insert(TABLE_TRACE, "_id", stateValues);
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes the same way as updatePackage but returns the change in the number of states, e.g. 3
	 * stored and 5 now gives 2; a shorter list gives a negative number and an unsaved package (id
	 * 0) gives 0.
	 */
	public int updatePackageWithDiffCount(PackageProvider pckg) {
		if (pckg.getId() != 0) {
			// The stored states have to be read before the traces are deleted below, or the
			// difference would be measured against the new rows. A missing row has none.
			ArrayList<String> old_states = getStates(pckg.getId());
			
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			pckg.setUpdated(new Date());
			
			values.put("provider", pckg.getProviderId());
			values.put("package", pckg.getPackageId());
			values.put("name", pckg.getName());
			values.put("updated", dateFormat.format(pckg.getUpdated()));
		
			db.update(TABLE_PACKAGE, values, "_id=?", new String[]{ String.valueOf(pckg.getId()) });
			
			db.delete(TABLE_TRACE, "package_id=?", new String[]{ String.valueOf(pckg.getId()) });
			
			for (int i=0; i<pckg.getStates().size();i++) {
				ContentValues stateValues = new ContentValues();
				stateValues.put("package_id", pckg.getId());
				stateValues.put("state", pckg.getStates().get(i).toString());
				stateValues.put("created", String.valueOf(i));
								
				db.insert(TABLE_TRACE, "_id", stateValues);
			}
			
			// old_states was read before the delete, so this compares the new list with what was
			// stored before this call.
			return pckg.getStates().size() - old_states.size();
		} else {
			return 0;
		}
	}
	
	/**
	 * Deletes only the package row; trace rows carrying its package_id stay in package_trace.
	 */
	public boolean removePackage(PackageProvider pckg) {
		if (pckg.getId() != 0) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_PACKAGE, "_id=?", new String[]{ String.valueOf(pckg.getId()) });
			
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Returns null for ids below 1, for an id with no row, and for a provider number that has no
	 * class.
	 */
	public PackageProvider getPackage(int id) {
		if (id < 1) return null;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = new String[]{"provider", "package", "name", "created", "updated"};
		Cursor result = db.query(TABLE_PACKAGE, columns, "_id=?", new String[]{ String.valueOf(id) }, null, null, null);
		PackageProvider pckg;
		
		// On an empty result moveToFirst leaves the cursor past the end, so isAfterLast detects a
		// missing id.
		result.moveToFirst();
		
		if (result.isAfterLast()) {
			result.close();
			return null;
		}
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
		// fetch data
		int provider = result.getInt(0);
		String package_tracking = result.getString(1);
		String package_name = result.getString(2);
		Date created = new Date();
		Date updated = new Date();
		// If created fails to parse, both dates stay at the current time; if only updated fails,
		// just updated does.
		try{
			created = date_format.parse(result.getString(3));
			updated = date_format.parse(result.getString(4));
		} catch(ParseException e) {
			e.printStackTrace();
		}
		
		result.close();
		
		// The object is built with the row id, so later updatePackage and removePackage calls
		// address this row.
		pckg = getProviderObjFromProviderId(provider, id);
		
		if (pckg == null) return null;
		
		pckg.setName(package_name);
		pckg.setPackageId(package_tracking);
		pckg.setCreated(created);
		pckg.setUpdated(updated);
		pckg.setStates(getStates(id));
		
		return pckg;
	}
	
	/**
	 * Maps a stored provider number to a new provider object, passing null to its constructor; a
	 * number with no case gives null.
	 */
	public static PackageProvider getProviderObjFromProviderId(int provider_id) {
		PackageProvider provider;
		switch(provider_id) {
			case CPostPackage.PROVIDER_ID: provider = new CPostPackage(null); break;
			case PPLPackage.PROVIDER_ID: provider = new PPLPackage(null); break;
			case DPDPackage.PROVIDER_ID: provider = new DPDPackage(null); break;
			case TopTransPackage.PROVIDER_ID: provider = new TopTransPackage(null); break;	
			case FedexPackage.PROVIDER_ID: provider = new FedexPackage(null); break;
			case DHLPackage.PROVIDER_ID: provider = new DHLPackage(null); break;
			case SPostPackage.PROVIDER_ID: provider = new SPostPackage(null); break;
			case GLSPackage.PROVIDER_ID: provider = new GLSPackage(null); break;
			case GeneralParcelPackage.PROVIDER_ID: provider = new GeneralParcelPackage(null); break;
			case UPSPackage.PROVIDER_ID: provider = new UPSPackage(null); break;
			case InTimePackage.PROVIDER_ID: provider = new InTimePackage(null); break;
			default: provider = null; break;
		}
		
		return provider;
	}
	
	/**
	 * Same mapping as above, but the package's row id is passed to the constructor.
	 */
	public static PackageProvider getProviderObjFromProviderId(int provider_id, int id) {
		PackageProvider provider;
		switch(provider_id) {
			case CPostPackage.PROVIDER_ID: provider = new CPostPackage(id); break;
			case PPLPackage.PROVIDER_ID: provider = new PPLPackage(id); break;
			case DPDPackage.PROVIDER_ID: provider = new DPDPackage(id); break;
			case TopTransPackage.PROVIDER_ID: provider = new TopTransPackage(id); break;	
			case FedexPackage.PROVIDER_ID: provider = new FedexPackage(id); break;
			case DHLPackage.PROVIDER_ID: provider = new DHLPackage(id); break;
			case SPostPackage.PROVIDER_ID: provider = new SPostPackage(id); break;
			case GLSPackage.PROVIDER_ID: provider = new GLSPackage(id); break;
			case GeneralParcelPackage.PROVIDER_ID: provider = new GeneralParcelPackage(id); break;
			case UPSPackage.PROVIDER_ID: provider = new UPSPackage(id); break;
			case InTimePackage.PROVIDER_ID: provider = new InTimePackage(id); break;
			// Readers treat this null as a package that cannot be loaded: getPackage returns null
			// and the list readers skip the row.
			default: provider = null; break;
		}
		
		return provider;
	}
	
	/**
	 * Reads every package row sorted by name, skips rows whose provider number has no class, and
	 * runs one extra states query per kept package.
	 */
	public ArrayList<PackageProvider> getAllPackages() {
		ArrayList<PackageProvider> data = new ArrayList<PackageProvider>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = new String[]{"_id", "provider", "package", "name", "created", "updated"};
		// An empty selection with no arguments matches all rows.
		Cursor result = db.query(TABLE_PACKAGE, columns, "", new String[]{ }, null, null, "name");
		PackageProvider pckg;
		
		result.moveToFirst();
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		while (!result.isAfterLast()) {
			// prevod ziskanych dat do objektu
			int id = result.getInt(0);
			int provider = result.getInt(1);
			String package_tracking = result.getString(2);
			String package_name = result.getString(3);
			Date created = new Date();
			Date updated = new Date();
			try{
				created = date_format.parse(result.getString(4));
				updated = date_format.parse(result.getString(5));
			} catch(ParseException e) {
				e.printStackTrace();
			}
			
			
			pckg = getProviderObjFromProviderId(provider, id);
			if (pckg == null) {
				// The cursor must still advance before continue, or the loop would read the same
				// row forever.
				result.moveToNext();
				continue;
			}
			
			pckg.setName(package_name);
			pckg.setPackageId(package_tracking);
			pckg.setCreated(created);
			pckg.setUpdated(updated);
			pckg.setStates(getStates(id));
			data.add(pckg);
			
			result.moveToNext();
		}

		result.close();
		
		return data;
		
	}
	
/**
 * Reads like getAllPackages but keeps only rows whose updated text sorts after the given date in
 * the same format; the pattern is fixed-width and ordered from year down to second, so text order
 * matches time order.
 */
public ArrayList<PackageProvider> getUpdatePackages(Date updated_after) {
		
		ArrayList<PackageProvider> data = new ArrayList<PackageProvider>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		PackageProvider pckg;
	    SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String date_limit = date_format.format(updated_after);
	    
	    String[] columns = new String[]{"_id", "provider", "package", "name", "created", "updated"};
		Cursor result = db.query(TABLE_PACKAGE, columns, "updated > ?", new String[]{ date_limit }, null, null, "name");
		
		result.moveToFirst();
		
		while (!result.isAfterLast()) {
			// prevod ziskanych dat do objektu
			int id = result.getInt(0);
			int provider = result.getInt(1);
			String package_tracking = result.getString(2);
			String package_name = result.getString(3);
			Date created = new Date();
			Date updated = new Date();
			try{
				created = date_format.parse(result.getString(4));
				updated = date_format.parse(result.getString(5));
			} catch(ParseException e) {
				e.printStackTrace();
			}
			
			
			pckg = getProviderObjFromProviderId(provider, id);
			if (pckg == null) {
				result.moveToNext();
				continue;
			}
			
			pckg.setName(package_name);
			pckg.setPackageId(package_tracking);
			pckg.setCreated(created);
			pckg.setUpdated(updated);
			pckg.setStates(getStates(id));
			data.add(pckg);
			
			result.moveToNext();
		}
		
		result.close();		
		return data;
	}
	
	/**
	 * Counts by loading every package and its states, so the cost grows with the whole database.
	 */
	public int getPackagesCount() {
		return getAllPackages().size();
		// TODO: zrychlit
	}
	
	/**
	 * Returns the state texts of one package in the order the query yields them; any exception is
	 * swallowed, leaving whatever was read before it, often an empty list.
	 */
	private ArrayList<String> getStates(int package_no) {
		ArrayList<String> trackings = new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();
		String[] columns = new String[]{"state", "created"};
		
		try {
			Cursor result = db.query(TABLE_TRACE, columns, "package_id=?", new String[]{String.valueOf(package_no)}, null, null, null);
			result.moveToFirst();
			while (!result.isAfterLast()) {
				trackings.add(result.getString(0));
				result.moveToNext();
			}
			
			result.close();
		} catch(Exception e) {
			
		}
		
		return trackings;
	}
}
