/*
 * Stand-in for the Samsung Health Data SDK's HealthConstants (the SDK is not served by any registry).
 * Only the data types and property names the app uses.
 */
package com.samsung.android.sdk.healthdata;

public class HealthConstants {

    public static class FoodInfo {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.food_info";
        public static final String PROVIDER_FOOD_ID = "provider_food_id";
        public static final String INFO_PROVIDER = "info_provider";
        public static final String NAME = "name";
        public static final String CALORIE = "calorie";
        public static final String METRIC_SERVING_AMOUNT = "metric_serving_amount";
        public static final String METRIC_SERVING_UNIT = "metric_serving_unit";
        public static final String TOTAL_FAT = "total_fat";
        public static final String SATURATED_FAT = "saturated_fat";
        public static final String TRANS_FAT = "trans_fat";
        public static final String MONOSATURATED_FAT = "monosaturated_fat";
        public static final String POLYSATURATED_FAT = "polysaturated_fat";
        public static final String CARBOHYDRATE = "carbohydrate";
        public static final String DIETARY_FIBER = "dietary_fiber";
        public static final String SUGAR = "sugar";
        public static final String PROTEIN = "protein";
        public static final String CALCIUM = "calcium";
        public static final String CHOLESTEROL = "cholesterol";
        public static final String SODIUM = "sodium";
        public static final String POTASSIUM = "potassium";
        public static final String VITAMIN_A = "vitamin_a";
        public static final String VITAMIN_C = "vitamin_c";
        public static final String IRON = "iron";
    }

    public static class FoodIntake {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.food_intake";
        public static final String FOOD_INFO_ID = "food_info_id";
        public static final String NAME = "name";
        public static final String CALORIE = "calorie";
        public static final String AMOUNT = "amount";
        public static final String UNIT = "unit";
        public static final String MEAL_TYPE = "meal_type";
        public static final String START_TIME = "start_time";
        public static final String TIME_OFFSET = "time_offset";
    }

    public static class UserProfile {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.user_profile";
    }
}
