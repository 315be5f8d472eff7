/*
 * Logs a recipe into the health data store as eaten. logRecipeAsEaten looks up a food info record
 * whose provider food id is the MD5 hash of the recipe URI, and reuses its datauuid when one is
 * found. Otherwise it first inserts a new food info record built by convertRecipeToHealthFoodInfo.
 * It then inserts a food intake record that points at that food info. Each step starts inside the
 * previous step's asynchronous result callback, so the chain is read, optional insert, insert. The
 * listener hears success after the intake insert, or failure tagged FOOD_INFO for the lookup and
 * food info steps and FOOD_INTAKE for the intake step.
 */
package com.caldato.baseapp.shealth;

import android.database.Cursor;
import android.text.TextUtils;

import com.caldato.baseapp.http.model.NutrientInfo;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.MD5;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps only the store passed in; resolvers and device managers are created anew inside each call
 * rather than held as fields.
 */
public class SHealthFoodDataHelper {

    /**
     * Tells the listener which stage failed: FOOD_INFO covers both the lookup and the food info
     * insert, FOOD_INTAKE covers the final intake insert.
     */
    public enum LogErrorType {
        FOOD_INFO,
        FOOD_INTAKE
    }

    /**
     * Called from the store's result callbacks; onLogFailed receives either the caught exception
     * or the unsuccessful BaseResult as its error object.
     */
    public interface LogRecipeAsEatenListener {
        void onLogSuccess();
        void onLogFailed(LogErrorType errorType, Object error);
    }

    private static final String TAG = SHealthFoodDataHelper.class.getSimpleName();

    /**
     * Written as the metric serving unit of new food info records and as the unit of every food
     * intake, alongside the weight-based amounts.
     */
    private static final String GRAMS = "120002";

    private HealthDataStore mStore;

    public SHealthFoodDataHelper(HealthDataStore store) {
        this.mStore = store;
    }

    /**
     * Returns at once and reports only through the listener. servings multiplies the per-serving
     * values stored in the intake, while mealType and ingestionDateTime pass unchanged into the
     * intake record.
     */
    public void logRecipeAsEaten(
            final RecipeModel recipe,
            final double servings,
            final int mealType,
            final long ingestionDateTime,
            final LogRecipeAsEatenListener listener) {

        // Create an instance of HealthDataResolver
        final HealthDataResolver resolver = new HealthDataResolver(mStore, null);

        // Set Filter
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq(HealthConstants.FoodInfo.PROVIDER_FOOD_ID, MD5.getMd5Hash(recipe.getUri()));

        // Build the read request
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType(HealthConstants.FoodInfo.HEALTH_DATA_TYPE)
                .setFilter(filter)
                .build();

        // Read the queried data
        try {
            // Only issuing the read can throw here, and that is reported as a FOOD_INFO failure;
            // everything after the lookup runs later in onResult.
            resolver.read(request).setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult result) {
                    Cursor cursor = result.getResultCursor();
                    String foodInfoId = null;
                    try {
                        // Only the first row is used, so if several food info records share the
                        // same hash, whichever the cursor returns first becomes the link.
                        if (cursor != null && cursor.moveToFirst()) {
                            foodInfoId = cursor.getString(cursor.getColumnIndexOrThrow("datauuid"));
                        }
                        // A null cursor, an empty result or an empty uuid all lead to creating a
                        // fresh food info record before the intake.
                        if (TextUtils.isEmpty(foodInfoId)) {
                            insertFoodInfo(recipe, servings, mealType, ingestionDateTime, listener);
                        } else {
                            insertFoodIntake(recipe, servings, mealType, ingestionDateTime, foodInfoId, listener);
                        }
                    } finally {
                        // Closing in finally is fine because both branches only start asynchronous
                        // requests and neither receives the cursor.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            listener.onLogFailed(LogErrorType.FOOD_INFO, e);
        }

    }

    /**
     * Inserts the recipe's per-serving food info, and only on a successful status goes on to
     * insertFoodIntake; any other status stops the chain with a FOOD_INFO failure.
     */
    private void insertFoodInfo(final RecipeModel recipe,
            final double servings,
            final int mealType,
            final long ingestionDateTime,
            final LogRecipeAsEatenListener listener) {

        // Create an instance of HealthDataResolver
        HealthDataResolver resolver = new HealthDataResolver(mStore, null);
        final HealthData data = convertRecipeToHealthFoodInfo(recipe);

        // Build InsertRequest
        HealthDataResolver.InsertRequest insertReq = new HealthDataResolver.InsertRequest.Builder()
                .setDataType(HealthConstants.FoodInfo.HEALTH_DATA_TYPE)
                .build();

        // Use the local device as the data source
        HealthDeviceManager deviceMgr = new HealthDeviceManager(mStore);
        // Tags the record with this device's local source uuid, as insertFoodIntake also does for
        // the intake.
        data.setSourceDevice(deviceMgr.getLocalDevice().getUuid());
        insertReq.addHealthData(data);
        try {
            HealthResultHolder<HealthResultHolder.BaseResult> result = resolver.insert(insertReq);
            result.setResultListener(new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {
                @Override
                public void onResult(HealthResultHolder.BaseResult result) {
                    if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                        // The uuid of the record just inserted becomes the intake's food info id,
                        // linking the two records.
                        insertFoodIntake(recipe, servings, mealType, ingestionDateTime, data.getUuid(), listener);
                    } else {
                        listener.onLogFailed(LogErrorType.FOOD_INFO, result);
                    }
                }
            });
        } catch (Exception e) {
            listener.onLogFailed(LogErrorType.FOOD_INFO, e);
        }

    }

