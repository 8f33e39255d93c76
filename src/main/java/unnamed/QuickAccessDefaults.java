/*
 * Seeds the quick_access table with eight default entries at positions 0 through 7, all inside one
 * transaction. The database helper calls it both on creation and in the version 5 upgrade step.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class QuickAccessDefaults {

    public static void insertDefaults(final SQLiteDatabase db) {
        // Inside SQLiteOpenHelper callbacks this transaction nests within the helper's own. Each
        // position must differ because the position column is unique.
        db.beginTransaction();
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(1, "https://portal.example/", "#54B2F1", 0));
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(1, "http://social.example/", "#F39D62", 1));
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(1, "http://profile.portal.example/", "#54B2F1", 2));
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(2, "https://events.portal.example/", "#54B2F1", 3));
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(1, "http://vk.com/", "#859DBF", 4));
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(1, "http://www.facebook.com/", "#798AB6", 5));
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(1, "http://twitter.com/", "#7BD3EF", 6));
        // Only this last entry uses the two-argument constructor, giving type 0 and position 7
        // with no URL or color.
        QuickAccessDao.insertItem(db, new QuickAccessDao.QuickAccessItem(0, 7));
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
