/*
 * A recipe tile that shows a recipe's label, source, bookmark marker and image, with the image
 * fetched lazily through Universal Image Loader. setRecipeModel fills in the text and resets the
 * image to a centred placeholder, and loadIcon starts the download later. The item registers
 * itself as the loading listener, so the callbacks record progress in mImageLoadingState. That
 * state lets loadIcon skip work while a load is running or finished, and retry after a failure, a
 * cancellation or a model change. Subclasses swap the inflated layout through getView and extend
 * init.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GalleryRecipeItem extends RelativeLayout implements ImageLoadingListener {

    private ImageView                mImageView;
    private TextView                 mRecipeLabel;
    private TextView                 mRecipeSource;
    private DisplayImageOptions      mDisplayImageOptions;

    private Animation                mLoadAnimation;
    private RecipeModel              mRecipeModel;

    /**
     * Starts at NONE and goes back to NONE on each model change, so a reused tile loads the image
     * for its new recipe.
     */
    private ImageLoadingState        mImageLoadingState = ImageLoadingState.NONE;

    public GalleryRecipeItem(Context context) {
        super(context);
        init();
    }

    public GalleryRecipeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryRecipeItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the superclass constructor, so an override in a subclass executes before that
     * subclass's field initialisers. Fields assigned in an override must not also have
     * initialisers. An override must call super first so the shared views exist.
     */
    protected void init() {
        addView(getView());
        
        mImageView = (ImageView) findViewById(R.id.gal_image);
        mRecipeLabel = (TextView) findViewById(R.id.gal_label);
        mRecipeSource = (TextView) findViewById(R.id.gal_source);

        mLoadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_show);
        // Images are cached both on disk and in memory, so showing a tile again can skip a network
        // fetch.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build();
    }
    
    protected View getView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, this, false);
    }

    public RecipeModel getRecipeModel() {
        return mRecipeModel;
    }

    public void setRecipeModel(RecipeModel recipeModel) {
        // Setting the same instance again does nothing, which keeps an image that is loading or
        // already loaded. A null model is ignored and the previous one stays.
        if (recipeModel != null && mRecipeModel != recipeModel) {
            mRecipeModel = recipeModel;

            mRecipeLabel.setText(mRecipeModel.getLabel());
            mRecipeSource.setText(mRecipeModel.getSource());
            
            // The bookmark marker appears only for a logged-in user, and when it does the label
            // may use three lines instead of two.
            if (recipeModel.isBookmarked() && AppContext.getInstance().isUserLoggedIn()) {
                findViewById(R.id.ivBookmarked).setVisibility(View.VISIBLE);
                mRecipeLabel.setMaxLines(3);
            } else {
                findViewById(R.id.ivBookmarked).setVisibility(View.GONE);
                mRecipeLabel.setMaxLines(2);
            }
            
            // Cancels any download still aimed at this ImageView, so a late result for the
            // previous recipe cannot overwrite the new one.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            setDefaultImage();
        }
    }

    /**
     * A model must have been set first, because mRecipeModel is dereferenced directly. Only NONE,
     * FAILED and CANCELED start a load, so a failed image is retried on the next call.
     */
    public void loadIcon() {
        switch (mImageLoadingState) {
            case LOADED:
            case LOADING:
                break;
            default:
                ImageLoader.getInstance().displayImage(mRecipeModel.getImage(), mImageView, mDisplayImageOptions, this);
                break;
        }
    }

    private void setDefaultImage() {
        mImageLoadingState = ImageLoadingState.NONE;
        mImageView.setScaleType(ImageView.ScaleType.CENTER);
        mImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_pic));
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        mImageLoadingState = ImageLoadingState.LOADING;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mImageLoadingState = ImageLoadingState.LOADED;

        // The loader puts the bitmap in place. This switches from the placeholder's CENTER scaling
        // to CENTER_CROP and fades the image in.
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.startAnimation(mLoadAnimation);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        mImageLoadingState = ImageLoadingState.FAILED;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mImageLoadingState = ImageLoadingState.CANCELED;
    }

    private enum ImageLoadingState {
        NONE, LOADING, FAILED, CANCELED, LOADED
    }
}