    /**
     * Writes one intake scaled to the eaten servings and tied to foodInfoId; this is the last step
     * of the chain and the only one that calls onLogSuccess.
     */
    private void insertFoodIntake(final RecipeModel recipe,
                                  final double servings,
                                  final int mealType,
                                  final long ingestionDateTime,
                                  final String foodInfoId,
                                  final LogRecipeAsEatenListener listener) {

        final HealthData data = new HealthData();

        data.putString(HealthConstants.FoodIntake.FOOD_INFO_ID, foodInfoId);
        data.putString(HealthConstants.FoodIntake.NAME, recipe.getLabel());
        // Divides the whole recipe's calories by its yield and scales by servings. For example,
        // 2000 calories, a yield of 4 and 1.5 servings give 750.
        data.putDouble(HealthConstants.FoodIntake.CALORIE, (recipe.getCalories() / recipe.getYield()) * servings);
        // Uses the same scaling on the total weight, so 1000 with yield 4 and 1.5 servings stores
        // an amount of 375.
        data.putFloat(HealthConstants.FoodIntake.AMOUNT, (float) ((recipe.getTotalWeight() / recipe.getYield()) * servings));
        data.putString(HealthConstants.FoodIntake.UNIT, GRAMS);
        data.putInt(HealthConstants.FoodIntake.MEAL_TYPE, mealType);
        data.putLong(HealthConstants.FoodIntake.START_TIME, ingestionDateTime);
        // getOffset returns the zone's offset in milliseconds at that very instant, daylight
        // saving included, so the intake keeps the local time at which it was eaten.
        data.putLong(HealthConstants.FoodIntake.TIME_OFFSET, TimeZone.getDefault().getOffset(ingestionDateTime));


        HealthDeviceManager deviceMgr = new HealthDeviceManager(mStore);
        data.setSourceDevice(deviceMgr.getLocalDevice().getUuid());

        // Building InsertRequest using HealthData and HealthDataResolver
        HealthDataResolver.InsertRequest insertRequest = new HealthDataResolver.InsertRequest.Builder()
                .setDataType(HealthConstants.FoodIntake.HEALTH_DATA_TYPE)
                .build();
        insertRequest.addHealthData(data);
        try {
            // A new resolver is built on the same store; the insert result arrives through the
            // listener below.
            HealthResultHolder<HealthResultHolder.BaseResult> result = new HealthDataResolver(mStore, null).insert(insertRequest);
            result.setResultListener(new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {
                @Override
                public void onResult(HealthResultHolder.BaseResult result) {
                    if (result.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
                        listener.onLogSuccess();
                    } else {
                        listener.onLogFailed(LogErrorType.FOOD_INTAKE, result);
                    }
                }
            });
        } catch (Exception e) {
            listener.onLogFailed(LogErrorType.FOOD_INTAKE, e);
        }

    }

