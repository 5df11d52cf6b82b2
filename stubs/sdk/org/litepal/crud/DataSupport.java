// Stand-in for LitePal's org.litepal.crud.DataSupport: a small object store over android.database.sqlite.
// One database file (litepal.db) from LitePalApplication's context; one table per model class (its lower-case
// simple name), created on first use with an id column plus a lower-case column per declared non-static field
// (String -> TEXT, int/long/boolean/Date -> INTEGER, double/float -> REAL). Conditions are {where clause, args...};
// the args are passed as SQL parameters. SQLite compares column names case-insensitively, so keys such as
// "actualPrice" match the column actualprice.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DataSupport {

	private static Context dbContext;
	private static SQLiteOpenHelper helper;
	private static final Set<String> tables = new HashSet<>();

	/** Row id once saved or loaded; 0 for a new object. */
	private transient long baseObjId;

	/** Inserts this object, or updates its row if it was saved or loaded before. */
	public boolean save() {
		Class<?> c = getClass();
		SQLiteDatabase db = open(c);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(c)) {
				Object v = f.get(this);
				String k = f.getName().toLowerCase(Locale.US);
				if (v == null) values.putNull(k);
				else if (v instanceof String) values.put(k, (String) v);
				else if (v instanceof Date) values.put(k, ((Date) v).getTime());
				else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
				else if (v instanceof Double || v instanceof Float) values.put(k, ((Number) v).doubleValue());
				else values.put(k, ((Number) v).longValue());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (baseObjId > 0) {
			return db.update(table(c), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
		}
		long id = db.insert(table(c), null, values);
		if (id > 0) baseObjId = id;
		return id > 0;
	}

	/** All rows of the class (or those with the given ids), in insertion order. */
	public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
		if (ids.length == 0) return query(modelClass, new String[0]);
		String[] conditions = new String[ids.length + 1];
		StringBuilder where = new StringBuilder("id IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ", ?");
			conditions[i + 1] = String.valueOf(ids[i]);
		}
		conditions[0] = where.append(')').toString();
		return query(modelClass, conditions);
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		String where = clause(conditions);
		return open(modelClass).delete(table(modelClass), where == null ? "1" : where, args(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return open(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		ArrayList<T> list = new ArrayList<>();
		List<Field> fields = fields(modelClass);
		Cursor cursor = open(modelClass).query(table(modelClass), null, clause(conditions), args(conditions), null, null, "id");
		try {
			Constructor<T> make = modelClass.getDeclaredConstructor();
			make.setAccessible(true);
			while (cursor.moveToNext()) {
				T o = make.newInstance();
				((DataSupport) o).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				for (Field f : fields) {
					int i = cursor.getColumnIndex(f.getName().toLowerCase(Locale.US));
					if (i < 0 || cursor.isNull(i)) continue;
					Class<?> t = f.getType();
					if (t == String.class) f.set(o, cursor.getString(i));
					else if (t == Date.class) f.set(o, new Date(cursor.getLong(i)));
					else if (t == int.class) f.setInt(o, cursor.getInt(i));
					else if (t == long.class) f.setLong(o, cursor.getLong(i));
					else if (t == boolean.class) f.setBoolean(o, cursor.getInt(i) != 0);
					else if (t == double.class) f.setDouble(o, cursor.getDouble(i));
					else f.setFloat(o, cursor.getFloat(i));
				}
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] args(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String table(Class<?> c) {
		return c.getSimpleName().toLowerCase(Locale.US);
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == int.class || t == long.class || t == boolean.class || t == Date.class) return "INTEGER";
		if (t == double.class || t == float.class) return "REAL";
		return null;
	}

	/** The stored fields of a model class: declared, non-static, non-transient, of a supported type. */
	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<>();
		for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** The database of the current context, with the class's table created on first use. */
	private static synchronized SQLiteDatabase open(Class<?> c) {
		Context context = LitePalApplication.getContext();
		if (helper == null || context != dbContext) {
			if (helper != null) helper.close();
			helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// tables are created per class on first use
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// one version only
				}
			};
			dbContext = context;
			tables.clear();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String name = table(c);
		if (!tables.contains(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(c)) {
				sql.append(", ").append(f.getName().toLowerCase(Locale.US)).append(' ').append(sqlType(f.getType()));
			}
			db.execSQL(sql.append(')').toString());
			tables.add(name);
		}
		return db;
	}
}
