/*
 * Stores PersistentEntity objects in SQLite with one table per entity class. Each row keeps the
 * whole object Java-serialized in a "blob" column, plus copies of its @Column-annotated fields as
 * columns that where clauses can query. Entity classes must be registered before
 * initializeDatabase, because the open helper's onCreate builds tables from that list and
 * onUpgrade runs one upgrade task per version step. Reads select only the blob and deserialize it.
 * Saves fill ContentValues by reflection and insert, then update, so that the generated id ends up
 * inside the stored blob. get, save, remove and getList are synchronized on the instance and share
 * the single db handle.
 */
package com.dravoria.android.grocery.base.persistence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.model.PersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.upgrade.UpgradeTask_002;
import com.dravoria.android.grocery.base.persistence.database.upgrade.UpgradeTask_003;
import com.dravoria.android.grocery.base.persistence.database.upgrade.UpgradeTask_004;
import com.dravoria.android.grocery.exception.SavingsException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.WriteAbortedException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class DatabaseManager {
	
	/**
	 * Passed to the open helper; when the stored database has a lower version, onUpgrade runs a
	 * task for every version above it up to this one, so raising it needs a matching getUpgradeMap
	 * entry.
	 */
	public final static int CURRENT_DATABASE_VERSION = 4;
	private final static String DATABASE_NAME = "savingsgrocery.db";
	
	/**
	 * Read only by onCreate, which runs when the database file is first created, so classes
	 * registered afterwards get no table unless createTable is called for them.
	 */
	private List<Class<? extends PersistentEntity>> persistentEntities;
	private SQLiteDatabase db;
	@Inject
	Logger log;
	
	
	public DatabaseManager() {
		persistentEntities  =  new ArrayList<Class<? extends PersistentEntity>>();
	}
	
	public void registerPersistentEntities(Class<? extends PersistentEntity> ... entities) {
		for (Class<? extends PersistentEntity> persistentEntity : entities) {
			persistentEntities.add(persistentEntity);
		}
	}
	
	public void initializeDatabase(Context ctx) {
		int attempts = 0;
		boolean success = false;
		// Opens or creates the database up to three times with no delay; the third failure throws
		// SavingsException wrapping the last error.
		do {
			try {
				OpenHelper helper = new OpenHelper(ctx, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
				db = helper.getWritableDatabase();
				success = true;
			} catch (Exception ex) {
				attempts++;
				if (attempts >= 3) {
					throw new SavingsException("Error opening database " + DATABASE_NAME, ex);
				}
			}
		} while (!success && attempts < 3);
	}
	
	
	/**
	 * Returns the Object for specified id, or null if not found.
	 * 
	 * @param id
	 *            The object identifier
	 * @return
	 */
	public synchronized<T extends PersistentEntity> T get(Class<T> c, long id) {
		String whereClause = "id=" + id;
		// The id is a long, so concatenating it into the clause yields only digits.
		Cursor results = db.rawQuery("SELECT blob FROM " + getTableName(c) + " WHERE " + whereClause, null);
		// The return value is ignored; with no matching row getBlob throws
		// CursorIndexOutOfBoundsException, which is caught below and turned into null.
		results.moveToFirst();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(results.getBlob(0));
			results.close();
			ObjectInputStream is = new ObjectInputStream(bis);
			// A null result therefore means either no row or a blob that could not be
			// deserialized.
			return (T) is.readObject();
		} catch (IOException e) {
			// Ignore
			return null;
		} catch (ClassNotFoundException e) {
			// Ignore
			return null;
		} catch (CursorIndexOutOfBoundsException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		} finally {
			results.close();
		}
	}
	
	
	/**
	 * Returns the Object resolved with the specified where clause, or null if not found.
	 * 
	 * @param whereClause
	 * @return
	 */
	public synchronized<T extends PersistentEntity> T get(Class<T> c, String whereClause, String... whereArgs) {
		// whereClause is inserted verbatim; whereArgs are bound to its ? placeholders, and only
		// the first matching row is read.
		Cursor results = db.rawQuery("SELECT blob FROM " + getTableName(c) + " WHERE " + whereClause, whereArgs);
		results.moveToFirst();
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(results.getBlob(0));
			results.close();
			ObjectInputStream is = new ObjectInputStream(bis);
			return (T) is.readObject();
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (CursorIndexOutOfBoundsException e) {
			return null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		} finally {
			results.close();
		}
		
	}
	
	
	/**
	 * Persists the toPut object, or updates if it already exists in the database
	 * @param toPut
	 */
	public synchronized<T extends PersistentEntity> void save(T toPut) {
		ContentValues cv = getContentValues(toPut);
		// An id of 0 marks an unsaved entity; any other id takes the update branch.
		if (toPut.getId() == 0l) {
			long id = -1;
			try {
				// The blob written here still serializes id 0, which is why the recursive save
				// below follows.
				id = db.insertOrThrow(getTableName(toPut.getClass()), null, cv);
			} catch (Exception e) {
				throw new SavingsException("Exception Thrown Inserting Item: " + toPut, e); 
			}
			// After setId, the recursive call takes the update branch and rewrites the columns and
			// blob with the real id; for example, insert returns 7, setId(7), then update with
			// "id=7".
			if (id > 0) {
				toPut.setId(id);
				save(toPut);
			} else {
				throw new SavingsException("Unable to insert item: " + toPut);
			}
		}
		else {
			int count = db.update(getTableName(toPut.getClass()), cv, "id=" + toPut.getId(), null);
			// A count other than 1 is only an error while the row is still readable; if get
			// returns null, the update silently affects nothing and the entity is not reinserted.
			if (count != 1 && get(toPut.getClass(), toPut.getId()) != null) {
				throw new SavingsException("Update count mismatch: expected 1 but got " + count + " for item=" + toPut);
			}
		}
	}
	
	
	/**
	 * Persists the toPut object, or updates if it already exists in the database
	 * @param toPut
	 */
	public synchronized<T extends PersistentEntity> void save(Class c, T toPut) {
		// Uses c rather than toPut's runtime class to pick the table, so an instance can be stored
		// in another entity's table.
		ContentValues cv = getContentValues(toPut);
		if (toPut.getId() == 0l) {
			long id = -1;
			try {
				id = db.insertOrThrow(getTableName(c), null, cv);
			} catch (Exception e) {
				throw new SavingsException("Exception Thrown Inserting Item: " + toPut, e); 
			}
			if (id > 0) {
				toPut.setId(id);
				save(c, toPut);
			} else {
				throw new SavingsException("Unable to insert item: " + toPut);
			}
		}
		else {
			int count = db.update(getTableName(c), cv, "id=" + toPut.getId(), null);
			if (count != 1 && get(toPut.getClass(), toPut.getId()) != null) {
				throw new SavingsException("Update count mismatch: expected 1 but got " + count + " for item=" + toPut);
			}
		}
	}
	
	
	/**
	 * Persists all items in the toPutList
	 * @param toPutList
	 */
	public synchronized<T extends PersistentEntity> void save(List<T> toPutList) {
		// A SavingsException from any item skips setTransactionSuccessful, so endTransaction rolls
		// back every row in the list, though ids already set on earlier objects stay set in
		// memory.
		db.beginTransaction();
		try {
			for (T toPut: toPutList) {
				save(toPut);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Persists all items in the toPutList
	 * @param toPutList
	 */
	public synchronized<T extends PersistentEntity> void save(Class c, List<T> toPutList) {
		db.beginTransaction();
		try {
			for (T toPut: toPutList) {
				save(c, toPut);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Removes the object currently persisted with the provided id. Returns the number of rows affected
	 * @param id
	 */
	public synchronized<T extends PersistentEntity> int remove(Class<T> c, long id) {
		String whereClause = "id=" + id;
		return remove(c, whereClause);
	}
	
	
	/**
	 * Removes objects matching the where clause. Returns, the number of rows affected
	 * @param whereClause
	 */
	public synchronized<T extends PersistentEntity> int remove(Class<T> c, String whereClause) {
		// A null or empty clause deletes nothing and returns 0, since SQLiteDatabase.delete with
		// no clause would remove every row.
		if (whereClause != null && whereClause.length() > 0) {
			int count = 0;
			int attempts = 0;
			// Up to three attempts: the first two failures are logged as warnings and retried, and
			// the third throws.
			do {
				try {
					count = db.delete(getTableName(c), whereClause, null);
					return count;
				} catch (Exception ex) {
					attempts++;
					if (attempts >= 3) {
						throw new SavingsException("Error removing item with where clause: " + whereClause, ex);
					}
					log.w(getClass(), "Error removing item with where clause: " + whereClause, ex);
					if (attempts >= 3) {
						break;
					}
				}
			} while (true);
		}
		return 0;
	}

	
	/**
	 * Returns a List of items matching the whereClause (null/empty for all). 
	 * Note: ORDER BY must match a pragma based column (see table creation) or will probably fail
	 * @param whereClause
	 * @return
	 */
	public synchronized<T extends PersistentEntity> List<T> getList(Class<T> c, String whereClause) {
		ArrayList<T> list = new ArrayList<T>();

		// whereClause is appended raw, so it may end with an ORDER BY on one of the @Column
		// columns.
		String query = "SELECT blob FROM " + getTableName(c);
		if (whereClause != null && whereClause.length() > 0) {
			query += " WHERE " + whereClause;
		}

		Cursor results = null;
		try {
			results = db.rawQuery(query, null);
			// Each row is deserialized on its own, so one unreadable row does not stop the rest.
			while(results.moveToNext()) {
				try {
					ByteArrayInputStream bis = new ByteArrayInputStream(results.getBlob(0));
					ObjectInputStream is = new ObjectInputStream(bis);
					list.add((T)is.readObject());
				} 
				catch (WriteAbortedException e) {
					// A NotSerializableException cause is rethrown, while any other aborted write
					// makes the whole method return null instead of a list.
					if (e.getCause() instanceof NotSerializableException) {
						throw new RuntimeException(e.getCause());
					}
					else {
						log.w(DatabaseManager.class, "Unable to read object: " + e.toString());
						return null;
					}
				}
				catch (Exception e) {
					// Other failures drop only this row, so the list can be shorter than the
					// number of matching rows.
					log.w(DatabaseManager.class, "Unable to read object: " + e.toString());
					//Ignore
				}
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns the number of items matching the whereClause (null/empty for all). 
	 * @param c
	 * @param whereClause
	 * @return
	 */
	public<T extends PersistentEntity> int getCount(Class<T> c, String whereClause) {
		long finalResult = DatabaseUtils.queryNumEntries(db, getTableName(c));
		
		String query = "SELECT count(*) FROM " + getTableName(c);
		if (whereClause != null && whereClause.length() > 0) {
			query += " WHERE " + whereClause;
		}
		
		Cursor results = null;
		try {
			results = db.rawQuery(query, null);
			// count(*) always yields exactly one row, so moveToFirst succeeds even when nothing
			// matches.
			results.moveToFirst();
			finalResult = results.getInt(0);
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return (int)finalResult;
	}
	
	
	private ContentValues getContentValues(Object o) {
		ContentValues cv = new ContentValues();
		Class objOrSuper = o.getClass();
		do {			
			for (Field f: objOrSuper.getDeclaredFields()) {
				f.setAccessible(true);
				Column column = findColumn(f);
				if (column != null) {
					MappedSqlType sqlType = getMappedSqlType(f);
					try {
						if (sqlType == MappedSqlType.STRING) {
							// Boxed values that are null are stored as SQL NULL.
							cv.put(f.getName(), (String)f.get(o));
						}
						else if (sqlType == MappedSqlType.FLOAT) {
							if (f.getType().isPrimitive()) {
								cv.put(f.getName(), f.getFloat(o));
							}
							else {
								cv.put(f.getName(), (Float)f.get(o));
							}
						
						}
						else if (sqlType == MappedSqlType.DOUBLE) {
							if (f.getType().isPrimitive()) {
								cv.put(f.getName(), f.getDouble(o));
							}
							else {
								cv.put(f.getName(), (Double)f.get(o));
							}
						}
						else if (sqlType == MappedSqlType.BOOLEAN) {
							if (f.getType().isPrimitive()) {
								cv.put(f.getName(), f.getBoolean(o));
							}
							else {
								cv.put(f.getName(), (Boolean)f.get(o));
							}
						}
						else if (sqlType == MappedSqlType.LONG) {
							if (f.getType().isPrimitive()) {
								cv.put(f.getName(), f.getLong(o));
							}
							else {
								cv.put(f.getName(), (Long)f.get(o));
							}
						}
						else if (sqlType == MappedSqlType.INTEGER) {
							if (f.getType().isPrimitive()) {
								cv.put(f.getName(), f.getInt(o));
							}
							else {
								cv.put(f.getName(), (Integer)f.get(o));
							}
						}
						else if (sqlType == MappedSqlType.BIG_DECIMAL) {
							BigDecimal value = (BigDecimal)f.get(o);
							// Stored as plain decimal text, e.g. 1.50 becomes "1.50", which keeps
							// the scale.
							cv.put(f.getName(), value == null ? null : value.toString());
						}
						else if (sqlType == MappedSqlType.DATE) {
							Date value = (Date)f.get(o);
							// Stored as milliseconds since the epoch.
							cv.put(f.getName(), value == null ? null : value.getTime());
						}
						else {
							throw new UnsupportedOperationException("sqlType of type " + sqlType + " was not implemented");
						}
					}
					catch (IllegalAccessException iae) {
						// The field is left out of the values and the save carries on.
						log.e(DatabaseManager.class, "There was a problem get value for with " + f.getName(), iae);
					}
				}
			}
			objOrSuper = objOrSuper.getSuperclass();
		} while (objOrSuper != null);
		
		// The whole object is serialized, including fields without @Column; a non-serializable
		// field makes writeObject throw NotSerializableException, an IOException, which becomes
		// SavingsException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream os;
			os = new ObjectOutputStream(bos);
			os.writeObject(o);
		} catch (IOException e) {
			throw new SavingsException("Unable to serialize item: " + o, e);
		}
		final byte[] objBytes = bos.toByteArray();
		
		// The key matches the blob column that getCreateTableStatement adds to every table.
		cv.put("blob", objBytes);
		
		return cv;
	}
	
	
	private Column findColumn(Field f) {
		for (Annotation a : f.getAnnotations() ) {
			if (a.annotationType().equals(Column.class)) {
				return (Column)a;
			}
		}
		return null;
	}
	
	
	private MappedSqlType getMappedSqlType(Field field) {
		Class<?> fieldType = field.getType();
		MappedSqlType result = null;
		if (fieldType.equals(String.class)) {
			result = MappedSqlType.STRING;
		}
		else if (fieldType.equals(Float.class) || float.class.equals(fieldType)) {
			result = MappedSqlType.FLOAT;
		}
		else if (fieldType.equals(Double.class) || double.class.equals(fieldType)) {
			result = MappedSqlType.DOUBLE;
		}
		else if (fieldType.equals(Boolean.class) || boolean.class.equals(fieldType)) {
			result = MappedSqlType.BOOLEAN;
		}
		else if (fieldType.equals(Integer.class) || int.class.equals(fieldType)) {
			result = MappedSqlType.INTEGER;
		}
		else if (fieldType.equals(Long.class) || long.class.equals(fieldType)) {
			result = MappedSqlType.LONG;
		}
		else if (fieldType.equals(BigDecimal.class)) {
			result = MappedSqlType.BIG_DECIMAL;
		}
		else if (fieldType.equals(Date.class)) {
			result = MappedSqlType.DATE;
		}
		else {
			throw new RuntimeException("type not supported: " + fieldType);
		}
		return result;
	}
	
	
	/**
	 * The table is the class's simple name, so same-named classes in different packages share a
	 * table, and renaming a class changes its table.
	 */
	private String getTableName(Class c) {
		return c.getSimpleName();
	}
	
	
	public String getCreateTableStatement(Class<?> c) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(getTableName(c)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		
		for (Field f: c.getDeclaredFields()) {
			f.setAccessible(true);
			Column column = findColumn(f);
			if (column != null) {
				if (column.unique()) {
					sb.append(f.getName()).append(" ").append(getMappedSqlType(f).getSqlColumnType()).append(" UNIQUE, ");
				}
				else {
					sb.append(f.getName()).append(" ").append(getMappedSqlType(f).getSqlColumnType()).append(", ");
				}
			}
		}
		
		sb.append("blob BLOB)");
		log.d(DatabaseManager.class, sb.toString());
		return sb.toString();
	}
	
	
	/**
	 * Runs against the db field set by initializeDatabase, unlike onCreate, which uses the
	 * helper's database argument.
	 */
	public void createTable(Class<? extends PersistentEntity> c) {
		db.execSQL(getCreateTableStatement(c));
	}
	
	
	
	/**
	 * Each constant carries the SQLite column type written into CREATE TABLE; several Java types
	 * share one type, such as FLOAT and DOUBLE both mapping to REAL.
	 */
	public enum MappedSqlType {
		STRING("TEXT"),
		FLOAT("REAL"),
		DOUBLE("REAL"),
		INTEGER("INTEGER"),
		LONG("INTEGER"),
		BOOLEAN("NUMERIC"),
		BIG_DECIMAL("NUMERIC"),
		DATE("NUMERIC");

		
		MappedSqlType(String sqlColumnType) {
			this.sqlColumnType = sqlColumnType;
		}

		private String sqlColumnType;

		public String getSqlColumnType() {
			return sqlColumnType;
		}
	}
	 

	
	/**
	 * An inner class, so it reads the enclosing manager's persistentEntities and log.
	 */
	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			log.d(DatabaseManager.class, "Creating database...");
			for (Class<? extends PersistentEntity> entityClass : persistentEntities) {
				db.execSQL(getCreateTableStatement(entityClass));
			}
		}

		
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			log.d(DatabaseManager.class, "Upgrading from " + oldVersion + " to " + newVersion);
			final Map<Integer, AbstractUpgradeTask> upgradeMap = getUpgradeMap();
			// Runs each step after oldVersion up to and including newVersion; for example, going
			// from 2 to 4 runs the tasks for 3 and then 4, so every version in that range needs an
			// entry in the upgrade map.
			for (int version = oldVersion+1; version <= newVersion; version++) {
				
				final AbstractUpgradeTask upgradeTask = upgradeMap.get(version);
				log.d(DatabaseManager.class, "Executing " + upgradeTask.getClass().getSimpleName());
				upgradeTask.execute(db);
				log.d(DatabaseManager.class, "Completed " + upgradeTask.getClass().getSimpleName());
			}
			log.d(DatabaseManager.class, "Completed Upgrade from " + oldVersion + " to " + newVersion);
		}
		
		
		@Override
		public void close() {
			SQLiteDatabase sqlDb = this.getWritableDatabase();
			if (sqlDb != null) {
				sqlDb.close();
			}
		}
		
	}
	
	
	
	/**
	 * Keyed by the version each task upgrades the schema to; each task receives this manager, and
	 * a new map is built on every call.
	 */
	private final Map<Integer, AbstractUpgradeTask> getUpgradeMap() {
		final Map<Integer, AbstractUpgradeTask> upgradeMap = new HashMap<Integer, AbstractUpgradeTask>();
		upgradeMap.put(2, new UpgradeTask_002(this));
		upgradeMap.put(3, new UpgradeTask_003(this));
		upgradeMap.put(4, new UpgradeTask_004(this));
		
		return upgradeMap;
	}
	
}
