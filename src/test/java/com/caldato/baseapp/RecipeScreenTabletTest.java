/*
 * Drives the recipe screen under the sw600dp qualifier and checks the tablet page layout, reusing
 * the phone test's static helpers for searching, waiting on the pager and reading text. The first
 * test opens the second chicken result and reads its source, first ingredient and calories. It
 * then presses each share button placed directly on the page, and steps with previous and next.
 * Finally it taps and scrolls the try-also strip until a second page of results loads. The second
 * test checks the square crop of the recipe picture with real pixel rendering.
 */
package com.caldato.baseapp;

import static com.caldato.baseapp.RecipeScreenTest.assertCroppedToSquare;
import static com.caldato.baseapp.RecipeScreenTest.install;
import static com.caldato.baseapp.RecipeScreenTest.openRecipe;
import static com.caldato.baseapp.RecipeScreenTest.pager;
import static com.caldato.baseapp.RecipeScreenTest.showing;
import static com.caldato.baseapp.RecipeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The recipe screen on a tablet: RecipeViewTablet pages (tabs, share buttons, previous/next) and the try-also strip.
 */
@Config(qualifiers = "sw600dp")
public class RecipeScreenTabletTest extends AppDriver {

    @Test
    public void tabletPageAndTryAlsoStrip() throws Exception {
        // Registered so that an app can take the share button's SEND intent; without it the button
        // has no target to start.
        install("com.google.android.apps.plus", new IntentFilter(Intent.ACTION_SEND, "*/*"));
        final RecipesSliderActivity slider = openRecipe("chicken", 1).get();
        ViewPager pager = pager(slider);
        View page = showing(pager, "Chicken Tikka Masala");
        assertEquals("The Spice Road", text(page, R.id.source_view));
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
        assertEquals("1 1/2 pounds boneless chicken thighs, cubed", text(list, R.id.ingredient_text));
        // The calories button switches the list to nutrition rows, and idling lets that swap
        // finish before the row is read.
        page.findViewById(R.id.btn_recipeCalories).performClick();
        RecipeScreenTest.idle();
        assertEquals("468", text(list, R.id.nutrition_calories));

        // Paired by index with buttons: a click on buttons[i] must start an intent whose action is
        // actions[i]. On the tablet these buttons sit on the page itself, not in the phone's share
        // popup.
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_SEND, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW};
        int[] buttons = {R.id.btnSms, R.id.btnGooglePlus, R.id.btnMore, R.id.btnPinit};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], nextIntent().getAction());
        }

        // Result 1 has a recipe before it, so previous is enabled here.
        assertTrue(page.findViewById(R.id.btn_prev).isEnabled());
        page.findViewById(R.id.btn_next).performClick();
        page = showing(pager, "Chicken Noodle Soup");
        page.findViewById(R.id.btn_prev).performClick();
        page = showing(pager, "Chicken Tikka Masala");

        // the try-also strip: a tap shows that recipe, its end loads the next page
        final TwoWayView strip = (TwoWayView) slider.findViewById(R.id.tryAlsoView);
        // Item 0 of the strip is tapped, with position and id both 0.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        page = showing(pager, "Lemon Garlic Roast Chicken");
        // The strip's first recipe has nothing before it, so previous is disabled.
        assertFalse(page.findViewById(R.id.btn_prev).isEnabled());
        // Selecting item 10 scrolls the strip toward its end, which is what triggers the next
        // results page.
        strip.setSelection(10);
        waitUntil("the second page", new Condition() {
            @Override
            public boolean holds() {
                // Both adapters share the same result list, so both must grow to 16 items before
                // the load counts as done.
                return pager(slider).getAdapter().getCount() == 16 && strip.getAdapter().getCount() == 16;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void tabletRecipePictureIsCroppedToASquare() throws Exception {
        View page = showing(pager(openRecipe("chicken", 1).get()), "Chicken Tikka Masala");
        assertCroppedToSquare((ImageView) page.findViewById(R.id.recipe_image));
    }
}
