/*
 * A tablet recipe detail panel inflates its layout, wires every button in it, and fills in the
 * content for whichever recipe setRecipe was last given. Click handlers read the shared mRecipe
 * field when they fire, so they always act on the recipe currently shown. User actions are passed
 * on to three optional listeners: content and bookmark actions, previous/next navigation, and
 * sharing. Each call is null-checked, so a listener that is not set simply ignores the event. The
 * ingredient and nutrition tabs swap the adapter behind one expandable list. Two image-loader
 * callbacks finish the source icon and the recipe image once those downloads complete.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.adapters.IngredientsAdapter;
import com.caldato.baseapp.adapters.NutrientsAdapter;
import com.caldato.baseapp.shealth.SHealthUtils;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.DecimalUtil;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class RecipeViewTablet extends RelativeLayout {

    /**
     * Its checked-change listener is what switches the shared list between the ingredients and
     * nutrients adapters.
     */
    private RadioGroup mAdapterTabRadioGroup;

    private RadioButton mIngredientsRadioBtn;
    private RadioButton mNutritionRadioBtn;

    private TextView mTitleLabel;

    private TextView mSourceTextView;
    private ImageView mRecipeImageView;

    /**
     * This is the recipe currently shown. Handlers read it at event time rather than capturing it,
     * so they always follow the latest setRecipe call.
     */
    private RecipeModel mRecipe;

    private ExpandableListView mExpandableListView;

    /**
     * Both adapters are rebuilt on every setRecipe call. The tab listener only swaps which of the
     * two the list shows.
     */
    private NutrientsAdapter mNutrientsAdapter;
    private IngredientsAdapter mIngredientsAdapter;

    private Button mNextRecipeBtn;
    private Button mPrevRecipeBtn;

    private RecipeViewListener mRecipeViewListener;
    private RecipeViewNavigationListener mRecipeViewNavigationListener;
    private ShareTypePopup.ShareRecipeListener mShareRecipeListener;

    /**
     * These options are built once in init and reused for every recipe image, so every image is
     * cached on disk and in memory and cropped to a centered square.
     */
    private DisplayImageOptions mDisplayImageOptions;

    private Animation mLoadAnimation;

    public RecipeViewTablet(Context context) {
        super(context);
        init(context);
    }

    public RecipeViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecipeViewTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // The inflated tree is not attached by the inflater. It is added as the single child of
        // this layout, so the findViewById calls below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.recipeview_tablet, this, false);
        addView(view);

        mExpandableListView = (ExpandableListView) findViewById(R.id.list);

        mIngredientsRadioBtn = (RadioButton) findViewById(R.id.btn_recipeIngredients);
        mNutritionRadioBtn = (RadioButton) findViewById(R.id.btn_recipeCalories);

        mAdapterTabRadioGroup = (RadioGroup) findViewById(R.id.adapter_tabs);
        mAdapterTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked tab gets a one-pixel dark grey shadow offset upward. The other tab's
                // shadow is cleared with radius 0.
                if (checkedId == R.id.btn_recipeIngredients) {
                    mIngredientsRadioBtn.setShadowLayer(1, 0, -1, getResources().getColor(R.color.grey_dark));
                    mNutritionRadioBtn.setShadowLayer(0, 0, 0, 0);
                    mExpandableListView.setAdapter(mIngredientsAdapter);
                } else if (checkedId == R.id.btn_recipeCalories) {
                    mIngredientsRadioBtn.setShadowLayer(0, 0, 0, 0);
                    mNutritionRadioBtn.setShadowLayer(1, 0, -1, getResources().getColor(R.color.grey_dark));
                    mExpandableListView.setAdapter(mNutrientsAdapter);
                }
            }
        });

        mSourceTextView = (TextView) findViewById(R.id.source_view);
        mSourceTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoToRecipeHtml(mRecipe);
            }
        });

        View saveRemoveBtn = findViewById(R.id.save_remove_plate);
        saveRemoveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddRemoveBookmark(mRecipe);
            }
        });

        // The log-as-eaten control is wired only when this check passes. Otherwise it is set to
        // GONE, so it takes no layout space.
        if (SHealthUtils.isSHealthEnabledAndAvailable()) {
            findViewById(R.id.log_as_eaten).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLogRecipeAsEaten(mRecipe);
                }
            });
        } else {
            findViewById(R.id.log_as_eaten).setVisibility(View.GONE);
        }

        mTitleLabel = (TextView) findViewById(R.id.recipe_name);

        mRecipeImageView = (ImageView) findViewById(R.id.recipe_image);
        mRecipeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoToRecipeHtml(mRecipe);
            }
        });

        // Each share button passes mRecipe to the share listener when one is set. It then sends an
        // analytics event whether or not a listener handled it.
        TextView btnPinterest = (TextView) findViewById(R.id.btnPinit);
        btnPinterest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareRecipeListener != null) {
                    mShareRecipeListener.onShareRecipeViaPinterest(mRecipe);
                }
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "pinit_clicked", 0L);
            }
        });

        TextView emailBtn = (TextView) findViewById(R.id.btnEmail);
        // The email option appears only when an email client is available.
        if (AppUtils.isEmailClientAvailable()) {
            emailBtn.setVisibility(View.VISIBLE);
            emailBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareRecipeListener != null) {
                        mShareRecipeListener.onShareRecipeViaEmail(mRecipe);
                    }
                    GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "send_email_clicked", 0L);
                }
            });
        } else {
            emailBtn.setVisibility(View.GONE);
        }

        TextView btnSms = (TextView) findViewById(R.id.btnSms);
        btnSms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareRecipeListener != null) {
                    mShareRecipeListener.onShareRecipeViaSMS(mRecipe);
                }
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "send_text_clicked", 0L);
            }
        });

        TextView btnFacebook = (TextView) findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareRecipeListener != null) {
                    mShareRecipeListener.onShareRecipeViaFacebook(mRecipe);
                }
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "recommend_clicked", 0L);
            }
        });

        TextView btnGooglePlus = (TextView) findViewById(R.id.btnGooglePlus);
        btnGooglePlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareRecipeListener != null) {
                    mShareRecipeListener.onShareRecipeViaGooglePlus(mRecipe);
                }
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "send_google_plus_clicked", 0L);
            }
        });

        TextView btnMore = (TextView) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareRecipeListener != null) {
                    mShareRecipeListener.onShareRecipeViaMore(mRecipe);
                }
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "more_clicked", 0L);
            }
        });

        // Previous and next send no recipe, only the direction. Whether each button is enabled is
        // controlled separately through setRecipeNavigation.
        mPrevRecipeBtn = (Button) findViewById(R.id.btn_prev);
        mPrevRecipeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecipeViewNavigationListener != null) {
                    mRecipeViewNavigationListener.onPrevRecipe();
                }
            }
        });

        mNextRecipeBtn = (Button) findViewById(R.id.btn_next);
        mNextRecipeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecipeViewNavigationListener != null) {
                    mRecipeViewNavigationListener.onNextRecipe();
                }
            }
        });

        // One fade animation instance is loaded once and restarted on the image view after each
        // image load completes.
        mLoadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_show);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // The crop takes the largest centered square. For example, a 400x300
                        // bitmap gives min 300 and an x offset of (400-300)/2 = 50 with a y offset
                        // of 0, which yields the middle 300x300 region.
                        int min = Math.min(bmp.getWidth(), bmp.getHeight());
                        return Bitmap.createBitmap(bmp, (bmp.getWidth() - min) / 2, (bmp.getHeight() - min) / 2, min, min);
                    }
                })
                .build();
    }
    public void setRecipeViewListener(RecipeViewListener listener) {
        this.mRecipeViewListener = listener;
    }

    public void setRecipeViewNavigationListener(RecipeViewNavigationListener listener) {
        this.mRecipeViewNavigationListener = listener;
    }

    public void setShareRecipeListener(ShareTypePopup.ShareRecipeListener listener) {
        mShareRecipeListener = listener;
    }

    /**
     * The remove label and icon appear only when the recipe is bookmarked and a user is logged in.
     * A bookmarked recipe seen while logged out still shows the save label.
     */
    private void updateBookmarkState(RecipeModel recipe) {
        if (recipe.isBookmarked() && AppContext.getInstance().isUserLoggedIn()) {
            final TextView textView = (TextView) findViewById(R.id.tvBookmarked);
            textView.setText(getResources().getString(R.string.remove_tablet));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_remove, 0, 0, 0);
        } else {
            final TextView textView = (TextView) findViewById(R.id.tvBookmarked);
            textView.setText(getResources().getString(R.string.save_tablet));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add, 0, 0, 0);
        }
    }

    /**
     * Filling the view in this order keeps the tabs, labels, images and list consistent for the
     * new recipe. The recipe must be non-null, because its getters are called directly.
     */
    public void setRecipe(RecipeModel recipe) {
        mRecipe = recipe;

        mIngredientsAdapter = new IngredientsAdapter(getContext(), mRecipe);
        mNutrientsAdapter = new NutrientsAdapter(getContext(), mRecipe);

        mTitleLabel.setText(mRecipe.getLabel());
        mSourceTextView.setText(mRecipe.getSource());
        updateBookmarkState(recipe);

        // The tab label is the ingredient line count followed by a localized word. For example, 7
        // lines gives "7 " plus the ing_btn_txt string.
        int count = mRecipe.getIngredientLines().size();
        mIngredientsRadioBtn.setText(String.valueOf(count) + " " + getContext().getString(R.string.ing_btn_txt));

        // The calories-per-serving value is formatted by DecimalUtil before the localized calories
        // word is appended to the nutrition tab label.
        String calories =  DecimalUtil.getSignificantValue(mRecipe.getCaloriesPerServing());
        mNutritionRadioBtn.setText(calories + " " + getContext().getString(R.string.cal_btn_txt));

        // download "Source" icon
        mSourceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // No target view is given here. The downloaded bitmap reaches mSourceTextView only through
        // iconLoadingListener, which checks it is still the current recipe's icon.
        ImageLoader.getInstance().loadImage(mRecipe.getSourceImage(), iconLoadingListener);

        // download recipe image
        ImageLoader.getInstance().cancelDisplayTask(mRecipeImageView);

        ImageLoader.getInstance()
                .displayImage(mRecipe.getImage(), mRecipeImageView, mDisplayImageOptions,
                        imageLoadingListener);

        // Checking a radio button that is already checked fires no change event. The explicit
        // setAdapter call makes sure the list shows the new ingredients adapter in that case as
        // well.
        mIngredientsRadioBtn.setChecked(true);
        mExpandableListView.setAdapter(mIngredientsAdapter);
    }

    /**
     * The caller decides whether neighbouring recipes exist. This only enables or disables the two
     * navigation buttons.
     */
    public void setRecipeNavigation(final boolean hasPrevious, final boolean hasNext) {
        mPrevRecipeBtn.setEnabled(hasPrevious);
        mNextRecipeBtn.setEnabled(hasNext);
    }

    // out event handlers

    public void onGoToRecipeHtml(RecipeModel recipe) {
        // These public handlers are also reached from the click listeners in init. Each one
        // forwards the given recipe, or does nothing when no listener is set.
        if (mRecipeViewListener != null) {
            mRecipeViewListener.onGoToRecipeHtml(recipe);
        }
    }

    public void onAddRemoveBookmark(RecipeModel recipe) {
        if (mRecipeViewListener != null) {
            mRecipeViewListener.onAddRemoveBookmark(recipe);
        }
    }

    public void onLogRecipeAsEaten(RecipeModel recipe) {
        if (mRecipeViewListener != null) {
            mRecipeViewListener.onLogRecipeAsEaten(recipe);
        }
    }

    // Source "icon" download listener
    private static final int MAX_ICON_WIDTH_HEIGHT = 30;

    private final SimpleImageLoadingListener iconLoadingListener =
            new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The URI check drops icons that finish downloading after setRecipe has
                    // already moved on to a recipe with a different source image.
                    if (loadedImage != null && imageUri.equals(mRecipe.getSourceImage())) {
                        // Each dimension is capped on its own, so the aspect ratio is not kept.
                        // For example, 64x48 becomes 30x30, while 20x40 becomes 20x30. Scaling is
                        // done without filtering.
                        int width = Math.min(loadedImage.getWidth(), MAX_ICON_WIDTH_HEIGHT);
                        int height = Math.min(loadedImage.getHeight(), MAX_ICON_WIDTH_HEIGHT);

                        Drawable drawable = new BitmapDrawable(getResources(),
                                Bitmap.createScaledBitmap(loadedImage, width, height, false));
                        mSourceTextView.setCompoundDrawablesWithIntrinsicBounds(
                                drawable, null, null, null);
                    }
                }
            };

    // recipe image download listener
    private final SimpleImageLoadingListener imageLoadingListener =
            new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The center-crop scale type is set only once a bitmap has loaded, and the
                    // fade-in animation is then restarted on the image.
                    mRecipeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mRecipeImageView.startAnimation(mLoadAnimation);
                }
            };
}
