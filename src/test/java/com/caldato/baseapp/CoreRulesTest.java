package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.refine.RefineItem;
import com.caldato.baseapp.sqlite.model.PageModel;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the screens rest on: the session kept in preferences, the filters kept in preferences, paging.
 */
public class CoreRulesTest extends AppDriver {

    @Test
    public void aSessionSurvivesAReloadAndLogoutClearsItAndTellsTheListeners() throws Exception {
        AppContext.getInstance().userDidLoggedIn("expired", System.currentTimeMillis() - 1000, false);
        assertFalse(reloaded().isUserLoggedIn());

        AppContext.getInstance().userDidLoggedIn("t-1", System.currentTimeMillis() + 60000, false);
        final AppContext context = reloaded();
        assertTrue(context.isUserLoggedIn());
        assertEquals("t-1", context.getToken());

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
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                context.logoutUser();
            }
        });
        worker.start();
        worker.join();
        waitUntil("the listener to hear of the logout", new Condition() {
            @Override
            public boolean holds() {
                return !loginChangesOnMainThread.isEmpty();
            }
        });
        assertEquals(Arrays.asList(true), loginChangesOnMainThread);
        assertFalse(context.isUserLoggedIn());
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
        List<String> selected = Arrays.asList("calories=-500", "ingr=8", "diet=high-protein", "diet=low-carb",
                "health=vegan", "health=peanut-free");
        assertEquals(selected, describe(context.getAllSelectedFilters()));

        context.pushFiltersToPreferences();
        context.clearAllFilters();
        assertFalse(context.hasSelectedFilters());
        context.loadFiltersFromPreferences();
        assertEquals(selected, describe(context.getAllSelectedFilters()));
        assertEquals(selected, describe(reloaded().getAllSelectedFilters()));
    }

    @Test
    public void aPageNumberGivesItsRange() {
        assertEquals(Arrays.asList(0L, 10L), Arrays.asList(new PageModel(7, 1).getFrom(), new PageModel(7, 1).getTo()));
        assertEquals(Arrays.asList(20L, 30L), Arrays.asList(new PageModel(7, 3).getFrom(), new PageModel(7, 3).getTo()));
    }

    /** The state a new process would start from: a new AppContext reading the same app's preferences. */
    private static AppContext reloaded() throws Exception {
        Field instance = AppContext.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppContext.getInstance();
    }

    private static void select(List<CheckBoxRefineItem> items, String... values) {
        for (CheckBoxRefineItem item : items) {
            item.setSelected(Arrays.asList(values).contains(item.getValue()));
        }
    }

    private static List<String> describe(List<RefineItem> filters) {
        List<String> described = new ArrayList<String>();
        for (RefineItem filter : filters) {
            described.add(filter.getKey() + "=" + filter.getValue());
        }
        return described;
    }
}
