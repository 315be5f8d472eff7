/*
 * A frame layout that switches between VISIBLE and GONE, playing a fade-in or fade-out animation
 * loaded from resources as it does. The no-argument show and hide act only when the visibility
 * would actually change, and they always animate. The boolean overloads set the visibility every
 * time and animate only on request. Either animation can be replaced through its setter, and the
 * replacement is used from the next show or hide on.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.caldato.baseapp.R;

public class AnimatingFrameLayout extends FrameLayout {

    /**
     * Played by hide(true). It is loaded in initAnimations and can be replaced through
     * setOutAnimation.
     */
    Animation    mOutAnimation;

    Animation    mInAnimation;

    public AnimatingFrameLayout(Context context) {
        super(context);
        initAnimations();
    }

    public AnimatingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public AnimatingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations();
    }

    private void initAnimations() {
        mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_show);
        mOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_hide);
    }

    public void show() {
        // The guard keeps a repeated show call from replaying the fade-in on a layout that is
        // already visible.
        if (!isVisible()) {
            show(true);
        }
    }
    
    public void show(boolean withAnimation) {
        if (withAnimation) {
            startAnimation(mInAnimation);
        }
        setVisibility(View.VISIBLE);
    }
    
    public void hide() {
        if(isVisible()) {
            hide(true);
        }
    }
    
    public void hide(boolean withAnimation) {
        if (withAnimation) {
            startAnimation(mOutAnimation);
        }
        setVisibility(View.GONE);
    }
    
    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both report false, and show() on an INVISIBLE
     * layout animates it in.
     */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
    
    public void setInAnimation(Animation inAnimation) {
        this.mInAnimation = inAnimation;
    }
    
    public void setOutAnimation(Animation outAnimation) {
        this.mOutAnimation = outAnimation;
    }
}
