/*
 * Builds the header shown above a recipe's list: title, source text with a small icon, a square
 * photo, a pair of ingredients/nutrition toggles, and share, bookmark and log-as-eaten buttons.
 * init inflates the layout and sends every click to an optional RecipeHeaderViewListener, passing
 * the recipe last given to setRecipe. setRecipe fills the texts, resets the toggles to ingredients
 * and starts two asynchronous loads through the shared ImageLoader. The loaders' listeners then
 * update the source icon and the photo when the bitmaps arrive.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.DecimalUtil;
import com.caldato.baseapp.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class RecipeHeaderView extends RelativeLayout {

    /**
     * Upper bound, in pixels, for each side of the icon drawn beside the source text.
     */
    private static final int MAX_ICON_WIDTH_HEIGHT = 30;

    private TextView mTitleLabel;
    private ImageView mRecipeImageView;
    private CheckBox mIngredientsBtn, mNutritionBtn;
    private TextView mSourceTextView;
    /**
     * Recipe currently shown; the click handlers read it, so they pass null until setRecipe has
     * run.
     */
    private RecipeModel mRecipe;
    private Animation mLoadAnimation;
    /**
     * Optional receiver of every header event; each handler checks it for null before calling it.
     */
    private RecipeHeaderViewListener mListener;
    private DisplayImageOptions mDisplayImageOptions;

    public RecipeHeaderView(Context context) {
        super(context);
        init();
    }

    public RecipeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecipeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors, so the view is wired the same way whether it is created in
     * code or inflated from XML.
     */
    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.recipe_header, null));

        mIngredientsBtn = (CheckBox) findViewById(R.id.btn_recipeIngredients);
        // A CheckBox flips its own state before this listener runs, so forcing true keeps the tab
        // selected when it is tapped again. The two toggles act as a radio pair, and the shadow
        // marks the chosen one.
        mIngredientsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIngredientsBtn.setChecked(true);
                mIngredientsBtn.setShadowLayer(1f, 0, -1f, getResources().getColor(R.color.grey_dark));
                mNutritionBtn.setChecked(false);
                mNutritionBtn.setShadowLayer(0f, 0, 0, 0);
                if (null != mListener) {
                    mListener.onShowIngredients();
                }
            }
        });

        mNutritionBtn = (CheckBox) findViewById(R.id.btn_recipeCalories);
        // Mirror of the ingredients handler: it selects nutrition and clears the other toggle's
        // check and shadow.
        mNutritionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mIngredientsBtn.setChecked(false);
                mIngredientsBtn.setShadowLayer(0f, 0, 0, 0);
                mNutritionBtn.setChecked(true);
                mNutritionBtn.setShadowLayer(1f, 0, -1f, getResources().getColor(R.color.grey_dark));
                if (null != mListener) {
                    mListener.onShowCalories();
                }
            }
        });

        mSourceTextView = (TextView) findViewById(R.id.source_view);
        mSourceTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener)
                    mListener.onGoToRecipeHtml(mRecipe);
            }
        });

        View shareBtn = findViewById(R.id.share_plate);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener)
                    mListener.onShareRecipe(mRecipe, view);
            }
        });

        View saveRemoveBtn = findViewById(R.id.save_remove_plate);
        saveRemoveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener)
                    mListener.onAddRemoveBookmark(mRecipe);
            }
        });

        // Log recipe as eaten button
        if (SHealthUtils.isSHealthEnabledAndAvailable()) {
            findViewById(R.id.log_as_eaten).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener)
                        mListener.onLogRecipeAsEaten(mRecipe);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the log-as-eaten button takes no space when the
            // health service is not enabled or not available.
            findViewById(R.id.log_as_eaten).setVisibility(View.GONE);
        }

        mTitleLabel = (TextView) findViewById(R.id.recipe_name);

        mRecipeImageView = (ImageView) findViewById(R.id.recipe_image);

        // Makes the photo a square half the screen width, for example 540x540 on a screen 1080
        // pixels wide; it is set here, before the first layout pass.
        mRecipeImageView.getLayoutParams().width = mRecipeImageView.getLayoutParams().height =
                DisplayUtil.getScreenSize(getContext()).x / 2;

        mRecipeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onGoToRecipeHtml(mRecipe);
                }
            }
        });

        mLoadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_show);

        // Images are cached in memory and on disk, and the pre-processor runs on each decoded
        // bitmap before it is displayed.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Crops the centre square: for a 400x300 bitmap both sides become 300, the
                        // x offset is (400-300)/2 = 50, and the y offset is 0.
                        int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        int height = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
                    }
                })
                .build();
    }

    public void setListener(RecipeHeaderViewListener listener) {
        mListener = listener;
    }

    /**
     * Shows the remove label and icon only when the recipe is bookmarked and a user is logged in;
     * in every other case it shows save.
     */
    private void updateBookmarkState(RecipeModel recipeModel) {

        if (recipeModel.isBookmarked() && AppContext.getInstance().isUserLoggedIn()) {
            TextView tvBookmarked = (TextView) findViewById(R.id.tvBookmarked);
            tvBookmarked.setText(getResources().getString(R.string.remove));
            tvBookmarked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_remove, 0, 0, 0);

        } else {
            TextView tvBookmarked = (TextView) findViewById(R.id.tvBookmarked);
            tvBookmarked.setText(getResources().getString(R.string.save));
            tvBookmarked.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add, 0, 0, 0);
        }

    }


    /**
     * Can be called again for another recipe: the texts, toggles and both images are replaced, and
     * the ingredients toggle is reselected to match RecipeView, which shows its ingredients
     * adapter after setRecipe.
     */
    public void setRecipe(RecipeModel recipe) {
        mRecipe = recipe;

        mTitleLabel.setText(mRecipe.getLabel());
        mSourceTextView.setText(mRecipe.getSource());

        updateBookmarkState(recipe);

        // Set ingredients and nutrition count
        int count = mRecipe.getIngredientLines().size();
        mIngredientsBtn.setText(String.valueOf(count) + " " + getContext().getString(R.string.ing_btn_txt));
        // Calories per serving pass through DecimalUtil before they are joined with the button
        // label.
        String calories = DecimalUtil.getSignificantValue(mRecipe.getCaloriesPerServing());
        mNutritionBtn.setText(calories + " " + getContext().getString(R.string.cal_btn_txt));
        // a new recipe shows its ingredients
        mIngredientsBtn.setChecked(true);
        mNutritionBtn.setChecked(false);
        mNutritionBtn.setShadowLayer(0f, 0, 0, 0);

        // Load small icon
        mSourceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The old icon is cleared first so the previous recipe's icon is not shown while this one
        // loads. This load is not tied to a view, so its result reaches the text only through
        // iconLoadingListener.
        ImageLoader.getInstance().loadImage(mRecipe.getSourceImage(), iconLoadingListener);

        // Load big image
        ImageLoader.getInstance().cancelDisplayTask(mRecipeImageView);
        // Any load still pending for the image view is cancelled just before this call, so a
        // slower earlier request cannot replace this recipe's photo.
        ImageLoader.getInstance().displayImage(mRecipe.getImage(), mRecipeImageView, mDisplayImageOptions, imageLoadingListener);
    }

    private final SimpleImageLoadingListener iconLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A result for an earlier recipe may arrive late, so comparing it with the current
            // recipe's source URI drops it; null bitmaps are ignored too.
            if (null != loadedImage && imageUri.equals(mRecipe.getSourceImage())) {
                // Each side is capped on its own: 64x48 becomes 30x30, and 20x50 becomes 20x30.
                int width = Math.min(loadedImage.getWidth(), MAX_ICON_WIDTH_HEIGHT);
                int height = Math.min(loadedImage.getHeight(), MAX_ICON_WIDTH_HEIGHT);
                loadedImage = Bitmap.createScaledBitmap(loadedImage, width, height, false);
                Drawable icon = new BitmapDrawable(getResources(), loadedImage);
                mSourceTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }
    };

    private final SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Switches to CENTER_CROP once the bitmap is shown, then fades it in with fade_show.
            mRecipeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mRecipeImageView.startAnimation(mLoadAnimation);
        }
    };
}
