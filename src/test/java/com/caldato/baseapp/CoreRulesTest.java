/*
 * Each test checks one rule below the screens by calling AppContext, the database helpers, the
 * models or the request classes directly, and it uses AppDriver's started and reset recipe service
 * and closed database. reloaded() empties AppContext's singleton field through reflection, so the
 * next getInstance() builds a new context from the preferences already written; the session and
 * filter tests use it to stand in for a restart. The upgrade test deletes the database file and
 * rebuilds an older schema by hand. It then lets DBUtil open that file, and compares the stored
 * CREATE statements with the ones it had before.
 */
package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;

import com.caldato.baseapp.adapters.RecipesAdapter;
import com.caldato.baseapp.http.BaseRequest;
import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.HTTPServiceProxyListener;
import com.caldato.baseapp.http.impl.AccountManagement.helpers.ValidatePasswordRequest;
import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.refine.RefineItem;
import com.caldato.baseapp.sqlite.DBHelper;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TablePages;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.RecipeModel;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The rules the screens rest on: the session kept in preferences, the filters kept in preferences, paging, the
 * database's upgrades, parcelled recipes and responses that cannot be read.
 */
public class CoreRulesTest extends AppDriver {

    @Test
    public void aSessionSurvivesAReloadAndLogoutClearsItAndTellsTheListeners() throws Exception {
        // An expiry one second in the past must not count as a session once the context is rebuilt
        // from preferences.
        AppContext.getInstance().userDidLoggedIn("expired", System.currentTimeMillis() - 1000, false);
        assertFalse(reloaded().isUserLoggedIn());

        // With an expiry 60 seconds ahead, the rebuilt context keeps both the login and its token.
        AppContext.getInstance().userDidLoggedIn("t-1", System.currentTimeMillis() + 60000, false);
        final AppContext context = reloaded();
        assertTrue(context.isUserLoggedIn());
        assertEquals("t-1", context.getToken());

        // For each login-status callback, records whether it ran on the main looper.
        final List<Boolean> loginChangesOnMainThread = new ArrayList<Boolean>();
        context.registerProfileListener(new AppContext.ProfileListener() {
            @Override
            public void onUserLoginStatusChanged() {
                loginChangesOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onUserProfileInfoChanged() {
            }
        });
        // The logout runs on a worker thread, so the callback can only reach the main thread if
        // AppContext posts it there; join() ensures the logout has returned before the wait
        // begins.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                context.logoutUser();
            }
        });
        worker.start();
        worker.join();
        // waitUntil idles the main looper, and that idling runs anything the worker posted to it.
        waitUntil("the listener to hear of the logout", new Condition() {
            @Override
            public boolean holds() {
                return !loginChangesOnMainThread.isEmpty();
            }
        });
        // Exactly one callback, and it ran on the main thread.
        assertEquals(Arrays.asList(true), loginChangesOnMainThread);
        assertFalse(context.isUserLoggedIn());
        // A null token after a rebuild shows that the logout also cleared the stored preferences,
        // and not only the in-memory state.
        assertNull(reloaded().getToken());
    }

    @Test
    public void filtersPushedAndLoadedBackGiveTheSameSelectedList() throws Exception {
        AppContext context = AppContext.getInstance();
        CaloriesRefineItem calories = new CaloriesRefineItem();
        calories.setMaxCalories(500);
        context.setCaloriesFilter(calories);
        IngredientsRefineItem ingredients = new IngredientsRefineItem();
        ingredients.setMaxIngredientsCount(8);
        context.setIngredientsFilter(ingredients);
        select(context.getRestrictionsFilter(), "peanut-free", "vegan");
        select(context.getDietFilter(), "low-carb", "high-protein");
        // The expected order is calories, ingredients, diet, then health. Within a group, the
        // order comes from AppContext's lists and not from the arguments to select, which sets
        // each item by membership only.
        List<String> selected = Arrays.asList("calories=-500", "ingr=8", "diet=high-protein", "diet=low-carb",
                "health=vegan", "health=peanut-free");
        assertEquals(selected, describe(context.getAllSelectedFilters()));

        context.pushFiltersToPreferences();
        // Clearing between the push and the load proves that the loaded filters come from
        // preferences rather than memory.
        context.clearAllFilters();
        assertFalse(context.hasSelectedFilters());
        context.loadFiltersFromPreferences();
        assertEquals(selected, describe(context.getAllSelectedFilters()));
        // A fresh AppContext must also read the same selection back.
        assertEquals(selected, describe(reloaded().getAllSelectedFilters()));
    }

    @Test
    public void aPageNumberGivesItsRange() {
        // Pages are 1-based and ten items wide: page 1 covers 0 to 10 and page 3 covers 20 to 30,
        // which is from = (page - 1) * 10 and to = from + 10.
        assertEquals(Arrays.asList(0L, 10L), Arrays.asList(new PageModel(7, 1).getFrom(), new PageModel(7, 1).getTo()));
        assertEquals(Arrays.asList(20L, 30L), Arrays.asList(new PageModel(7, 3).getFrom(), new PageModel(7, 3).getTo()));
    }

    @Test
    public void anOlderDatabaseIsUpgradedToTheTablesOfANewOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The schema as it stands before the loop is the target that each upgrade must reach.
        String current = tables(app);
        // Each version rebuilds the old layout from scratch: a bare searches table, the pages
        // table from TablePages.init and a bare recipes table, with the stored version set to 1 or
        // 3.
        for (int version : new int[]{1, 3}) {
            // Closes DBUtil before the file is deleted, so no cached connection or statement still
            // points at the old file.
            DBUtil.close();
            app.deleteDatabase(DBHelper.DATABASE_NAME);
            SQLiteDatabase old = app.openOrCreateDatabase(DBHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
            old.execSQL("create table searches(_id integer primary key)");
            TablePages.init(old);
            old.execSQL("create table recipes(_id integer primary key)");
            old.setVersion(version);
            old.close();
            // init followed by open lets the helper see the lower version and run its upgrade from
            // it.
            DBUtil.init(app);
            DBUtil.open(app);
            assertEquals("from version " + version, current, tables(app));
        }
    }

    @Test
    public void aRecipeWhoseDataRowIsGoneStillParcels() throws Exception {
        // The recipe is taken from the home grid while its rows still exist.
        RecipeModel recipe = ((RecipesAdapter) startAtHome().getAdapter()).getItem(0);
        // a newer freshly picked list replaced the rows
        DBUtil.executeDBRequest(new TableRecipes.DeleteRecipesByPage(null));
        // Writing to the parcel must not need the deleted row, and reading back must give the same
        // label.
        Parcel parcel = Parcel.obtain();
        recipe.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        assertEquals(recipe.getLabel(), RecipeModel.CREATOR.createFromParcel(parcel).getLabel());
    }

    @Test
    public void aResponseThatCannotBeReadIsAnError() throws Exception {
        // a gzip body cut short by a dropped connection
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("{\"message\":\"ok\"}".getBytes("UTF-8"));
        gzip.close();
        BasicHttpResponse cut = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // Keeping only half of the compressed bytes ends the gzip stream early, so prepareResponse
        // has to raise an IOException rather than return a response.
        ByteArrayEntity entity = new ByteArrayEntity(Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2));
        entity.setContentEncoding("gzip");
        cut.setEntity(entity);
        try {
            new BaseRequest().prepareResponse(cut);
            fail("a cut body was read as a response");
        } catch (IOException expected) {
        }

        // a success status whose body no parser reads, as HTTPAsyncTask hands it on
        final List<Object> errors = new ArrayList<Object>();
        // Only onError records anything, so the assertion below counts just the errors reported to
        // the listener.
        ValidatePasswordRequest request = new ValidatePasswordRequest("secret1");
        request.setTaskListener(new HTTPServiceProxyListener() {
            public void onStartService(HTTPServiceProxy sender, boolean firstStart) {
            }

            public void onInProgress(HTTPServiceProxy sender) {
            }

            public void onResponse(HTTPServiceProxy sender, Object response) {
            }

            public void onError(HTTPServiceProxy sender, Object error) {
                errors.add(error);
            }

            public void onSystemError(HTTPServiceProxy sender, Exception ex) {
            }
        });
        // The HTML body gives no parsed object, and onErrorResponse is then called with the same
        // status and body.
        assertNull(request.parseResponse("200", "<html>Down for maintenance</html>"));
        request.onErrorResponse("200", "<html>Down for maintenance</html>");
        // A single error, carrying the app's generic server-error string.
        assertEquals(Arrays.<Object>asList(App.getInstance().getString(R.string.s_server_error)), errors);
    }

    /**
     * Reads the stored CREATE statements of the four tables ordered by name, so two calls give
     * equal strings only when the schemas match. A missing table simply leaves its line out.
     */
    private static String tables(Context app) {
        SQLiteDatabase db = app.openOrCreateDatabase(DBHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("select sql from sqlite_master where name in ('searches', 'pages', 'recipes', 'bookmarks')"
                + " order by name", null);
        StringBuilder sql = new StringBuilder();
        while (c.moveToNext()) {
            sql.append(c.getString(0)).append('\n');
        }
        c.close();
        db.close();
        return sql.toString();
    }

    /** The state a new process would start from: a new AppContext reading the same app's preferences. */
    private static AppContext reloaded() throws Exception {
        // With sInstance null, getInstance has to build a new context instead of returning the
        // cached one.
        Field instance = AppContext.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppContext.getInstance();
    }

    /**
     * Sets every item, selecting it only when its value is listed, so items left out of values are
     * deselected.
     */
    private static void select(List<CheckBoxRefineItem> items, String... values) {
        for (CheckBoxRefineItem item : items) {
            item.setSelected(Arrays.asList(values).contains(item.getValue()));
        }
    }

    /**
     * Renders each filter as key=value in the list's own order, so the comparisons also check
     * ordering.
     */
    private static List<String> describe(List<RefineItem> filters) {
        List<String> described = new ArrayList<String>();
        for (RefineItem filter : filters) {
            described.add(filter.getKey() + "=" + filter.getValue());
        }
        return described;
    }
}
