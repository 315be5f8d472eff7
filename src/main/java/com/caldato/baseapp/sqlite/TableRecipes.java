/*
 * Defines the recipes table, whose rows each point at an optional page row, and a set of request
 * objects that read, insert, update and delete those rows through DBUtil.DBRequest.execute. Reads
 * use raw SQL with positional arguments, while single-recipe writes reuse one lazily compiled
 * statement per request class. AddRecipe and UpdateRecipe route to each other on the recipe id:
 * null or negative means insert, anything else means update, so a recipe may be passed to either.
 * Search-based queries and deletes join recipes to pages on page_id and filter on the page's
 * search_id, and a null page or search stands for recipes with no page.
 */
package com.caldato.baseapp.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.sqlite.model.SearchModel;

import java.util.List;

public class TableRecipes {

	/**
	 * Column names used both by the create statement and by every query below, so changing one
	 * changes the schema and all SQL together.
	 */
	public static final String ID = "_id";
	public static final String PAGE_ID = "page_id";
	public static final String LABEL = "label";
	public static final String IMAGE = "image";
	public static final String SOURCE = "source";
	public static final String SOURCE_ICON = "source_icon";
	public static final String URI = "uri";
	public static final String SOURCE_URL = "source_url";
	public static final String SHARE_URL = "share_url";
	public static final String CALORIES = "calories";
	public static final String TOTAL_WEIGHT = "total_weight";
	public static final String YIELD = "yield";
	public static final String TOTAL_DAILY = "daily";
	public static final String DATA = "data";
	public static final String PAGE_LOCATION = "page_location";
	
	private TableRecipes() {
		
	}
	
	/**
	 * Creates the recipes table; it must run before any request here. PAGE_ID may stay null, which
	 * the page-less query and delete branches rely on.
	 */
	public static void init(SQLiteDatabase database) {
		database.execSQL("create table recipes(" +
				//primary
				ID + " integer primary key autoincrement," +
				//page
				PAGE_ID + " integer," +
				//recipe
				LABEL + " text," +
				IMAGE + " text," +
				SOURCE + " text," +
				SOURCE_ICON + " text," +
				URI + " text," +
				SOURCE_URL + " text," +
				SHARE_URL + " text," +
				CALORIES + " double," +
				TOTAL_WEIGHT + " double," +
				YIELD + " double," +
				TOTAL_DAILY + " double," +
				DATA + " BLOB," +
				PAGE_LOCATION + " integer," +
				
				"foreign key(" + PAGE_ID + ") references pages(_id)" +
				");");
	}

