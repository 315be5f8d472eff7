/*
 * Shows a popup of share targets for one recipe and forwards the chosen target to a
 * ShareRecipeListener. Every button handler dismisses the popup, calls the matching listener
 * method with the recipe set through setRecipeModel, and sends an analytics event. The recipe and
 * listener are read only at click time, so both may be set after construction; if they are unset,
 * the callback gets a null recipe or is skipped.
 */
package com.caldato.baseapp.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldato.baseapp.R;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;

import java.io.IOException;
import java.io.InputStream;

public class ShareTypePopup extends PopupWindow{

    /**
     * The recipe passed to every share callback; it is null until setRecipeModel is called.
     */
    private RecipeModel recipeModel;
    public void setRecipeModel(RecipeModel recipeModel) {
        this.recipeModel = recipeModel;
    }

    /**
     * One callback per share button; each receives the current recipeModel, which may be null.
     */
    public interface ShareRecipeListener{
        public void onShareRecipeViaEmail(RecipeModel recipe);
        public void onShareRecipeViaFacebook(RecipeModel recipe);
        public void onShareRecipeViaSMS(RecipeModel recipe);
        public void onShareRecipeViaGooglePlus(RecipeModel recipe);
        public void onShareRecipeViaMore(RecipeModel recipe);
        public void onShareRecipeViaPinterest(RecipeModel recipe);
    }
    private ShareRecipeListener listener;
    public void setListener(ShareRecipeListener listener) {
        this.listener = listener;
    }

    public ShareTypePopup(Context context) {
        super(context);
        init(context);
    }
    /**
     * Runs from the constructor, before any listener or recipe can be set, which is why the
     * handlers read those fields only when clicked.
     */
    public void init(Context context){
        setContentView(LayoutInflater.from(context).inflate(R.layout.share_type_dialog, null));
        // A background drawable is set before setOutsideTouchable; on older platform versions,
        // PopupWindow dismisses on outside touches only when it has a background.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), new InputStream() {
            @Override
            public int read() throws IOException {
                return 0;
            }
        }));
        setOutsideTouchable(true);
        setTouchable(true);

        TextView btnPinterest = (TextView)getContentView().findViewById(R.id.btnPinit);
        btnPinterest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback, so it closes even if the listener
                // opens another screen or throws.
                dismiss();
                if (listener != null)
                    listener.onShareRecipeViaPinterest(recipeModel);
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "pinit_clicked", 0);

            }
        });
        TextView emailBtn = (TextView)getContentView().findViewById(R.id.btnEmail);
        // The email button is shown and wired only when an email client is available; otherwise it
        // is removed from the layout and has no handler.
        if (AppUtils.isEmailClientAvailable()){
            emailBtn.setVisibility(View.VISIBLE);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null)
                        listener.onShareRecipeViaEmail(recipeModel);
                    GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "send_email_clicked", 0);

                }

            });
        }
        else{
            emailBtn.setVisibility(View.GONE);
        }

        TextView btnSms = (TextView) getContentView().findViewById(R.id.btnSms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onShareRecipeViaSMS(recipeModel);
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "send_text_clicked", 0);

            }

        });
        TextView btnFacebook = (TextView) getContentView().findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onShareRecipeViaFacebook(recipeModel);
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "recommend_clicked", 0);

            }

        });
        TextView btnGooglePlus = (TextView) getContentView().findViewById(R.id.btnGooglePlus);
        btnGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onShareRecipeViaGooglePlus(recipeModel);
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "send_google_plus_clicked", 0);

            }

        });
        TextView btnMore = (TextView) getContentView().findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onShareRecipeViaMore(recipeModel);
                GoogleAnalyticsHelper.sendEvent("AndroidApp", "share_dialog", "more_clicked", 0);

            }

        });
    }
}
