/*
 * Shows a form for recording a recipe as eaten in the health data store. The user picks a day, a
 * 12-hour time, a meal and a serving count, and the save button passes these, with the recipe from
 * the launching intent, to SHealthFoodDataHelper. onCreate builds the wheels and radio group, then
 * connects a HealthDataStore. Once connected, it checks four food read/write permissions and keeps
 * offering a dialog until they are granted or the user leaves. While saving, the form is replaced
 * by a loader; success shows a thanks view and closes the screen after two seconds, and each kind
 * of failure gets its own dialog or crash report.
 */
package com.caldato.baseapp.shealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.caldato.baseapp.BaseFragmentActivity;
import com.caldato.baseapp.R;
import com.caldato.baseapp.dialogs.ErrorDialog;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.AppUtils;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Acts as its own click listener for the save, cancel and close buttons.
 */
public class LogRecipeIntoSHealthActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    private static final String TAG = LogRecipeIntoSHealthActivity.class.getSimpleName();

    /**
     * Extra key used by showActivity to attach the parcelable recipe; onCreate reads it back with
     * the same key.
     */
    private static final String ARG_RECIPE = "ARG_RECIPE";

    /**
     * Labels of the AM/PM wheel; getIngestionDateTime compares the selected label against AM, so
     * the two labels must stay distinct.
     */
    private static final String AM = "AM";
    private static final String PM = "PM";

    /**
     * Launches the screen for one recipe by storing it as a parcelable extra under ARG_RECIPE.
     */
    public static void showActivity(Activity context, RecipeModel recipe) {
        Intent intent = new Intent(context, LogRecipeIntoSHealthActivity.class);
        intent.putExtra(ARG_RECIPE, recipe);
        context.startActivity(intent);
    }

    private View mContentView;
    private View mLoaderView;
    private View mThanksView;
    /**
     * Created only after a successful log; it holds the delayed close so back press or onDestroy
     * can cancel it.
     */
    private Timer mCloseTimer;

    private WheelView mDayWheel;
    private WheelView mHoursWheel;
    private WheelView mMinsWheel;
    private WheelView mAmPmWheel;

    /**
     * Kept as fields because getIngestionDateTime reads the selected values through the adapters
     * rather than from the wheels.
     */
    private DayArrayAdapter mDayAdapter;
    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mMinAdapter;
    private ArrayWheelAdapter<String> mAmPmAdapter;

    private RadioGroup mMealRg;
    private EditText mServingsEt;

    private RecipeModel mRecipeModel;

    /**
     * Assigned once in setupSHealth and shared with the food helper and with every permission
     * manager this class creates.
     */
    private HealthDataStore mShealthDataStore;
    private SHealthFoodDataHelper mSHealthFoodDataHelper;

    /**
     * Filled with the four food keys in setupSHealth before connecting, so both the check on
     * connect and the permission request see the full set.
     */
    private Set<PermissionKey> mPermissionSet = new HashSet<PermissionKey>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_log_recipe_as_eaten);

        // The recipe is passed unchanged to the helper and also appears in crash report text.
        mRecipeModel = getIntent().getParcelableExtra(ARG_RECIPE);

        // The form is built first; setupSHealth then starts the connection whose callbacks may
        // open dialogs over it.
        setupUI();
        setupSHealth();
    }

    @Override
    public void onDestroy() {
        // The timer exists only after a successful save, so it can be null here; cancelling stops
        // a pending finish from firing after destruction.
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }
        // mShealthDataStore is assigned in setupSHealth during onCreate, so it is not null here.
        mShealthDataStore.disconnectService();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                logRecipeAsEaten();
                break;
            case R.id.btnCancel:
            // Cancel and the close button share the back behaviour, including hiding the keyboard.
            case R.id.close_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(this);
        // Cancelling stops the pending two-second close from finishing the activity a second time.
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }
        finishWithOverridenAnimation();
    }

    /**
     * Validates the meal first and then the servings, stopping at the first missing value with an
     * error dialog. Only a complete form reaches the helper, whose listener then decides which
     * view is shown.
     */
    private void logRecipeAsEaten() {
        Integer mealType = getPartOfMeal();
        if (mealType == null) {
            ErrorDialog dialog = ErrorDialog.newInstance(null, getString(R.string.log_recipe_as_eaten_error_meal_not_selected));
            dialog.show(getSupportFragmentManager(), "errorDialog");
            return;
        }

        final Double servings = getServings();
        if (servings == null) {
            ErrorDialog dialog = ErrorDialog.newInstance(null, getString(R.string.log_recipe_as_eaten_error_servings_not_entered));
            dialog.show(getSupportFragmentManager(), "errorDialog");
            return;
        }

        // Replaces the form with the loader until one of the listener callbacks below switches the
        // view again.
        showLoader();
        mSHealthFoodDataHelper.logRecipeAsEaten(mRecipeModel, servings, mealType, getIngestionDateTime(), new SHealthFoodDataHelper.LogRecipeAsEatenListener() {
            @Override
            public void onLogSuccess() {
                showOKResult();
                // The thanks view stays for 2000 ms, then the timer finishes the activity.
                dismissAfter(2000);
            }

            @Override
            public void onLogFailed(SHealthFoodDataHelper.LogErrorType errorType, Object exceptionOrResult) {

                // Every failure restores the form so the user can retry or cancel.
                showMainLayout();

                // The helper reports either a Throwable or an SDK result. The else branch treats
                // any non-Throwable as a HealthResultHolder.BaseResult and reads its status code.
                if (exceptionOrResult instanceof Throwable) {

                    Log.e(TAG, "logRecipeAsEaten error " + errorType, (Throwable) exceptionOrResult);

                    // A SecurityException is treated as missing permissions and an
                    // IllegalStateException as a lost service connection. Each opens a dialog that
                    // offers recovery, so neither is sent to Crashlytics.
                    if (exceptionOrResult instanceof SecurityException) {
                        showPermissionAlarmDialog();
                    } else if (exceptionOrResult instanceof IllegalStateException) {
                        showSHealthConnectionError();
                    } else {
                        Crashlytics.logException(
                                new Throwable(
                                        String.format(
                                                "Can't log recipe as eaten. errorType '%s' . \n" +
                                                "Recipe '%s'",
                                                errorType.toString(),
                                                mRecipeModel.toString()),
                                        (Throwable) exceptionOrResult));
                        // errorType is inserted into the localized message so the user can see
                        // which step failed.
                        ErrorDialog dialog = ErrorDialog.newInstance(null, getString(R.string.log_recipe_as_eaten_error_unknown_error, errorType.toString()));
                        dialog.show(getSupportFragmentManager(), "errorDialog");
                    }
                } else {
                    int errorStatus = ((HealthResultHolder.BaseResult)exceptionOrResult).getStatus();
                    Log.e(TAG, "logRecipeAsEaten error " + errorType + " errorStatus=" + errorStatus);

                    Crashlytics.logException(
                            new Throwable(
                                    String.format(
                                            "Can't log recipe as eaten. Error type '%s', code '%d'.\n" +
                                            "Recipe '%s'",
                                            errorType.toString(), errorStatus,
                                            mRecipeModel.toString())));

                    ErrorDialog dialog = ErrorDialog.newInstance(null, getString(R.string.log_recipe_as_eaten_error_unknown_error, errorType.toString() + " " + errorStatus));
                    dialog.show(getSupportFragmentManager(), "errorDialog");
                }
            }
        });
    }

    private void setupUI() {
        mContentView = findViewById(R.id.content_view);
        mLoaderView = findViewById(R.id.loader);
        mThanksView = findViewById(R.id.thanksView);

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);

        // This calendar becomes the day adapter's base day, and its 12-hour fields seed the time
        // wheels.
        Calendar calendar = Calendar.getInstance(Locale.US);
        int curHour = calendar.get(Calendar.HOUR);
        int curMins = calendar.get(Calendar.MINUTE);
        int curAmPm = calendar.get(Calendar.AM_PM);

        mDayWheel = (WheelView) findViewById(R.id.day);
        mDayWheel.setVisibleItems(7);
        mDayAdapter = new DayArrayAdapter(this, calendar);
        mDayWheel.setViewAdapter(mDayAdapter);

        mHoursWheel = (WheelView) findViewById(R.id.hour);
        mHoursWheel.setVisibleItems(7);
        mHourAdapter =  new NumericWheelAdapter(this, 1, 12);
        mHourAdapter.setItemResource(R.layout.wheel_text_item);
        mHourAdapter.setItemTextResource(R.id.text);
        mHoursWheel.setViewAdapter(mHourAdapter);
        mHoursWheel.setCyclic(true);

        mMinsWheel = (WheelView) findViewById(R.id.mins);
        mMinsWheel.setVisibleItems(7);
        // %02d pads single digits, so 5 shows as 05; the wheel index equals the minute.
        mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        mMinAdapter.setItemResource(R.layout.wheel_text_item);
        mMinAdapter.setItemTextResource(R.id.text);
        mMinsWheel.setViewAdapter(mMinAdapter);
        mMinsWheel.setCyclic(true);

        mAmPmWheel = (WheelView) findViewById(R.id.ampm);
        mAmPmWheel.setVisibleItems(7);
        mAmPmAdapter = new ArrayWheelAdapter<String>(this, new String[] { AM, PM });
        mAmPmAdapter.setItemResource(R.layout.wheel_text_item);
        mAmPmAdapter.setItemTextResource(R.id.text);
        mAmPmWheel.setViewAdapter(mAmPmAdapter);

        mDayWheel.setCurrentItem(182); // Today
        // Calendar.HOUR runs from 0 to 11 while the hour wheel starts at 1, hence the minus one.
        // For example, at 3:25 PM HOUR is 3, giving index 2, which shows 3.
        mHoursWheel.setCurrentItem(curHour - 1);
        mMinsWheel.setCurrentItem(curMins);
        // AM sits at index 0 and PM at index 1, matching Calendar.AM and Calendar.PM, so the
        // current AM_PM value is used directly as the index.
        mAmPmWheel.setCurrentItem(curAmPm);

        mMealRg = (RadioGroup) findViewById(R.id.meal_rg);
        // Enlarges the checked meal button and resets every other RadioButton child to the default
        // size. The sizes come from dimension resources in pixels, hence COMPLEX_UNIT_PX.
        mMealRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                float defaultFontSize = getResources().getDimension(R.dimen.meal_default_font_size);
                float selectedFontSize = getResources().getDimension(R.dimen.meal_selected_font_size);
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof RadioButton) {
                        RadioButton rb = (RadioButton) group.getChildAt(i);
                        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, rb.getId() == checkedId ? selectedFontSize : defaultFontSize);
                    }
                }
            }
        });

        mServingsEt = (EditText) findViewById(R.id.serving);
    }

    private void setupSHealth() {

        HealthDataService healthDataService = new HealthDataService();
        try {
            // A failed initialize is only logged; setup continues, and later connection or call
            // errors reach the dialogs instead.
            healthDataService.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "healthDataService.initialize failed", e);
        }
        // Create a HealthDataStore instance and set its listener
        mShealthDataStore = new HealthDataStore(this, mHealthDataStoreConnectionListener);
        mSHealthFoodDataHelper = new SHealthFoodDataHelper(mShealthDataStore);

        // Read and write permissions for food intake and food info
        mPermissionSet.add(new PermissionKey(HealthConstants.FoodIntake.HEALTH_DATA_TYPE, PermissionType.READ));
        mPermissionSet.add(new PermissionKey(HealthConstants.FoodInfo.HEALTH_DATA_TYPE, PermissionType.READ));
        mPermissionSet.add(new PermissionKey(HealthConstants.FoodIntake.HEALTH_DATA_TYPE, PermissionType.WRITE));
        mPermissionSet.add(new PermissionKey(HealthConstants.FoodInfo.HEALTH_DATA_TYPE, PermissionType.WRITE));

        // The connection result arrives through mHealthDataStoreConnectionListener rather than
        // from this call.
        mShealthDataStore.connectService();
    }

    /**
     * The loader, thanks view and form are exclusive; each of these three methods makes exactly
     * one of them visible.
     */
    public void showLoader() {
        mContentView.setVisibility(View.GONE);
        mLoaderView.setVisibility(View.VISIBLE);
        mThanksView.setVisibility(View.INVISIBLE);
    }

    public void showOKResult() {
        mContentView.setVisibility(View.GONE);
        mLoaderView.setVisibility(View.INVISIBLE);
        mThanksView.setVisibility(View.VISIBLE);
    }

    public void showMainLayout() {
        mContentView.setVisibility(View.VISIBLE);
        mLoaderView.setVisibility(View.INVISIBLE);
        mThanksView.setVisibility(View.INVISIBLE);
    }

    // S Health meal type codes
    private Integer getPartOfMeal() {
        // Returns null when no button is checked (RadioGroup reports -1) or when the checked id
        // matches none of the four cases; the caller turns null into an error dialog.
        Integer mealType = null;
        switch (mMealRg.getCheckedRadioButtonId()) {
            case R.id.meal_breakfast_rb:
                mealType = 100001;
                break;
            case R.id.meal_lunch_rb:
                mealType = 100002;
                break;
            case R.id.meal_dinner_rb:
                mealType = 100003;
                break;
            case R.id.meal_snack_rb:
                mealType = 100006;
                break;
        }
        return mealType;
    }

    /**
     * Returns null for empty or unparseable text. Any other number, including zero or a negative
     * one, is returned as parsed; for example, "1.5" gives 1.5.
     */
    private Double getServings() {
        Double servings = null;
        if (!TextUtils.isEmpty(mServingsEt.getText().toString())) {
            try {
                servings = Double.parseDouble(mServingsEt.getText().toString());
            } catch (NumberFormatException e) {
                servings = null;
            }
        }
        return servings;
    }

    /**
     * Builds the timestamp from the four wheels: the date comes from the day adapter and the time
     * from the 12-hour wheels, using the device's default time zone.
     */
    private long getIngestionDateTime() {
        Calendar day = mDayAdapter.getItem(mDayWheel.getCurrentItem());
        boolean am = AM.equals(mAmPmAdapter.getItem(mAmPmWheel.getCurrentItem()));
        int hour = mHourAdapter.getItem(mHoursWheel.getCurrentItem());
        int min = mMinAdapter.getItem(mMinsWheel.getCurrentItem());

        // The year/month/day constructor leaves hour, minute, second and millisecond at zero, so
        // the result never carries seconds.
        GregorianCalendar calendar = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        calendar.set(Calendar.AM_PM, am ? Calendar.AM : Calendar.PM);
        // Calendar.HOUR runs from 0 to 11, so the wheel's 12 becomes 0: 12 AM gives midnight and
        // 12 PM gives noon, while 7 PM stays HOUR 7 with PM, which is 19:00.
        calendar.set(Calendar.HOUR, hour != 12 ? hour : 0);
        calendar.set(Calendar.MINUTE, min);

        return calendar.getTimeInMillis();
    }

    protected void dismissAfter(long millis) {
        // Stored in mCloseTimer so a back press or onDestroy can cancel the pending finish.
        mCloseTimer = new Timer();
        mCloseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                finishWithOverridenAnimation();
            }
        }, millis);
    }

    /**
     * Applies the fade animations right after finish, so the screen fades out instead of using the
     * default transition.
     */
    private void finishWithOverridenAnimation() {
        finish();
        overridePendingTransition(R.anim.fade_show, R.anim.fade_hide);
    }

    /**
     * Opens the SDK permission UI for all four keys; the answer arrives in
     * mHealthPermissionManagerListener. Any exception from the request is only logged, and the
     * form stays open.
     */
    private void requestPermissions() {

        HealthPermissionManager pmsManager = new HealthPermissionManager(mShealthDataStore);
        try {
            // Show user permission UI for allowing user to change options
            pmsManager.requestPermissions(mPermissionSet).setResultListener(mHealthPermissionManagerListener);
        } catch (Exception e) {
            // Ignore exception
            Log.e(TAG, e.getClass().getName() + " - " + e.getMessage());
            Log.e(TAG, "Permission setting fails.");
        }
    }

    private void showPermissionAlarmDialog() {
        // Connection and permission callbacks can arrive after the activity has started finishing;
        // no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        AskForSHealthDialog dialog = AskForSHealthDialog.newInstance(null, getString(R.string.log_recipe_as_eaten_ask_for_food_permissions));
        dialog.setOnClickListener(new AskForSHealthDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                // Requesting again can bring this dialog back through the permission listener if
                // any key is still denied.
                requestPermissions();
            }

            @Override
            public void onNegativeClick() {
                // Declining closes the whole screen rather than returning to the form.
                finishWithOverridenAnimation();
            }
        });

        dialog.show(getSupportFragmentManager(), "SHealthPermissionErrorDialog");
    }

    private void showSHealthConnectionError() {
        if (isFinishing()) {
            return;
        }
        AskForSHealthDialog dialog = AskForSHealthDialog.newInstance(null, getString(R.string.log_recipe_as_eaten_error_failed_to_connect_shealth_service));
        dialog.setOnClickListener(new AskForSHealthDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                // Retry reconnects; the outcome comes back through the same connection listener,
                // which rechecks permissions on success.
                mShealthDataStore.connectService();
            }

            @Override
            public void onNegativeClick() {
                finishWithOverridenAnimation();
            }
        });

        dialog.show(getSupportFragmentManager(), "SHealthConnectionErrorDialog");
    }

    /**
     * Assigned by a field initializer, so it already exists when setupSHealth passes it to the
     * HealthDataStore constructor.
     */
    private HealthDataStore.ConnectionListener mHealthDataStoreConnectionListener = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {
            Log.d(TAG, "HealthDataStore onConnected");
            HealthPermissionManager pmsManager = new HealthPermissionManager(mShealthDataStore);

            // The map holds one entry per requested key; any FALSE means at least one of the four
            // read/write permissions is missing, and the dialog offers to request them.
            Map<PermissionKey, Boolean> reqPermissionsResult = pmsManager.isPermissionAcquired(mPermissionSet);
            if (reqPermissionsResult.containsValue(Boolean.FALSE)) {
                showPermissionAlarmDialog();
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Log.e(TAG, "HealthDataStore onConnectionFailed code=" + error.getErrorCode());
            // resolve receives this activity so the SDK can present its own handling for the error
            // code; nothing else happens here.
            error.resolve(LogRecipeIntoSHealthActivity.this);
        }

        @Override
        public void onDisconnected() {
            Log.d(TAG, "HealthDataStore onDisconnected");
        }
    };

    private final HealthResultHolder.ResultListener<PermissionResult> mHealthPermissionManagerListener = new HealthResultHolder.ResultListener<PermissionResult>() {
        @Override
        public void onResult(PermissionResult permissionResult) {
            Log.d(TAG, "Permission callback received.");
            Map<PermissionKey, Boolean> resultMap = permissionResult.getResultMap();

            // Follows the same rule as on connect: any denied key reopens the dialog, so the user
            // is asked again until all four are granted or they decline.
            if (resultMap.values().contains(Boolean.FALSE)) {
                showPermissionAlarmDialog();
            }
        }
    };

    /**
     * Day wheel adapter with 366 entries centred on the base calendar's day. Index 182 is today,
     * index 0 is 182 days earlier and index 365 is 183 days later; getItem and getView compute the
     * same offset.
     */
    private static class DayArrayAdapter extends AbstractWheelTextAdapter {

        // Count of displayed days besides today
        private static final int sDaysCount = 365;
        /**
         * Locale.US keeps English day and month abbreviations whatever the device locale is.
         */
        private static final DateFormat sFormat = new SimpleDateFormat("EEE MMM d", Locale.US);

        /**
         * The calendar passed in from setupUI; it is cloned before every shift so it stays at the
         * base day.
         */
        private Calendar calendar;

        protected DayArrayAdapter(Context context, Calendar calendar) {
            super(context, R.layout.wheel_text_item, R.id.text);
            this.calendar = calendar;
        }

        /**
         * getView overwrites the text of each item view after calling the base class, so this
         * empty value is not what the wheel displays.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        public int getCount() {
            return sDaysCount + 1;
        }

        @Override
        public Calendar getItem(int index) {
            // Turns the wheel index into a day offset; for example, index 180 becomes -2, two days
            // before the base day.
            index -= 182;

            // shift by the offset in days from today
            final Calendar calendar = (Calendar)this.calendar.clone();
            // Adding to DAY_OF_YEAR rolls over month and year boundaries, so offsets near either
            // end of the range still give valid dates.
            calendar.add(Calendar.DAY_OF_YEAR, index);

            return calendar;

        }

        @Override
        public View getView(int index, View cachedView, ViewGroup parent) {
            int day = index - 182;

            // shift by the offset in days from today
            final Calendar calendar = (Calendar)this.calendar.clone();
            calendar.add(Calendar.DAY_OF_YEAR, day);

            TextView view = (TextView) super.getView(index, cachedView, parent);
            // An offset of zero shows the word Today instead of a formatted date.
            if (day == 0) {
                view.setText("Today");
            } else {
                view.setText(sFormat.format(calendar.getTime()));
            }

            return view;
        }
    }
}
