/*
 * Shows a drop-down menu as a dialog anchored to the top-right corner. Its expandable list mixes
 * items every user sees with items shown only while a user is logged in. onCreate seeds the list
 * with the cached common items; each onStart registers with AppContext, then updateMenu adds or
 * removes the cached logged-in items, sorts them and refreshes the adapter, and updateUserInfo
 * fills the profile header. AppContext callbacks repeat those two updates while the dialog is
 * started. Expanded group ids are captured in onStop and onSaveInstanceState and reapplied after
 * each menu update, so open sub-menus survive a stop or a recreation.
 */
package com.caldato.baseapp.dialogs;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.BaseFragmentActivity;
import com.caldato.baseapp.HomeActivity;
import com.caldato.baseapp.R;
import com.caldato.baseapp.SearchActivity;
import com.caldato.baseapp.SettingsActivity;
import com.caldato.baseapp.SignInActivity;
import com.caldato.baseapp.SignUpActivity;
import com.caldato.baseapp.adapters.MenuAdapter;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.utils.AppUtils;
import com.caldato.baseapp.utils.GoogleAnalyticsHelper;
import com.caldato.baseapp.utils.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuDialog extends DialogFragment implements AppContext.ProfileListener, View.OnClickListener {
    /**
     * Working list handed to the adapter; updateMenu changes it in place and re-sorts it, so the
     * adapter only shows the changes after notifyDataSetChanged.
     */
    private List<MenuItem> mMenuItems;
    /**
     * Built once by getCommonMenuItems and reused, so the same MenuItem instances are returned on
     * every call.
     */
    private List<MenuItem> mCommonMenuItems;
    /**
     * Cached like the common list; because the same instances come back each time, contains and
     * removeAll in updateMenu find them by equals on identical objects.
     */
    private List<MenuItem> mLoggedInMenuItems;
    private MenuAdapter mMenuAdapter;
    private TextView mUserInfoTextView;
    private ExpandableListView mMenuExpandableListView;
    /**
     * Adapter group ids of the groups that were expanded; null until a snapshot is taken or
     * restored from the saved bundle.
     */
    private long[] expandedIds;
    private static final String EXTRA_EXPANDED_IDS = "ExpandedIds";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenuItems = new ArrayList<MenuItem>();
        mMenuItems.addAll(getCommonMenuItems());
        mMenuAdapter = new MenuAdapter(getActivity());
        mMenuAdapter.setMenuItems(mMenuItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does only after onCreateView returns, so this setup has to stay here.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Pins the menu to the top-right corner and leaves the content behind it undimmed.
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.menu_animation);
        }
        getDialog().setCanceledOnTouchOutside(true);

        View v = inflater.inflate(R.layout.menu_dialog, container, false);
        mUserInfoTextView = (TextView)v.findViewById(R.id.tvUserInfo);
        mMenuExpandableListView = (ExpandableListView)v.findViewById(R.id.menu_list);
        mMenuExpandableListView.setAdapter(mMenuAdapter);

        // All four header buttons go through onClick below, which switches on the view id.
        v.findViewById(R.id.btn_close_menu).setOnClickListener(this);
        v.findViewById(R.id.btnGoToHomeActivity).setOnClickListener(this);
        v.findViewById(R.id.btnSignIn).setOnClickListener(this);
        v.findViewById(R.id.btnSignUp).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_close_menu) {
            dismiss();
        } else if(id == R.id.btnGoToHomeActivity) {
            onGoToHomeClicked();
        } else if(id == R.id.btnSignIn) {
            onSignInClicked();
        } else if(id == R.id.btnSignUp) {
            onSignUpClicked();
        } else {
            // Any other id only logs a warning; the dialog stays open.
            Log.w("MenuDialog:onClick", "Unknow view id: " + id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits profile callbacks to the time the
        // dialog is started, so the getView() calls in updateMenu run only while the view exists.
        AppContext.getInstance().registerProfileListener(this);
        updateMenu();
        updateUserInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppContext.getInstance().unregisterProfileListener(this);
        // The snapshot is taken here so the next onStart can reapply it through updateMenu.
        expandedIds = getExpandedIds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-read from the list view so the saved array matches the groups that are open now, not
        // an older snapshot.
        expandedIds = getExpandedIds();
        if(expandedIds != null) {
            outState.putLongArray(EXTRA_EXPANDED_IDS, expandedIds);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and before onStart, so the restored ids are in place when the
        // first updateMenu reapplies them.
        if(savedInstanceState != null && savedInstanceState.containsKey(EXTRA_EXPANDED_IDS)) {
            expandedIds = savedInstanceState.getLongArray(EXTRA_EXPANDED_IDS);
        }
    }

    @Override
    public void onUserLoginStatusChanged() {
        updateMenu();
    }

    @Override
    public void onUserProfileInfoChanged() {
        updateUserInfo();
    }

    private void updateMenu() {
        // Sign-in, sign-up and the divider show only when logged out, and the user info line shows
        // only when logged in, so the two never appear together.
        boolean isUserLoggedIn = AppContext.getInstance().isUserLoggedIn();
        getView().findViewById(R.id.btnSignIn).setVisibility(isUserLoggedIn ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.btnSignUp).setVisibility(isUserLoggedIn ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.vDivider).setVisibility(isUserLoggedIn ? View.GONE : View.VISIBLE);
        mUserInfoTextView.setVisibility(isUserLoggedIn ? View.VISIBLE : View.GONE);

        if(isUserLoggedIn) {
            // Adding only the missing items makes repeated calls harmless; for example, two login
            // notifications in a row still leave one copy of each logged-in item.
            for(MenuItem mi : getLoggedInMenuItems()) {
                if(!mMenuItems.contains(mi)) {
                    mMenuItems.add(mi);
                }
            }
        } else {
            // Removes every cached logged-in item; the common items stay.
            mMenuItems.removeAll(getLoggedInMenuItems());
        }
        // Uses MenuItem's natural ordering, so items appended at the end move into place before
        // the adapter is refreshed.
        Collections.sort(mMenuItems);
        mMenuAdapter.notifyDataSetChanged();
        // Expansion is reapplied after the refresh because group indexes can shift when items are
        // added or removed; matching is by group id, not by index.
        if(expandedIds != null) {
            restoreExpandedState(expandedIds);
        }
    }

    private void updateUserInfo() {
        // The default profile icon is set first and stays until the async image load replaces it;
        // the else branch clears it when no profile is loaded.
        mUserInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_profile, 0, 0, 0);
        if(AppContext.getInstance().isProfileInfoLoaded()) {
            String userName = AppContext.getInstance().getProfile().getUserName();
            String fullName = AppContext.getInstance().getProfile().getFullName();
            // Prefers the full name; TextUtils.isEmpty treats null and empty alike, so either case
            // falls back to the user name.
            mUserInfoTextView.setText(!TextUtils.isEmpty(fullName) ? fullName : userName);
            String imageUrl = AppContext.getInstance().getProfile().getImageUrl(Profile.ProfileImageSize.SMALL);
            // The load is asynchronous, so this callback may arrive after the fragment has left
            // its activity.
            ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // isAdded guards getResources(), which needs an attached fragment; a null
                    // bitmap keeps the default icon.
                    if(loadedImage != null && isAdded()) {
                        // Scaling to the bitmap's own width and height keeps its size; the result
                        // is wrapped as the text view's left drawable.
                        Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), false));
                        mUserInfoTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                }
            });
        } else {
            mUserInfoTextView.setText(null);
            mUserInfoTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private List<MenuItem> getCommonMenuItems() {
        // Cache hit: the same list and items are returned on every later call.
        if(mCommonMenuItems != null) {
            return mCommonMenuItems;
        }
        // Needs an attached activity; onCreate is its only caller here.
        Resources res = getActivity().getResources();

        mCommonMenuItems = new ArrayList<MenuItem>();

        // About
        MenuItem mi = new MenuItem();
        // Top-level positions across both lists are 1 to 5 with none repeated: About is 3 and
        // Feedback 4 here, and the logged-in items are 1, 2 and 5.
        mi.setPosition(3);
        mi.setTitle(res.getString(R.string.about_btn));
        mi.setImageDrawable(R.drawable.icon_about);

            // Children of the About group; their positions 1 to 4 are numbered separately from the
            // top-level items.
            List<MenuItem> aboutSubItems = new ArrayList<MenuItem>();

            // Company
            MenuItem subItem = new MenuItem();
            subItem.setPosition(1);
            subItem.setTitle(res.getString(R.string.company_btn));
            subItem.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
                @Override
                public void performAction() {
                    // Opens the page in the host activity's info dialog, then sends the matching
                    // event through GoogleAnalyticsHelper.
                    showInfo("caldato.com/about/m-company.jsp");
                    GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "companyBtn_clicked", 0L);
                }
            });
            aboutSubItems.add(subItem);

            // Media
            subItem = new MenuItem();
            subItem.setPosition(2);
            subItem.setTitle(res.getString(R.string.media_btn));
            subItem.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
                @Override
                public void performAction() {
                    showInfo("caldato.com/about/m-media.jsp");
                    GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "mediaBtn_clicked", 0L);
                }
            });
            aboutSubItems.add(subItem);

            // Terms
            subItem = new MenuItem();
            subItem.setPosition(3);
            subItem.setTitle(res.getString(R.string.terms_btn));
            subItem.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
                @Override
                public void performAction() {
                    showInfo("caldato.com/info/terms");
                    GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "termsBtn_clicked", 0L);
                }
            });
            aboutSubItems.add(subItem);

            // Legal
            subItem = new MenuItem();
            subItem.setPosition(4);
            subItem.setTitle(res.getString(R.string.legal_btn));
            subItem.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
                @Override
                public void performAction() {
                    showInfo("caldato.com/info/privacy");
                    GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "privacyBtn_clicked", 0L);
                }
            });
            aboutSubItems.add(subItem);

        mi.setSubItems(aboutSubItems);
        mCommonMenuItems.add(mi);

        // Feedback
        mi = new MenuItem();
        mi.setPosition(4);
        mi.setTitle(res.getString(R.string.feedback_btn));
        mi.setImageDrawable(R.drawable.icon_feedback);
        mi.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
            @Override
            public void performAction() {
                sendFeedback();
            }
        });
        mCommonMenuItems.add(mi);

        return mCommonMenuItems;
    }

    private List<MenuItem> getLoggedInMenuItems() {
        // getActivity() is read before the cache check, so even a cached call needs an attached
        // activity.
        Resources res = getActivity().getResources();
        if(mLoggedInMenuItems != null) {
            return mLoggedInMenuItems;
        }

        mLoggedInMenuItems = new ArrayList<MenuItem>();

        // My Recipes
        MenuItem mi = new MenuItem();
        mi.setPosition(1);
        mi.setTitle(res.getString(R.string.my_recipes));
        mi.setImageDrawable(R.drawable.icon_myrecipes);
        mi.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
            @Override
            public void performAction() {
                myRecipes();
            }
        });
        mLoggedInMenuItems.add(mi);

        // User Settings
        mi = new MenuItem();
        mi.setPosition(2);
        mi.setTitle(res.getString(R.string.settings));
        mi.setImageDrawable(R.drawable.icon_settings);
        mi.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
            @Override
            public void performAction() {
                userSettings();
            }
        });
        mLoggedInMenuItems.add(mi);

        // Logout
        mi = new MenuItem();
        mi.setPosition(5);
        mi.setTitle(res.getString(R.string.logout));
        mi.setImageDrawable(R.drawable.icon_logout);
        mi.setOnMenuItemSelected(new MenuItem.OnMenuItemSelected() {
            @Override
            public void performAction() {
                logout();
            }
        });
        mLoggedInMenuItems.add(mi);

        return mLoggedInMenuItems;
    }

    private void openHomeScreen() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
        // finished instead of a second copy being stacked.
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        // Applies the back-style enter and exit animations to this switch.
        getActivity().overridePendingTransition(R.anim.activity_back_show, R.anim.activity_back_hide);
    }

    private void sendFeedback() {
        // Recipient and text come from string resources; the dialog dismisses itself after the
        // email is started.
        AppUtils.sendEmail(getActivity(), getString(R.string.recipient), null, getString(R.string.facebook_text), null);
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "feedback_clicked", 0L);
        dismiss();
    }

    /**
     * Casts the host activity, so these About sub-items only work when the menu is shown from a
     * BaseFragmentActivity; any other host throws ClassCastException.
     */
    private void showInfo(String infoURL) {
        ((BaseFragmentActivity)getActivity()).showInfoDialog(infoURL);
    }

    private void myRecipes() {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "my_recipes_clicked", 0L);
        dismiss();
        // Filters are cleared before launching, so the search runs only the my-recipes query
        // passed as the ARG_SEARCH extra.
        AppContext.getInstance().clearAllFilters();

        Intent i = new Intent(getActivity(), SearchActivity.class);
        i.putExtra("ARG_SEARCH", getResources().getString(R.string.search_my_recipes_query));
        startActivity(i);
    }

    private void userSettings() {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "user_settings_clicked", 0L);
        dismiss();
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        getActivity().startActivity(intent);
    }

    private void logout() {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "logout_clicked", 0L);
        dismiss();
        // The dialog is dismissed and the user logged out before HomeActivity is brought forward
        // with CLEAR_TOP.
        AppContext.getInstance().logoutUser();
        openHomeScreen();
    }

    private void onGoToHomeClicked() {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "go_to_home_screen_clicked", 0L);
        dismiss();
        openHomeScreen();
    }

    private void onSignUpClicked() {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "sign_up_clicked", 0L);
        dismiss();
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        // REORDER_TO_FRONT brings an existing SignUpActivity instance forward instead of creating
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(intent);
    }

    private void onSignInClicked() {
        GoogleAnalyticsHelper.sendEvent("AndroidApp", "menu", "sign_in_clicked", 0L);
        dismiss();
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(intent);
    }

    private long[] getExpandedIds() {
        // Returns null before onCreate has built the adapter; callers treat null as nothing to
        // save.
        if (mMenuAdapter == null) {
            return null;
        }
        final int groupCount = mMenuAdapter.getGroupCount();
        final List<Long> expandedIds = new ArrayList<Long>();
        // Checks each group index; for example, with three groups where 0 and 2 are open, the
        // result holds getGroupId(0) and getGroupId(2).
        for (int i = 0; i < groupCount; i++) {
            if (mMenuExpandableListView.isGroupExpanded(i)) {
                expandedIds.add(mMenuAdapter.getGroupId(i));
            }
        }
        return toLongArray(expandedIds);
    }

    private void restoreExpandedState(long[] savedIds) {
        // Also stores the ids, so later menu updates reapply the same array.
        expandedIds = savedIds;
        if(expandedIds == null || mMenuAdapter == null) {
            return;
        }
        final int groupCount = mMenuAdapter.getGroupCount();

        // Only expands groups; groups whose ids are not in savedIds keep their current state.
        for (int i = 0; i < groupCount; i++) {
            final long groupId = mMenuAdapter.getGroupId(i);
            if (inArray(savedIds, groupId)) {
                mMenuExpandableListView.expandGroup(i);
            }
        }
    }

    /**
     * Linear scan, which suits the handful of menu groups; an empty array gives false.
     */
    private static boolean inArray(long[] array, long value) {
        boolean inArray = false;
        for (long element : array) {
            if (element == value) {
                inArray = true;
                break;
            }
        }
        return inArray;
    }

    /**
     * Unboxes each Long in order; for example, [7, 9] becomes {7, 9}, and an empty list gives an
     * empty array.
     */
    private static long[] toLongArray(List<Long> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        for (Long e : list) {
            ret[i++] = e;
        }
        return ret;
    }
}
