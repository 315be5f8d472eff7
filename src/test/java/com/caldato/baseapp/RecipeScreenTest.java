/*
 * Drives the app's recipe screen end to end on a phone-sized configuration. Each test reaches a
 * RecipesSliderActivity by searching through SearchActivity or a deep link. It then waits on pager
 * pages with showing(), reading views by id. Static helpers here are shared with the tablet test,
 * and they must be used in order. openRecipe() starts the search, waits for the grid and taps a
 * result. showing() then blocks until the pager settles on a named recipe. The tests cover
 * ingredients and nutrition scaling, paging into the second result page, the source link,
 * bookmarks across sign-in, every share target, back navigation after a deep link, and the picture
 * crop.
 */
package com.caldato.baseapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldato.baseapp.custom.CancelableEditText;
import com.caldato.baseapp.deeplink.SearchRecipeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The recipe screen (RecipesSliderActivity with RecipeView pages) on a phone, against the replacement recipe service.
 */
public class RecipeScreenTest extends AppDriver {

    /**
     * Bookmarks are kept on the server as this prefix followed by the recipe id, for example r03.
     */
    private static final String RECIPE = "http://www.caldato.com/recipe/";

    /** Searches the query through SearchActivity, then taps the result at the position. */
    protected static ActivityController<RecipesSliderActivity> openRecipe(String query, final int position) throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        Robolectric.buildActivity(SearchActivity.class, search.putExtra(SearchActivity.ARG_SEARCH, query)).setup();
        // The search hands off to RecipesActivity, whose grid fills asynchronously.
        final GridView grid = (GridView) next(RecipesActivity.class).findViewById(R.id.res_gridView);
        // Waiting for more than position children ensures the tapped child exists; for position 3
        // the grid needs at least 4.
        waitUntil("the results", new Condition() {
            @Override
            public boolean holds() {
                return grid.getChildCount() > position;
            }
        });
        // Position doubles as the item id here. The tap starts the slider intent, which slider()
        // then builds.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return slider(nextIntent());
    }

    protected static ActivityController<RecipesSliderActivity> slider(Intent intent) {
        // Fails early if the intent is aimed at any other activity, instead of building the wrong
        // screen.
        assertEquals(RecipesSliderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecipesSliderActivity.class, intent).setup();
    }

    /** Waits until the pager shows the recipe, and returns its page. */
    protected static View showing(final ViewPager pager, final String label) throws Exception {
        // A one-element array lets the anonymous Condition hand the found page back to this
        // method.
        final View[] page = new View[1];
        waitUntil("the recipe " + label, new Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // The pager keeps neighbouring pages as children, so the page in view is the
                    // one whose left edge equals the scroll offset. Zero width means not yet laid
                    // out. If several match, the last one wins.
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getWidth() > 0) {
                        page[0] = pager.getChildAt(i);
                    }
                }
                // Matching on the recipe name waits out pages that are aligned but still hold an
                // earlier recipe.
                return page[0] != null && label.equals(text(page[0], R.id.recipe_name));
            }
        });
        return page[0];
    }

    protected static ViewPager pager(RecipesSliderActivity slider) {
        return (ViewPager) slider.findViewById(R.id.ingredients_pager);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs every queued main-thread task, so posted layout, selection and click effects are in
        // place before views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recipeShowsIngredientsAndNutritionAndSlidesOn() throws Exception {
        final RecipesSliderActivity slider = openRecipe("chicken", 3).get();
        ViewPager pager = pager(slider);
        View page = showing(pager, "Grilled Chicken Caesar Salad");
        assertEquals("Weeknight Eats", text(page, R.id.source_view));
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
        // Six groups for this recipe, the header excluded.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        list.setSelectedGroup(0); // scrolls past the header
        idle();
        assertEquals("2 chicken breasts", text(list, R.id.ingredient_text));
        // Before any click the button carries the recipe's calories followed by the calorie label.
        assertEquals("568 " + slider.getString(R.string.cal_btn_txt), text(page, R.id.btn_recipeCalories));

        page.findViewById(R.id.btn_recipeCalories).performClick();
        // Switching to nutrition rebuilds the list, so the first group is selected again to bring
        // its row into view.
        list.setSelectedGroup(0);
        idle();
        assertEquals("568", text(list, R.id.nutrition_calories));
        CancelableEditText servings = (CancelableEditText) list.findViewById(R.id.nutrition_servings);
        assertEquals("2", servings.getText().toString());
        servings.setText("4");
        servings.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Calories are shown per serving: 568 at 2 servings makes 568 × 2 / 4 = 284 at 4.
        assertEquals("284", text(list, R.id.nutrition_calories));

        // Passing false jumps without animation, so the target page lines up with the scroll
        // offset that showing() checks.
        pager.setCurrentItem(4, false);
        showing(pager, "Chicken Fajitas");
        // the last recipe of the first page loads the second one
        pager.setCurrentItem(9, false);
        showing(pager, "Honey Mustard Chicken Thighs");
        waitUntil("the second page", new Condition() {
            @Override
            public boolean holds() {
                return pager(slider).getAdapter().getCount() == 16;
            }
        });
        // Index 10 exists only after the second page has loaded.
        pager.setCurrentItem(10, false);
        showing(pager, "Chicken Enchiladas");
    }

    @Test
    public void sourceLinkOpensTheRecipePage() throws Exception {
        View page = showing(pager(openRecipe("chicken", 1).get()), "Chicken Tikka Masala");
        page.findViewById(R.id.source_view).performClick();
        WebActivity web = next(WebActivity.class);
        // The source link opens the recipe's page in the in-app WebView.
        assertEquals("https://www.caldato.com/page/r02", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void bookmarksGoThroughSignInAndMakeMyRecipes() throws Exception {
        final String email = "ann@example.com";
        // Creates a server account that the later signIn call uses.
        server.addUser(email, "secret12", "ann");
        ActivityController<RecipesSliderActivity> controller = openRecipe("chicken", 2);
        RecipesSliderActivity slider = controller.get();
        ViewPager pager = pager(slider);
        View page = showing(pager, "Chicken Noodle Soup");
        assertEquals(slider.getString(R.string.save), text(page, R.id.tvBookmarked));
        // Tapping save while signed out only opens sign-in; the save waits until the slider
        // resumes.
        page.findViewById(R.id.save_remove_plate).performClick();
        assertEquals(SignInActivity.class.getName(), nextIntent().getComponent().getClassName());
        // Pausing and stopping, then restarting and resuming, mimics leaving the slider for
        // sign-in and coming back, which is when the pending save goes out.
        controller.pause().stop();
        signIn(email, "secret12");
        controller.restart().resume();
        waitUntil("the pending save", new Condition() {
            @Override
            public boolean holds() {
                return server.bookmarks(email).contains(RECIPE + "r03");
            }
        });
        page = showing(pager, "Chicken Noodle Soup");
        assertEquals(slider.getString(R.string.remove), text(page, R.id.tvBookmarked));

        // signed in: save the next recipe, remove this one
        page.findViewById(R.id.save_remove_plate).performClick();
        pager.setCurrentItem(3, false);
        showing(pager, "Grilled Chicken Caesar Salad").findViewById(R.id.save_remove_plate).performClick();
        waitUntil("the save and the removal", new Condition() {
            @Override
            public boolean holds() {
                // Set equality needs both effects: r03 removed and r04 added, with nothing else
                // stored.
                return server.bookmarks(email).equals(new HashSet<String>(Arrays.asList(RECIPE + "r04")));
            }
        });

        // The menu opens as a dialog fragment tagged menuDialog; idling lets it attach its view.
        slider.findViewById(R.id.menu_btn).performClick();
        idle();
        ArrayList<View> items = new ArrayList<View>();
        ((DialogFragment) slider.getSupportFragmentManager().findFragmentByTag("menuDialog"))
                .getView().findViewsWithText(items, slider.getString(R.string.my_recipes), View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        Intent myRecipes = nextIntent();
        // My recipes is an ordinary search whose query is a fixed string resource.
        assertEquals(slider.getString(R.string.search_my_recipes_query), myRecipes.getStringExtra(SearchActivity.ARG_SEARCH));
        Robolectric.buildActivity(SearchActivity.class, myRecipes).setup();
        final GridView grid = (GridView) next(RecipesActivity.class).findViewById(R.id.res_gridView);
        waitUntil("My recipes", new Condition() {
            @Override
            public boolean holds() {
                return grid.getChildCount() > 0;
            }
        });
        // Only the one recipe left bookmarked comes back.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Grilled Chicken Caesar Salad", text(grid.getChildAt(0), R.id.gal_label));
    }

    /** Installs an app whose activity takes the filter's intents. */
    protected static void install(String packageName, IntentFilter filter) throws Exception {
        // The activity class name is made up from the package name; only the package and filter
        // matter for resolving.
        ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        // Implicit intents started as activities resolve only to filters with the default
        // category, so without it the fake app would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    private static Intent share(View page, int button) throws Exception {
        page.findViewById(R.id.share_plate).performClick();
        // On the phone the share targets sit in a popup opened by the share button; the newest
        // popup is assumed to be that menu.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        return nextIntent();
    }

    @Test
    public void shareStartsTheChosenAppWithTheRecipe() throws Exception {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        install("com.example.mail", mail);
        install("com.google.android.apps.plus", new IntentFilter(Intent.ACTION_SEND, "*/*"));
        ActivityController<RecipesSliderActivity> controller = openRecipe("chicken", 0);
        RecipesSliderActivity slider = controller.get();
        View page = showing(pager(slider), "Lemon Garlic Roast Chicken");
        String url = "https://www.caldato.com/recipe/r01";

        Intent email = share(page, R.id.btnEmail);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Lemon Garlic Roast Chicken", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(slider.getString(R.string.share_text_email, url), email.getStringExtra(Intent.EXTRA_TEXT));
        // the picture saved in the cache reaches the mail app as a content URI it may read, not as a private file path
        Uri image = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File saved = new File(App.getInstance().getAppExternalCacheDir(), image.getLastPathSegment());
        // Reading through the content resolver must return exactly the bytes of the cached file
        // named by the URI's last segment.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), slider.getContentResolver().openInputStream(image).readAllBytes());
        // Returning from the share app, shown here by a pause and resume, brings up the thank-you
        // dialog.
        controller.pause().resume();
        idle();
        assertNotNull(slider.getSupportFragmentManager().findFragmentByTag("thankYouDialog"));

        Intent sms = share(page, R.id.btnSms);
        // An smsto URI with no number leaves the recipient to the user.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals("Lemon Garlic Roast Chicken: " + url, sms.getStringExtra("sms_body"));

        Intent more = share(page, R.id.btnMore);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        Intent plus = share(page, R.id.btnGooglePlus);
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        // The chooser wraps a SEND intent, and the targeted share is a SEND intent limited to one
        // package. Both carry the same text and the same image URI.
        for (Intent send : new Intent[]{(Intent) more.getParcelableExtra(Intent.EXTRA_INTENT), plus}) {
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(slider.getString(R.string.share_text_url, url), send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        Uri pin = share(page, R.id.btnPinit).getData();
        // Clearing the query leaves the base endpoint; the recipe link, picture and description
        // travel as query parameters.
        assertEquals("https://www.pinterest.com/pin/create/button/", pin.buildUpon().clearQuery().toString());
        assertEquals(url, pin.getQueryParameter("url"));
        assertEquals("https://www.caldato.com/img/r01.png", pin.getQueryParameter("media"));
        assertEquals(slider.getString(R.string.share_text_pinterest), pin.getQueryParameter("description"));
    }

    private static View backButton(RecipesSliderActivity slider) {
        ArrayList<View> found = new ArrayList<View>();
        // The back control is found by its content description, not by id.
        slider.getWindow().getDecorView().findViewsWithText(found, slider.getString(R.string.recipe_nav_back),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void sharedLinkOpensTheRecipeAndBackGoesHome() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchRecipeActivity.class);
        // Passing the link as an extra takes the history path in which Back starts nothing.
        Robolectric.buildActivity(SearchRecipeActivity.class, search.putExtra(SearchRecipeActivity.ARG_SEARCH, "edamam-search://r05")).setup();
        RecipesSliderActivity slider = slider(nextIntent()).get();
        showing(pager(slider), "Chicken Fajitas");
        // The search activity is left out of history, so Back returns past it.
        assertTrue(leftOutOfHistory(SearchRecipeActivity.class)); // Back from the recipe skips "Searching recipes…"
        backButton(slider).performClick();
        assertTrue(slider.isFinishing());
        // Back only finishes the slider here, because the search was launched from inside the app.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Arriving as an ACTION_VIEW of the link, as from outside the app, makes Back start
        // HomeActivity instead of just finishing.
        Robolectric.buildActivity(SearchRecipeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("edamam-search://r05"))).setup();
        slider = slider(nextIntent()).get();
        showing(pager(slider), "Chicken Fajitas");
        backButton(slider).performClick();
        assertEquals(HomeActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(slider.isFinishing());
    }

    /** Waits for the recipe picture and checks it is the middle square of the 320x240 picture, not all of it squeezed. */
    protected static void assertCroppedToSquare(final ImageView image) throws Exception {
        waitUntil("the recipe picture", new Condition() {
            @Override
            public boolean holds() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // A 240×240 bitmap from a 320×240 source is the middle square, from x = 40 to 279, whereas
        // a squeeze would keep the edges.
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(240, picture.getWidth());
        assertEquals(240, picture.getHeight());
        // the service's pictures have black left and right edges: a crop cuts them off
        assertEquals(picture.getPixel(120, 120), picture.getPixel(0, 120));
        assertEquals(picture.getPixel(120, 120), picture.getPixel(239, 120));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void recipePictureIsCroppedToASquare() throws Exception {
        View page = showing(pager(openRecipe("chicken", 1).get()), "Chicken Tikka Masala");
        assertCroppedToSquare((ImageView) page.findViewById(R.id.recipe_image));
    }
}
