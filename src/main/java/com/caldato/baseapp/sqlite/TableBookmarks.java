/*
 * Keeps the set of bookmarked recipes, one row per recipe URI, and exposes each operation as a
 * DBUtil request. Adding checks membership through GetInBookmarks first, so repeated adds of the
 * same recipe insert one row. Removal and the existence check both match on the URI, and the
 * insert statement is compiled once and shared by all AddBookmark requests.
 */
package com.caldato.baseapp.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldato.baseapp.sqlite.DBUtil.DBRequest;
import com.caldato.baseapp.sqlite.model.RecipeModel;

public class TableBookmarks {

    private TableBookmarks() {
    }

    public static void init(SQLiteDatabase db) {
        // The URI column has no unique constraint, so duplicates are avoided only by the check in
        // AddBookmark.
        db.execSQL("create table bookmarks("
                + "_id integer primary key autoincrement,"
                + "recipe_uri text not null"
                + ");");
    }

    public static class DeleteBookmarks extends DBRequest<Void> {

        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {

            db.execSQL("delete from bookmarks");

            return null;
        }
    }

    public static class GetInBookmarks extends DBRequest<Boolean> {

        private RecipeModel recipe;

        public GetInBookmarks(RecipeModel recipe) {

            this.recipe = recipe;
        }

        @Override
        protected Boolean execute(SQLiteDatabaseWrapper db) {
            Boolean inBookmarks = false;

            // count(_id) always yields one row, so the result is true exactly when at least one
            // bookmark has this URI; a count of 2 still gives true.
            Cursor cursor = db.rawQuery("select count(_id) as count from bookmarks where recipe_uri=?", new String[]{recipe.getUri()});
            // A null cursor means the query threw inside the wrapper, and the recipe is then
            // reported as not bookmarked.
            if (cursor == null) {
                return false;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return inBookmarks;
            }

            while (!cursor.isAfterLast()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                inBookmarks = count != 0;
                break;
            }
            cursor.close();

            return inBookmarks;
        }
    }

    public static class RemoveBookmark extends DBRequest<Void> {

        private RecipeModel recipe;

        public RemoveBookmark(RecipeModel recipe) {
            this.recipe = recipe;
        }

        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {

            // Removes every row with this URI, so any duplicates go too.
            db.execSQL("delete from bookmarks where recipe_uri=?", new String[]{recipe.getUri()});

            return null;
        }
    }

    public static class AddBookmark extends DBRequest<Void> {

        /**
         * Static so the compiled insert is reused across requests; after the connection closes, it
         * reports not compiled and is compiled again below.
         */
        private final static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();
        private RecipeModel recipe;

        public AddBookmark(RecipeModel recipe) {
            this.recipe = recipe;
        }

        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {
            // The check runs through DBUtil, which uses its shared wrapper, the same one passed in
            // as db when this request also came through DBUtil.
            Boolean inBookmarks = DBUtil.executeDBRequest(new GetInBookmarks(recipe));
            if (!inBookmarks) {
                if (!statement.isCompiled()) {
                    statement.compileStatement(db, "insert into bookmarks(recipe_uri)"
                            + "values(?)");
                }

                int index = 0;
                // Clearing drops the previous request's binding before the URI is bound at
                // position 1.
                statement.clearBindings();
                statement.bindString(++index, recipe.getUri());
                    statement.execute();
                }
            return null;
        }
    }
}