    /**
     * Builds a food info record that describes one serving of the recipe; every nutrient value is
     * the recipe total divided by its yield.
     */
    private HealthData convertRecipeToHealthFoodInfo(final RecipeModel recipe) {
        final HealthData data = new HealthData();

        // Must use the same hash of the URI as the lookup filter in logRecipeAsEaten, or logging
        // the same recipe again would not find this record and would insert a duplicate.
        data.putString(HealthConstants.FoodInfo.PROVIDER_FOOD_ID, MD5.getMd5Hash(recipe.getUri()));
        data.putString(HealthConstants.FoodInfo.INFO_PROVIDER, "Edamam");
        data.putString(HealthConstants.FoodInfo.NAME, recipe.getLabel());
        data.putDouble(HealthConstants.FoodInfo.CALORIE, recipe.getCalories() / recipe.getYield());
        // The int cast drops the fraction, so 1003 grams over a yield of 4 (250.75) is stored as
        // 250.
        data.putInt(HealthConstants.FoodInfo.METRIC_SERVING_AMOUNT, (int) (recipe.getTotalWeight() / recipe.getYield()));
        data.putString(HealthConstants.FoodInfo.METRIC_SERVING_UNIT, GRAMS);

        LinkedHashMap<String, NutrientInfo> nutrientInfoMap = recipe.getNutrients();
        // Nutrient keys are matched without regard to case; any key that is not listed below is
        // ignored, and any field whose key is absent is left unset.
        for (Map.Entry<String, NutrientInfo> infoEntry : nutrientInfoMap.entrySet()) {

            NutrientInfo infoValue = infoEntry.getValue();

            if ("Fat".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.TOTAL_FAT, infoValue.getTotal() / recipe.getYield());

                // A missing sub-element list is treated as empty, so the total fat is still
                // written without its breakdown; the same holds for carbs below.
                List<NutrientInfo> fatSubNutrients  = infoValue.getSubElements() != null
                        ? infoValue.getSubElements()
                        :  new ArrayList<NutrientInfo>();
                for (NutrientInfo fatInfo : fatSubNutrients) {
                    if ("Saturated".equalsIgnoreCase(fatInfo.getLabel())) {
                        data.putDouble(HealthConstants.FoodInfo.SATURATED_FAT, fatInfo.getTotal() / recipe.getYield());
                    }
                    if ("Trans".equalsIgnoreCase(fatInfo.getLabel())) {
                        data.putDouble(HealthConstants.FoodInfo.TRANS_FAT, fatInfo.getTotal() / recipe.getYield());
                    }
                    if ("Monounsaturated".equalsIgnoreCase(fatInfo.getLabel())) {
                        data.putDouble(HealthConstants.FoodInfo.MONOSATURATED_FAT, fatInfo.getTotal() / recipe.getYield());
                    }
                    if ("Polyunsaturated".equalsIgnoreCase(fatInfo.getLabel())) {
                        data.putDouble(HealthConstants.FoodInfo.POLYSATURATED_FAT, fatInfo.getTotal() / recipe.getYield());
                    }
                }
            }

            if ("Carbs".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.CARBOHYDRATE, infoValue.getTotal() / recipe.getYield());

                List<NutrientInfo> carbsSubNutrients = infoValue.getSubElements() != null
                        ? infoValue.getSubElements()
                        :  new ArrayList<NutrientInfo>();

                for (NutrientInfo carbsInfo : carbsSubNutrients) {
                    if ("Fiber".equalsIgnoreCase(carbsInfo.getLabel())) {
                        data.putDouble(HealthConstants.FoodInfo.DIETARY_FIBER, carbsInfo.getTotal() / recipe.getYield());
                    }
                    if ("Sugars".equalsIgnoreCase(carbsInfo.getLabel())) {
                        data.putDouble(HealthConstants.FoodInfo.SUGAR, carbsInfo.getTotal() / recipe.getYield());
                    }
                }
            }

            if ("Protein".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.PROTEIN, infoValue.getTotal() / recipe.getYield());
            }
            if ("Calcium".equalsIgnoreCase(infoEntry.getKey())) {
                // Calcium, vitamin A, vitamin C and iron take getDaily() rather than getTotal(),
                // each divided by yield like the other nutrients.
                data.putDouble(HealthConstants.FoodInfo.CALCIUM, infoValue.getDaily() / recipe.getYield());
            }
            if ("Cholesterol".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.CHOLESTEROL, infoValue.getTotal() / recipe.getYield());
            }
            if ("Sodium".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.SODIUM, infoValue.getTotal() / recipe.getYield());
            }
            if ("Potassium".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.POTASSIUM, infoValue.getTotal() / recipe.getYield());
            }
            if ("Vitamin A".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.VITAMIN_A, infoValue.getDaily() / recipe.getYield());
            }
            if ("Vitamin C".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.VITAMIN_C, infoValue.getDaily() / recipe.getYield());
            }
            if ("Iron".equalsIgnoreCase(infoEntry.getKey())) {
                data.putDouble(HealthConstants.FoodInfo.IRON, infoValue.getDaily() / recipe.getYield());
            }

        }

        return data;
    }

}
