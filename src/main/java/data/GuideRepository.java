/*
 * Opens guides.db at version 1, creates a bookmarks table on first use, and reads its rows back as
 * GuideEntry objects.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import guides.GuideEntry;

/** The app's database of bookmarked guides. */
public class GuideRepository extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "guides.db";
    private static final int DATABASE_VERSION = 1;

    public GuideRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id records insertion order, which getBookmarks sorts by, and only
        // title is required.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every bookmark, in the order it was added. */
    public List<GuideEntry> getBookmarks() {
        List<GuideEntry> bookmarks = new ArrayList<>();
        // Columns are requested as title then content, matching indices 0 and 1 below. The cursor
        // is closed by try, and an empty table gives an empty list.
        try (Cursor cursor = getReadableDatabase().query("bookmarks", new String[] {"title", "content"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                bookmarks.add(new GuideEntry(cursor.getString(0), cursor.getString(1)));
            }
        }
        return bookmarks;
    }
}
