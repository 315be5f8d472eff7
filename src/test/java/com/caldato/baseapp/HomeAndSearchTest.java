/*
 * These tests walk through the app's screens as a user would: they build a screen, tap or type,
 * and then follow each activity it starts, using AppDriver's next(), which checks the class of
 * every intent in turn. A search always starts SearchActivity first, followed by RecipesActivity
 * or ErrorActivity; results() consumes that pair and waits for the grid to fill. refineItems() and
 * openMenu() open a dialog fragment, idle the main looper so the fragment is attached, and return
 * its list. The counts and labels asserted here (6 home recipes, 16 chicken recipes, the
 * suggestion "chicken") come from the data of the recipe service that AppDriver starts.
 */
package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldato.baseapp.custom.CancelableEditText;
import com.caldato.baseapp.dialogs.InfoDialog;
import com.caldato.baseapp.dialogs.MenuDialog;
import com.caldato.baseapp.dialogs.RefineDialog;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.sqlite.model.SearchModel;
import com.caldato.baseapp.utils.MenuItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Home, search bar (suggestions, history), results grid with paging, refine filters, no results and the menu.
 */
public class HomeAndSearchTest extends AppDriver {

    @Test
    public void splashOpensHomeWithTheFreshlyPickedRecipesAndATapOpensOne() throws Exception {
        // The manifest's launcher is the splash screen, and startAtHome follows it on to
        // HomeActivity.
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        GridView grid = startAtHome();
        // The freshly picked list holds six recipes.
        assertEquals(6, grid.getAdapter().getCount());
        RecipeModel first = (RecipeModel) grid.getAdapter().getItem(0);
        assertEquals("Lemon Garlic Roast Chicken", first.getLabel());

        // Tapping the first cell must pass that recipe's id to the slider.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent slider = nextIntent();
        assertEquals(RecipesSliderActivity.class.getName(), slider.getComponent().getClassName());
        // The default of -1 makes a missing extra fail, because it cannot equal a real id.
        assertEquals(first.getId().longValue(), slider.getLongExtra(RecipesSliderActivity.ARG_RECIPE_MODEL_ID, -1));
    }