	/**
	 * Removes every recipe row regardless of page or search.
	 */
	public static class DeleteRecipes extends DBUtil.DBRequest<Void> {

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			database.execSQL("delete from recipes");
			return null;
		}
		
	}
	
	/**
	 * Returns an open cursor that the caller must close. The data blob column is left out of the
	 * projection, so blob content has to be fetched separately with GetRecipeData.
	 */
	public static class GetRecipesCursorBySearch extends DBUtil.DBRequest<Cursor> {

		private SearchModel search;

		public GetRecipesCursorBySearch(SearchModel search) {
			this.search = search;
		}

		@Override
		protected synchronized Cursor execute(SQLiteDatabaseWrapper database) {
			Cursor c = null;
			// The last entry ends with a space because the from clause is appended directly after
			// it with no separator.
			String[] projection = new String[] { 
					"r." + ID,
					"r." + PAGE_ID, 
					"r." + LABEL,
					"r." + IMAGE, 
					"r." + SOURCE,
					"r." + SOURCE_ICON,  
					"r." + URI,
					"r." + SOURCE_URL, 
					"r." + SHARE_URL, 
					"r." + CALORIES, 
					"r." + TOTAL_WEIGHT, 
					"r." + YIELD, 
					"r." + TOTAL_DAILY,
					"r." + PAGE_LOCATION + " "
					};

			StringBuilder sql = new StringBuilder();
			sql.append("select ");
			// Joins projection entries with commas, so entries a, b, c become select a,b,c.
			for (int j = 0; j < projection.length; j++) {
				if (j > 0) {
					sql.append(",");
				}
				sql.append(projection[j]);
			}
			// With a search, rows are ordered by page number and then by position within the page;
			// without one, only recipes whose page_id is null are returned, ordered by position.
			if (search != null) {
				sql.append("from recipes r, pages p where r.");
				sql.append(PAGE_ID).append("=p._id");
				sql.append(" and p.");
				sql.append("search_id").append("=?").append(" order by p.page").append(", r.").append(PAGE_LOCATION);
				c = database.rawQuery(sql.toString(), new String[] { String.valueOf(search.getId()) });
			} else {
				sql.append("from recipes r where r.");
				sql.append(PAGE_ID).append(" is null order by r.").append(PAGE_LOCATION);
				c = database.rawQuery(sql.toString(), new String[] {});
			}
			return c;
		}
	}
	
	/**
	 * Deletes recipes on any page of the given search, using a subquery because a delete statement
	 * cannot join; the search must not be null since its id is read unconditionally.
	 */
	public static class DeleteRecipesBySearch extends DBUtil.DBRequest<Void> {

		private SearchModel search;

		public DeleteRecipesBySearch(SearchModel search) {
			this.search = search;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			StringBuilder sql = new StringBuilder();
			sql.append("delete from recipes").append(" where ");
			sql.append(TableRecipes.ID).append(" in (select r.").append(TableRecipes.ID);
			sql.append(" from recipes r, pages p where r.").append(PAGE_ID).append("=p.")
			.append("_id").append(" and p.").append("search_id").append("=?)");
			database.execSQL(sql.toString(), new String[] { String.valueOf(search.getId()) });
			return null;
		}

	}
	
	public static class DeleteRecipesByPage extends DBUtil.DBRequest<Void> {

		private PageModel page;

		public DeleteRecipesByPage(PageModel page) {
			this.page = page;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			// A null page deletes only page-less recipes, matching the null-search branch of
			// GetRecipesCursorBySearch.
			if (page != null) {
				database.execSQL("delete from recipes where page_id=?", new String[]{String.valueOf(page.getId())});
			} else {
				database.execSQL("delete from recipes where page_id is null", new String[]{});
			}
			return null;
		}

	}

	/**
	 * Builds the recipe from every column of the row with the given id, or returns null when no
	 * row matches; the cursor is closed on every path.
	 */
	public static class GetRecipeByID extends DBUtil.DBRequest<RecipeModel> {

		private long recipeID;

		public GetRecipeByID(long recipeID) {
			this.recipeID = recipeID;
		}

		@Override
		protected RecipeModel execute(SQLiteDatabaseWrapper database) {
			RecipeModel result = null;
			Cursor c = null;
			c = database.rawQuery("select * from recipes where _id=?", new String[]{String.valueOf(recipeID)});
			if (c != null) {
				// moveToFirst returns false for an empty result, so no recipe is built.
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else if (!c.isAfterLast()) {
					result = RecipeModel.generateMapObject(c);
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
	 * Loads only the data blob for the recipe's id, or null when no row matches; the recipe itself
	 * must be non-null.
	 */
	public static class GetRecipeData extends DBUtil.DBRequest<byte[]> {

		private RecipeModel recipe;

		public GetRecipeData(RecipeModel recipe) {
			this.recipe = recipe;
		}

		@Override
		protected byte[] execute(SQLiteDatabaseWrapper database) {
			byte[] result = null;
			Cursor c = null;
			c = database.rawQuery("select data from recipes where _id=?", new String[]{String.valueOf(recipe.getId())});
			if (c != null) {
				if (!c.moveToFirst()) {
					c.close();
					c = null;
				} else if (!c.isAfterLast()) {
					result = c.getBlob(c.getColumnIndex(TableRecipes.DATA));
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
	 * Saves each recipe under the same page through one AddRecipe request per element, so recipes
	 * that already have ids are updated rather than inserted again.
	 */
	public static class AddRecipes extends DBUtil.DBRequest<Void> {

		private List<RecipeModel> recipes;
		private PageModel page;

		public AddRecipes(List<RecipeModel> recipes, PageModel page) {
			this.page = page;
			this.recipes = recipes;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			for (RecipeModel recipe : recipes) {
				DBUtil.executeDBRequest(new AddRecipe(recipe, page));
			}
			return null;
		}
	}
	
	/**
	 * Inserts a recipe and writes the new row id back into the model, or delegates to UpdateRecipe
	 * when the recipe already carries a non-negative id.
	 */
	private static class AddRecipe extends DBUtil.DBRequest<Void> {
		
		/**
		 * Shared by all instances and compiled on the first insert, so the bind sequence below
		 * must keep the column order of this one SQL text.
		 */
		private static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();

		private RecipeModel recipe;
		private PageModel page;

		public AddRecipe(RecipeModel recipe, PageModel page) {
			this.recipe = recipe;
			this.page = page;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			if (recipe.getId() != null && recipe.getId() >= 0) {
				DBUtil.executeDBRequest(new UpdateRecipe(recipe, page));
			} else {
				if (!statement.isCompiled()) {
					statement.compileStatement(
							database,
							"insert into recipes"
									+ "(" + 
									PAGE_ID + "," +
									LABEL + "," +
									IMAGE + "," +
									SOURCE + "," +
									SOURCE_ICON + "," +
									URI + "," +
									SOURCE_URL + "," +
									SHARE_URL + "," +
									CALORIES + "," +
									TOTAL_WEIGHT + "," +
									YIELD + "," +
									TOTAL_DAILY + "," +
									DATA + "," +
									PAGE_LOCATION + 
									")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				}
				// Parameter positions are 1-based; i is raised before each bind, so page_id lands
				// at 1 and page_location at 14, matching the fourteen placeholders.
				int i = 0;
				statement.clearBindings();

				// A null page is stored as a null page_id, placing the recipe in the page-less
				// set.
				if (page != null) {
					i++;
					statement.bindLong(i, page.getId());
				} else {
					i++;
					statement.bindNull(i);
				}
				
				i++;
				statement.bindString(i, recipe.getLabel());
				i++;
				statement.bindString(i, recipe.getImage());
				i++;
				statement.bindString(i, recipe.getSource());
				i++;
				statement.bindString(i, recipe.getSourceImage());
				i++;
				statement.bindString(i, recipe.getUri());
				i++;
				statement.bindString(i, recipe.getSourceUrl());
				i++;
				statement.bindString(i, recipe.getShareUrl());
				i++;
				statement.bindDouble(i, recipe.getCalories());
				i++;
				statement.bindDouble(i, recipe.getTotalWeight());
				i++;
				statement.bindDouble(i, recipe.getYield());
				i++;
				statement.bindDouble(i, recipe.getDaily());
				i++;
				statement.bindBlob(i, recipe.getBlob());
				i++;
				// The response order is stored as the page location, which
				// GetRecipesCursorBySearch orders by.
				statement.bindLong(i, recipe.getResponseOrder());
				
				statement.execute();
				// Once the id is set, a later save of the same model goes through UpdateRecipe.
				recipe.setId(database.getLastInsertID());
			}
			return null;
		}
	}

	/**
	 * Overwrites every column except _id in the row matching the recipe's id, and falls back to
	 * AddRecipe for a null or negative id.
	 */
	private static class UpdateRecipe extends DBUtil.DBRequest<Void> {
		
		private static SQLiteStatementWrapper statement = new SQLiteStatementWrapper();

		private RecipeModel recipe;
		private PageModel page;

		public UpdateRecipe(RecipeModel recipe, PageModel page) {
			this.recipe = recipe;
			this.page = page;
		}

		@Override
		protected Void execute(SQLiteDatabaseWrapper database) {
			if (recipe.getId() != null && recipe.getId() >= 0) {
				if (!statement.isCompiled()) {
					statement.compileStatement(
							database,
							"update recipes"
									+ " set " + 
									PAGE_ID + "=?," +
									LABEL + "=?," +
									IMAGE + "=?," +
									SOURCE + "=?," +
									SOURCE_ICON + "=?," +
									URI + "=?," +
									SOURCE_URL + "=?," +
									SHARE_URL + "=?," +
									CALORIES + "=?," +
									TOTAL_WEIGHT + "=?," +
									YIELD + "=?," +
									TOTAL_DAILY + "=?," +
									DATA + "=?," +
									PAGE_LOCATION + "=?" + 
									" where " + ID + "=?");
				}
				int i = 0;
				statement.clearBindings();
				if (page != null) {
					i++;
					statement.bindLong(i, page.getId());
				} else {
					i++;
					statement.bindNull(i);
				}
				
				i++;
				statement.bindString(i, recipe.getLabel());
				i++;
				statement.bindString(i, recipe.getImage());
				i++;
				statement.bindString(i, recipe.getSource());
				i++;
				statement.bindString(i, recipe.getSourceImage());
				i++;
				statement.bindString(i, recipe.getUri());
				i++;
				statement.bindString(i, recipe.getSourceUrl());
				i++;
				statement.bindString(i, recipe.getShareUrl());
				i++;
				statement.bindDouble(i, recipe.getCalories());
				i++;
				statement.bindDouble(i, recipe.getTotalWeight());
				i++;
				statement.bindDouble(i, recipe.getYield());
				i++;
				statement.bindDouble(i, recipe.getDaily());
				i++;
				statement.bindBlob(i, recipe.getBlob());
				i++;
				statement.bindLong(i, recipe.getResponseOrder());
				
				// The fifteenth parameter is the id for the where clause, bound after the fourteen
				// set values.
				i++;
				statement.bindLong(i, recipe.getId());

				statement.execute();
			} else {
				DBUtil.executeDBRequest(new AddRecipe(recipe, page));
			}
			return null;
		}
	}
	
}
