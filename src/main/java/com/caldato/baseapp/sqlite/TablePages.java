/*
 * Stores the pages of a search as rows linking a search id to a page number and a from and to
 * index, and exposes each read, insert and delete as a DBUtil request. Lookups read at most one
 * row, either by page id or by search and page number, and map it through PageModel. AddPage
 * compiles its insert once, binds the four columns in order and writes the generated row id back
 * into the page model. The deletes remove all pages, one page by id, or every page of one search.
 */
package com.caldato.baseapp.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldato.baseapp.sqlite.DBUtil.DBRequest;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.SearchModel;

public class TablePages {

    /**
     * Column names shared by the create statement and the insert, and available to any code
     * reading cursors by column name.
     */
    public static final String ID = "_id";
    public static final String SEARCH_ID = "search_id";
    public static final String PAGE = "page";
    public static final String FROM = "fromIndex";
    public static final String TO = "toIndex";

    private TablePages() {
    }


    public static void init(SQLiteDatabase db) {

        db.execSQL("create table pages("
                + ID + " integer primary key autoincrement,"
                + SEARCH_ID + " integer not null,"
                + PAGE + " integer,"
                + FROM + " integer,"
                + TO + " integer,"
                + "foreign key(search_id) references searches(_id)"
                + ");");
    }

    public static class GetPageByID extends DBRequest<PageModel> {

        private long pageID;

        public GetPageByID(long pageID) {
            this.pageID = pageID;
        }

        @Override
        protected PageModel execute(SQLiteDatabaseWrapper db) {
            PageModel page = null;

            // The id is passed as a string argument, and the integer affinity of the _id column
            // makes it compare as a number.
            Cursor cursor = db.rawQuery("select * from pages where _id=?", new String[]{String.valueOf(pageID)});
            if (cursor == null) {
                return null;
            }

            // An empty result returns null, the same as a failed query.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return page;
            }

            // The loop body breaks after one pass, so only the first row is mapped.
            while (!cursor.isAfterLast()) {
                page = PageModel.generateMapObject(cursor);
                break;
            }
            cursor.close();

            return page;
        }

    }

    public static class GetPageBySearchAndPageNumber extends DBRequest<PageModel> {

        private SearchModel search;
        private long page;

        public GetPageBySearchAndPageNumber(SearchModel search, long page) {
            this.search = search;
            this.page = page;
        }

        @Override
        protected PageModel execute(SQLiteDatabaseWrapper db) {
            PageModel model = null;

            // If several rows share this search and page number, only the first row returned is
            // used; search must be non-null here.
            Cursor cursor = db.rawQuery("select * from pages where page=? and search_id=?", new String[]{String.valueOf(page), String.valueOf(search.getId())});
            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return model;
            }

            while (!cursor.isAfterLast()) {
                model = PageModel.generateMapObject(cursor);
                break;
            }
            cursor.close();

            return model;
        }

    }

    public static class AddPage extends DBRequest<Void> {

        /**
         * Shared by all AddPage instances and compiled on first use, or again after the connection
         * has been closed.
         */
        private static final SQLiteStatementWrapper statement = new SQLiteStatementWrapper();

        private PageModel page;
        private SearchModel search;

        public AddPage(PageModel page, SearchModel search) {
            this.page = page;
            this.search = search;
        }

        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {
            if (!statement.isCompiled()) {
                statement.compileStatement(db, "insert into " +
                        "pages(" +
                        SEARCH_ID +
                        "," + PAGE +
                        "," + FROM +
                        "," + TO +
                        ")" +
                        "values(?,?,?,?)");
            }

            // Positions start at 1, so ++index binds search_id at 1, page at 2, fromIndex at 3 and
            // toIndex at 4; without a search, position 1 gets NULL.
            int index = 0;
            statement.clearBindings();
            if (search != null) statement.bindLong(++index, search.getId());
            else statement.bindNull(++index);
            statement.bindLong(++index, page.getPage());
            statement.bindLong(++index, page.getFrom());
            statement.bindLong(++index, page.getTo());
            statement.execute();

            // Reads the rowid of the insert just executed on this connection; for example, if the
            // highest _id ever used is 7, the new row and the model both get 8.
            page.setId(db.getLastInsertID());
            return null;
        }
    }

    public static class DeletePages extends DBRequest<Void> {
        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {
            // Clears the whole pages table without touching searches.
            db.execSQL("delete from pages");
            return null;
        }
    }

    public static class DeletePage extends DBRequest<Void> {
        private PageModel page;

        public DeletePage(PageModel page) {
            this.page = page;
        }

        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {
            // Deletes by the model's id, so the page must have been stored and given an id first.
            db.execSQL("delete from pages where _id=?", new String[]{String.valueOf(page.getId())});
            return null;
        }
    }

    public static class DeletePagesBySearch extends DBRequest<Void> {

        private SearchModel search;

        public DeletePagesBySearch(SearchModel search) {
            this.search = search;
        }


        @Override
        protected Void execute(SQLiteDatabaseWrapper db) {
            // Removes every page of the search and leaves the searches row itself untouched.
            db.execSQL("delete from pages where search_id=?", new String[]{String.valueOf(search.getId())});
            return null;
        }
    }
}