    @Test
    public void searchBarSuggestsKeepsHistoryAndASearchPagesThroughTheResults() throws Exception {
        // Starts HomeActivity directly, skipping the splash, because only the search bar is under
        // test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final CancelableEditText box = (CancelableEditText) home.findViewById(R.id.search_box);
        // Touches the box before typing into it, as a user would.
        tap(box);
        box.setText("chick");
        waitUntil("the suggestions", new Condition() {
            @Override
            public boolean holds() {
                return box.getAdapter().getCount() > 0;
            }
        });
        // Every suggestion shares the typed prefix, and "chicken" comes first.
        List<String> suggestions = texts(box.getAdapter());
        assertEquals("chicken", suggestions.get(0));
        for (String suggestion : suggestions) {
            assertTrue(suggestion, suggestion.startsWith("chick"));
        }

        final GridView grid = results(home, "chicken");
        // The check reads the manifest flag, because Robolectric keeps no back stack to test this
        // through.
        assertTrue(leftOutOfHistory(SearchActivity.class)); // Back from the results skips "Searching recipes…"
        // 16 of the recipes mention chicken: the first page and the cell that loads the next one
        assertEquals(11, grid.getAdapter().getCount());
        grid.setSelection(10);
        waitUntil("the second page", new Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter().getCount() == 16;
            }
        });

        // An empty box shows the history: the query just searched, then a row that is not a
        // SearchModel, which texts() reports as null.
        tap(box);
        box.setText("");
        assertEquals(Arrays.asList("chicken", null), texts(box.getAdapter()));
        // Row 1 is the null row from the check above.
        box.getAdapter().getView(1, null, null).performClick(); // "clear search history"
        tap(box);
        // After the history is cleared, the next tap shows no rows at all.
        assertEquals(0, box.getAdapter().getCount());
    }

    @Test
    public void refineFiltersNarrowTheResultsAndClearFiltersRemovesThem() throws Exception {
        // The query is typed but not submitted; the search starts later, from the dialog's Done
        // button.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.search_box)).setText("chicken");
        GridView items = refineItems(home);
        // The grid's parent is the dialog's root view, which also holds the calorie and ingredient
        // fields and the Done button.
        View dialog = (View) items.getParent();
        ((EditText) dialog.findViewById(R.id.et_calories_from)).setText("200");
        ((EditText) dialog.findViewById(R.id.et_calories_to)).setText("500");
        ((EditText) dialog.findViewById(R.id.et_ingredients_up_to)).setText("8");
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            // Ticks only the low-carb and dairy-free items. getView with no recycled view builds a
            // fresh row, whose checkbox is then clicked.
            if (item instanceof CheckBoxRefineItem && Arrays.asList("low-carb", "dairy-free").contains(((CheckBoxRefineItem) item).getValue())) {
                ((CheckBox) items.getAdapter().getView(i, null, items).findViewById(R.id.item_check)).performClick();
            }
        }
        dialog.findViewById(R.id.button_done).performClick();

        // A null screen means nothing is typed: results() only follows the screens that Done
        // started.
        GridView grid = results(null, null);
        // The results are compared as sets, because their order is not part of the rule.
        assertEquals(new HashSet<String>(Arrays.asList("Thai Green Curry Chicken", "Chicken and Broccoli Stir-Fry")),
                new HashSet<String>(texts(grid.getAdapter())));
        Activity recipes = (Activity) grid.getContext();
        // The filter button summarises every active filter in one label.
        assertEquals("200-500 kcal, Up to 8 ingredients, Low-Carb, Dairy-Free",
                ((Button) recipes.findViewById(R.id.btn_refine_filters)).getText().toString());

        // Clearing the filters searches again, which brings back the unfiltered first page: 10
        // recipes plus the loading cell.
        recipes.findViewById(R.id.btn_clear_filters).performClick();
        grid = results(null, null);
        assertEquals(11, grid.getAdapter().getCount());
        recipes = (Activity) grid.getContext();
        assertEquals(recipes.getString(R.string.calories_ingredients_and_diet),
                ((Button) recipes.findViewById(R.id.btn_refine_filters)).getText().toString());
        assertEquals(View.GONE, recipes.findViewById(R.id.btn_clear_filters).getVisibility());
    }

    @Test
    public void aSearchWithNoResultsOffersTheServersSuggestion() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CancelableEditText box = (CancelableEditText) home.findViewById(R.id.search_box);
        // A misspelt query, for which the service returns no recipes but offers a suggestion.
        box.setText("chiken");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        next(SearchActivity.class);
        // Without results, the search goes to the error screen instead of RecipesActivity.
        ErrorActivity error = next(ErrorActivity.class);
        TextView suggestion = (TextView) error.findViewById(R.id.error_suggestion_text);
        assertEquals(View.VISIBLE, suggestion.getVisibility());
        assertEquals(error.getString(R.string.try_suggestion) + " chicken", suggestion.getText().toString());

        // Tapping the suggestion searches for it and puts it in the search box.
        suggestion.performClick();
        GridView grid = results(null, null);
        Activity screen = (Activity) grid.getContext();
        assertEquals("chicken", ((TextView) screen.findViewById(R.id.search_box)).getText().toString());
        assertEquals(11, grid.getAdapter().getCount());

        // no results because of the filters: the error screen clears them and searches again
        IngredientsRefineItem fewIngredients = new IngredientsRefineItem();
        fewIngredients.setMaxIngredientsCount(3);
        AppContext.getInstance().setIngredientsFilter(fewIngredients);
        ((CancelableEditText) screen.findViewById(R.id.search_box)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        next(SearchActivity.class);
        error = next(ErrorActivity.class);
        assertEquals(View.VISIBLE, error.findViewById(R.id.error_clear_filters_text).getVisibility());
        // That tap clears the filters and searches again, giving the full first page.
        error.findViewById(R.id.error_clear_filters_text).performClick();
        assertEquals(11, results(null, null).getAdapter().getCount());
        assertFalse(AppContext.getInstance().hasSelectedFilters());
    }

    @Test
    public void aSearchAnsweredByAPageThatIsNoSearchReplyOpensTheNoResultsScreen() throws Exception {
        // a Wi-Fi sign-in page answers the search instead of the recipe service
        HttpServer service = (HttpServer) System.getProperties().get("recipeservice.running");
        service.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><body>Sign in to the Wi-Fi</body></html>".getBytes("UTF-8");
                // A 200 status with a body that is not a search reply must still lead to the
                // no-results screen and not to RecipesActivity.
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            CancelableEditText box = (CancelableEditText) home.findViewById(R.id.search_box);
            box.setText("chicken");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            next(SearchActivity.class);
            next(ErrorActivity.class);
        } finally {
            service.removeContext("/search");
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, so the labels wrap as on a device
    public void onATabletTheSearchButtonSearchesAndTheRefineDialogListsEveryFilter() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.search_box)).setText("soup");
        // On this layout, the search button submits the query in place of the keyboard action.
        home.findViewById(R.id.search_button).performClick();
        Activity recipes = (Activity) results(null, null).getContext();

        GridView items = refineItems((FragmentActivity) recipes);
        // canScrollVertically(1) is false only when the whole grid fits inside the panel.
        assertFalse("the tablet panel shows every filter without scrolling", items.canScrollVertically(1));
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            if (item instanceof CheckBoxRefineItem) {
                values.add(((CheckBoxRefineItem) item).getValue());
                // Ticks vegan while the values are collected.
                if (values.get(values.size() - 1).equals("vegan")) {
                    ((CheckBox) items.getAdapter().getView(i, null, items).findViewById(R.id.item_check)).performClick();
                }
            }
        }
        // Twelve values and twelve distinct values: every filter appears once, with no duplicate
        // rows.
        assertEquals(12, new HashSet<String>(values).size());
        assertEquals(12, values.size());
        ((View) items.getParent()).findViewById(R.id.button_done).performClick();
        // "soup" with the vegan filter leaves a single recipe.
        assertEquals(Arrays.asList("Vegetable Lentil Soup"), texts(results(null, null).getAdapter()));
    }

    @Test
    public void menuOpensHomeAboutPagesFeedbackAndSignedInItems() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ExpandableListView menu = openMenu(home);
        // Signed out, the menu has only About and Feedback.
        assertEquals(Arrays.asList("About", "Feedback"), groupTitles(menu));

        // Clicking "About" expands its group; click() only looks at the children of expanded
        // groups, so "Company" is found only after that.
        click(menu, "About");
        click(menu, "Company");
        InfoDialog info = (InfoDialog) home.getSupportFragmentManager().findFragmentByTag("infoDialog");
        WebView page = (WebView) info.getView().findViewById(R.id.content_view);
        // The asserted page address is the one the dialog's WebView last loaded.
        assertEquals("http://caldato.com/about/m-company.jsp", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page start that the dialog's client listens
        // for is fired here by hand; the title below is set from that event.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        assertEquals("Company", ((TextView) info.getView().findViewById(R.id.info_item_name)).getText().toString());
        info.dismiss();

        click(menu, "Feedback");
        // Feedback opens a send intent addressed to the app's recipient string.
        Intent feedback = nextIntent();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals(home.getString(R.string.recipient), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        menu = openMenu(home);
        ((View) menu.getParent()).findViewById(R.id.btnGoToHomeActivity).performClick();
        assertEquals(HomeActivity.class.getName(), nextIntent().getComponent().getClassName());

        // The menu is opened while signed out and stays open. After the sign-in, the same list
        // must change to the signed-in groups, hide the sign-in button and show the user's name.
        menu = openMenu(home);
        server.addUser("ann@example.com", "secret1", "ann");
        signIn("ann@example.com", "secret1");
        // Idles the main looper so the profile-change updates reach the open menu.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("My recipes", "Settings", "About", "Feedback", "Log out"), groupTitles(menu));
        View menuView = (View) menu.getParent();
        assertEquals(View.GONE, menuView.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals("ann", ((TextView) menuView.findViewById(R.id.tvUserInfo)).getText().toString());
    }

    @Test
    public void settingsFromTheMenuShowTheirProgressOnTheTurnedScreen() throws Exception {
        // Signs in first, so the menu offers Settings.
        server.addUser("ann@example.com", "secret1", "ann");
        signIn("ann@example.com", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(openMenu(home), "Settings");
        Intent settings = nextIntent();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        ActivityController<SettingsActivity> controller;
        Dialog progress;
        // While the lock is held, setup shows the progress dialog and the screen is recreated
        // before the profile reply can arrive.
        synchronized (server) { // the service answers under this lock: the profile request waits until the screen has turned
            controller = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            controller.recreate();
        }
        // The first dialog went away with the screen that was destroyed.
        assertFalse("the turned screen's dialog is gone with it", progress.isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog now showing belongs to the recreated activity, whose context it wraps.
        assertSame(controller.get(), ((ContextWrapper) shown.getContext()).getBaseContext());
    }

    /** Types the query into the screen's search bar, searches, and returns the results grid once it is filled. */
    private static GridView results(Activity screen, String query) throws Exception {
        // With a null screen nothing is typed, and the method only follows the screens that an
        // earlier action started.
        if (screen != null) {
            CancelableEditText box = (CancelableEditText) screen.findViewById(R.id.search_box);
            box.setText(query);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // next() checks each class in turn, so an ErrorActivity in place of RecipesActivity fails
        // here.
        next(SearchActivity.class);
        final GridView grid = (GridView) next(RecipesActivity.class).findViewById(R.id.res_gridView);
        // Results arrive from a real request, so the grid stays empty until the reply has been
        // handled.
        waitUntil("the results", new Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        return grid;
    }

    /** Opens the refine dialog from the screen's filter button and returns its grid of diet and allergy filters. */
    private static GridView refineItems(FragmentActivity screen) {
        // Idles the main looper so the dialog fragment is attached before it is looked up by its
        // tag.
        screen.findViewById(R.id.btn_refine_filters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RefineDialog refine = (RefineDialog) screen.getSupportFragmentManager().findFragmentByTag("refineDialog");
        return (GridView) refine.getView().findViewById(R.id.items_list);
    }

    /**
     * A touch down and up at the same instant and point, forming a tap with no duration.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Search texts or recipe labels of the adapter's items (null for other rows). */
    private static List<String> texts(ListAdapter adapter) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows of any other type, such as the clear-history row, become null.
            texts.add(item instanceof SearchModel ? ((SearchModel) item).getSearch()
                    : item instanceof RecipeModel ? ((RecipeModel) item).getLabel() : null);
        }
        return texts;
    }

    private static ExpandableListView openMenu(FragmentActivity screen) {
        // Idles here for the same reason as in refineItems: the menu fragment must be attached
        // before the lookup.
        screen.findViewById(R.id.menu_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MenuDialog menu = (MenuDialog) screen.getSupportFragmentManager().findFragmentByTag("menuDialog");
        return (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
    }

    private static List<String> groupTitles(ExpandableListView menu) {
        List<String> titles = new ArrayList<String>();
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add(((MenuItem) adapter.getGroup(i)).getTitle());
        }
        return titles;
    }

    /** Clicks the row of a menu item (a group, or a child of an expanded group) as shown. */
    private static void click(ExpandableListView menu, String title) {
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((MenuItem) adapter.getGroup(g)).getTitle().equals(title)) {
                adapter.getGroupView(g, menu.isGroupExpanded(g), null, menu).performClick();
            }
            for (int c = 0; menu.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                if (((MenuItem) adapter.getChild(g, c)).getTitle().equals(title)) {
                    adapter.getChildView(g, c, false, null, menu).performClick();
                }
            }
        }
        // Runs any work the click posted, such as expanding a group or opening a dialog, before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
