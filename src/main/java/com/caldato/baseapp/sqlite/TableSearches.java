/*
 * Defines the searches table and request objects that list, look up, save and purge saved
 * searches. Purging by text or by age first collects the matching searches, deletes their recipes
 * and then their pages through TableRecipes and TablePages, and only then deletes the search rows
 * themselves, so dependent rows go first. AddSearch and UpdateSearch delegate to each other on
 * whether the search already has a non-negative id. A process-wide searches limit is held in a
 * static field behind a getter and setter.
 */
package com.caldato.baseapp.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldato.baseapp.sqlite.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class TableSearches {

	public static final String ID = "_id";
	public static final String TIME = "time";
	public static final String SEARCH = "search";
	public static final String REFINES = "refines";
	public static final String ELEMENTS_COUNT = "elements_count";
	
	/**
	 * Static, so one value is shared by all callers; within this class it is only stored and
	 * returned.
	 */
	private static int searchesLimit;
	
	private TableSearches() {
		
	}
	
	public static void init(SQLiteDatabase database) {
		database.execSQL("create table searches(" +
				//primary
				ID + " integer primary key autoincrement," +
				//search
				TIME + " integer," +
				SEARCH + " text," +
				REFINES + " text," +
				ELEMENTS_COUNT + " integer" +
				");");
	}

	public static int getSearchesLimit() {
		return searchesLimit;
	}

	public static void setSearchesLimit(int limit) {
		TableSearches.searchesLimit = limit;
	}
	
	/**
	 * Removes every search whose text equals the given text, together with the recipes and pages
	 * of each.
	 */
	public static class RemoveSearchesByText extends DBUtil.DBRequest<Void> {
		
		/**
		 * Compiled once on first use and reused; bindings are cleared before each run so no value
		 * from a previous call remains.
		 */
		private static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();
		
		private String text;

		public RemoveSearchesByText(String text) {
			this.text = text;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			List<SearchModel> sms = DBUtil.executeDBRequest(new GetSearchesByText(text));
			for (SearchModel sm : sms) {
				DBUtil.executeDBRequest(new TableRecipes.DeleteRecipesBySearch(sm));
				DBUtil.executeDBRequest(new TablePages.DeletePagesBySearch(sm));
			}
			if (!statement.isCompiled()) {
				statement.compileStatement(
						database,
						"delete from searches"
								+ " where "
								+ SEARCH + " = ?");
			}
			int i = 0;
			statement.clearBindings();
			i++;
			statement.bindString(i, text);
			statement.execute();
			return null;
		}
		
	}
	
	/**
	 * Returns the number of search rows, or 0 when the query yields no cursor or no row.
	 */
	public static class GetSearchesCount extends DBUtil.DBRequest<Integer> {
		
		@Override
		protected Integer execute(SQLiteDatabaseWrapper database) {
			Integer result = 0;
			Cursor c = null;
			String[] projection = new String[] { "count(" + ID + ") as count"};
			c = database.rawQuery("select " + projection[0] + " from searches", null);
			if (c == null) {
				return result;
			}
			if (!c.moveToFirst()) {
				c.close();
				return result;
			}
			if (!c.isAfterLast()) {
				// The column is found through the alias count defined in the projection.
				result = c.getInt(c.getColumnIndex("count"));
				c.close();
				return result;
			}
			c.close();
			return result;
		}
	}

	/**
	 * Lists searches with non-empty text, newest first. A negative limit drops the limit clause,
	 * so GetSearches(-1) returns all such rows while GetSearches(10) appends limit 10.
	 */
	public static class GetSearches extends DBUtil.DBRequest<List<SearchModel>> {

		int limit;
		
		public GetSearches(int limit) {
			this.limit = limit;
		}

		@Override
		protected List<SearchModel> execute(SQLiteDatabaseWrapper database) {
			List<SearchModel> result = null;
			Cursor c = null;
			c = database.rawQuery("select * from searches where " + SEARCH + " is not null and " + SEARCH + " <> ''" +  " order by " + TIME + " desc" + (limit >= 0 ? (" limit " + limit) : ""), null);
			
			// The list is created even when no rows match, so callers get an empty list rather
			// than null.
			result = new ArrayList<SearchModel>();
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else {
					while (!c.isAfterLast()) {
						result.add(SearchModel.generateMapObject(c));
						c.moveToNext();
					}
					c.close();
					c = null;
				}
			}
			return result;
		}

	}
	
	/**
	 * Matches on exact text only, so every search with that text is returned whatever its refines
	 * value.
	 */
	private static class GetSearchesByText extends DBUtil.DBRequest<List<SearchModel>> {

		private String search;

		public GetSearchesByText(String search) {
			this.search = search;
		}

		@Override
		protected List<SearchModel> execute(SQLiteDatabaseWrapper database) {
			List<SearchModel> result = null;
			Cursor c = null;
			c = database.rawQuery("select * from searches where " + SEARCH + "=?", new String[] { search });
			
			result = new ArrayList<SearchModel>();
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else {
					while (!c.isAfterLast()) {
						result.add(SearchModel.generateMapObject(c));
						c.moveToNext();
					}
					c.close();
					c = null;
				}
			}
			return result;
		}

	}
	
	/**
	 * Returns searches whose time is strictly below the given value, in the same unit as the
	 * stored time.
	 */
	private static class GetOldSearches extends DBUtil.DBRequest<List<SearchModel>> {

		private long time;

		public GetOldSearches(long time) {
			this.time = time;
		}

		@Override
		protected List<SearchModel> execute(SQLiteDatabaseWrapper database) {
			List<SearchModel> result = null;
			Cursor c = null;
			c = database.rawQuery("select * from searches where " + TIME + "<?", new String[] { String.valueOf(time) });
			
			result = new ArrayList<SearchModel>();
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else {
					while (!c.isAfterLast()) {
						result.add(SearchModel.generateMapObject(c));
						c.moveToNext();
					}
					c.close();
					c = null;
				}
			}
			return result;
		}

	}
	
	/**
	 * Uses the same strict less-than bound as GetOldSearches, so the searches whose recipes and
	 * pages were deleted are exactly the ones deleted afterwards.
	 */
	public static class RemoveOldSearches extends DBUtil.DBRequest<Void> {
		
		private static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();
		
		private long time;

		public RemoveOldSearches(long time) {
			this.time = time;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			List<SearchModel> sms = DBUtil.executeDBRequest(new GetOldSearches(time));
			for (SearchModel sm : sms) {
				DBUtil.executeDBRequest(new TableRecipes.DeleteRecipesBySearch(sm));
				DBUtil.executeDBRequest(new TablePages.DeletePagesBySearch(sm));
			}
			if (!statement.isCompiled()) {
				statement.compileStatement(
						database,
						"delete from searches"
								+ " where "
								+ TIME + "<?");
			}
			int i = 0;
			statement.clearBindings();
			i++;
			statement.bindLong(i, time);
			statement.execute();
			return null;
		}
		
	}
	

	public static class GetSearchByID extends DBUtil.DBRequest<SearchModel> {

		private long searchID;

		public GetSearchByID(long searchID) {
			this.searchID = searchID;
		}

		@Override
		protected SearchModel execute(SQLiteDatabaseWrapper database) {
			SearchModel result = null;
			Cursor c = null;
			c = database.rawQuery("select * from searches where " + ID + "=?", new String[] { String.valueOf(searchID) });
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else if (!c.isAfterLast()) {
					result = SearchModel.generateMapObject(c);
					c.close();
					c = null;
				} else {
					c.close();
					c = null;
				}
			}
			return result;
		}

	}

	/**
	 * Finds one search by text, also matching refines when the model's filters string is non-null;
	 * with a null filters string any refines value matches. When several rows match, the first is
	 * returned, and null when none do.
	 */
	public static class GetSearchesByTextAndRefines extends DBUtil.DBRequest<SearchModel> {

		private SearchModel search;

		public GetSearchesByTextAndRefines(SearchModel search) {
			this.search = search;
		}

		@Override
		protected SearchModel execute(SQLiteDatabaseWrapper database) {
			SearchModel result = null;
			Cursor c = null;
			if (search.getFiltersString() != null) {
				c = database.rawQuery("select * from searches where " + SEARCH + "=? and " + REFINES + "=?", new String[] { search.getSearch(), search.getFiltersString() });
			} else {
				c = database.rawQuery("select * from searches where " + SEARCH + "=?", new String[] { search.getSearch()});
			}
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else if (!c.isAfterLast()) {
					result = SearchModel.generateMapObject(c);
					c.close();
					c = null;
				} else {
					c.close();
					c = null;
				}
			}
			return result;
		}

	}

	/**
	 * Overwrites time, text, refines and element count in the row matching the search's id, and
	 * falls back to AddSearch for a null or negative id.
	 */
	public static class UpdateSearch extends DBUtil.DBRequest<Void> {
		
		private static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();

		private SearchModel search;

		public UpdateSearch(SearchModel search) {
			this.search = search;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			if (search.getId() != null && search.getId() >= 0) {
				if (!statement.isCompiled()) {
					statement.compileStatement(
							database,
							"update searches"
									+ " set " 
									+ TIME + "=?,"
									+ SEARCH + "=?,"
									+ REFINES + "=?,"
									+ ELEMENTS_COUNT + " = ? where " + ID + "=?");
				}
				int i = 0;
				statement.clearBindings();
				i++;
				statement.bindLong(i, search.getTime());
				i++;
				statement.bindString(i, search.getSearch());
				i++;
				statement.bindString(i, search.getFiltersString());
				i++;
				statement.bindLong(i, search.getElementsCount());
				i++;
				// The fifth parameter is the id for the where clause, bound after the four set
				// values.
				statement.bindLong(i, search.getId());
				
				statement.execute();
			} else {
				DBUtil.executeDBRequest(new AddSearch(search));
			}
			return null;
		}

	}
	
	/**
	 * Inserts a new search and writes its row id back, or delegates to UpdateSearch when the
	 * search already has a non-negative id.
	 */
	public static class AddSearch extends DBUtil.DBRequest<Void> {
		
		private static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();

		private SearchModel search;

		public AddSearch(SearchModel search) {
			this.search = search;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			if (search.getId() != null && search.getId() >= 0) {
				DBUtil.executeDBRequest(new UpdateSearch(search));
			} else {
				if (!statement.isCompiled()) {
					statement.compileStatement(
							database,
							"insert into searches"
									+ "(" + 
									TIME + "," +
									SEARCH + "," +
									REFINES + "," +
									ELEMENTS_COUNT +
									")values(?,?,?,?)");
				}
				int i = 0;
				statement.clearBindings();
				i++;
				statement.bindLong(i, search.getTime());
				i++;
				statement.bindString(i, search.getSearch());
				i++;
				statement.bindString(i, search.getFiltersString());
				i++;
				statement.bindLong(i, search.getElementsCount());
				
				statement.execute();
				// With the id set, a later save of the same model goes through UpdateSearch
				// instead of inserting a duplicate.
				search.setId(database.getLastInsertID());
				
			}
			return null;
		}
	}
	
}
