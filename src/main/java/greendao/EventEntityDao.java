package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table EVENT_ENTITY, in the shape greenDAO 1.3's generator gives it.
 */
public class EventEntityDao extends AbstractDao<EventEntity, Long> {

    public static final String TABLENAME = "EVENT_ENTITY";

    /**
     * Properties of entity EventEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Action = new Property(1, String.class, "action", false, "ACTION");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property Item = new Property(3, String.class, "item", false, "ITEM");
    };


    public EventEntityDao(DaoConfig config) {
        super(config);
    }

    public EventEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_ENTITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACTION' TEXT," + // 1: action
                "'TIME' INTEGER," + // 2: time
                "'ITEM' TEXT);"); // 3: item
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(2, action);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }

        String item = entity.getItem();
        if (item != null) {
            stmt.bindString(4, item);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventEntity readEntity(Cursor cursor, int offset) {
        EventEntity entity = new EventEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // action
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // item
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setItem(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(EventEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
