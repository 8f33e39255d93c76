package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
	private Context context;
	private SQLiteDatabase database;
	private HistoryBookmarksDbHelper helper;
	
	public BaseDao(Context context) {
		this.context = context;
		helper = new HistoryBookmarksDbHelper(this.context);
	}
	
	public void open() {
		if (database == null || ! database.isOpen())
			database = helper.getWritableDatabase();
	}
	
	public void close() {
		if (database != null && database.isOpen())
			database.close();
	}

	/**
	 * Reopens the database when needed on every call, so a DAO keeps working after close() or
	 * after its handle was closed directly.
	 */
	protected SQLiteDatabase getDatabase() {
		open();
		return database;
	}
}
