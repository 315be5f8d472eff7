/*
 * Holds one recipe and moves it between three forms: a search-result JSON object, a database row
 * with a separate gzipped JSON data blob, and an Android Parcel. fromJSONObject copies the scalar
 * fields and builds the blob from the list-valued keys. generateMapObject reads the scalar columns
 * from a cursor, then fetches and unzips the blob to refill labels, ingredients and nutrients.
 * Bookmark state, and a blob not yet loaded, are looked up through DBUtil requests on demand
 * rather than kept in fields. writeToParcel and the Parcel constructor must list the fields in the
 * same order.
 */
package com.caldato.baseapp.sqlite.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.caldato.baseapp.http.model.NutrientInfo;
import com.caldato.baseapp.sqlite.DBUtil;
import com.caldato.baseapp.sqlite.TableBookmarks;
import com.caldato.baseapp.sqlite.TableRecipes;
import com.caldato.baseapp.utils.GZipUtil;
import com.caldato.baseapp.utils.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for working with Recipe objects
 */
public class RecipeModel implements Parcelable {
    /**
     * Both stay -1 until a database row supplies them; fromJSONObject leaves them at -1.
     */
    private Long id = -1L, pageID = -1L;
    private String label, image, source, sourceImage, uri, sourceUrl, shareUrl;
    /**
     * daily holds the quantity found under totalDaily.ENERC_KCAL; all four stay 0.0 when their
     * JSON key or path is missing.
     */
    private double calories, totalWeight, yield, daily;
    /**
     * Start as empty lists, so they are non-null when the JSON or blob has no such key; the
     * setters store the given list object itself rather than a copy.
     */
    private List<String> healthLabels = new ArrayList<>(), dietLabels = new ArrayList<>(), ingredientLines = new ArrayList<>();
    /**
     * Keyed by each digest entry's label and kept in digest order, which is the order
     * getNutrientInfo indexes by position.
     */
    private LinkedHashMap<String, NutrientInfo> nutrients = new LinkedHashMap<>();
    /**
     * Gzipped JSON holding healthLabels, dietLabels, ingredientLines and digest; getBlob loads it
     * lazily while it is null.
     */
    private byte[] blob;
    /**
     * Filled from the page_location column in generateMapObject.
     */
    private int responseOrder;


    /**
     * Used only by the two factory methods, which fill the fields through the setters.
     */
    private RecipeModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is misread. The lists and the map are created
     * fresh before the read calls fill them.
     */
    private RecipeModel(Parcel in) {
        responseOrder = in.readInt();
        id = in.readLong();
        pageID = in.readLong();
        label = in.readString();
        image = in.readString();
        source = in.readString();
        sourceImage = in.readString();
        uri = in.readString();
        sourceUrl = in.readString();
        shareUrl = in.readString();
        calories = in.readDouble();
        totalWeight = in.readDouble();
        yield = in.readDouble();
        daily = in.readDouble();
        healthLabels = new ArrayList<>();
        in.readStringList(healthLabels);
        dietLabels = new ArrayList<>();
        in.readStringList(dietLabels);
        ingredientLines = new ArrayList<>();
        in.readStringList(ingredientLines);
        nutrients = new LinkedHashMap<>();
        in.readMap(nutrients, NutrientInfo.class.getClassLoader());
        in.readInt(); // the length, which writeByteArray writes again
        blob = in.createByteArray(); // null for a recipe whose data row is missing
    }

    /**
     * @return response position
     */
    public int getResponseOrder() {
        return responseOrder;
    }

    /**
     * Set response position
     *
     * @param responseOrder
     */
    public void setResponseOrder(int responseOrder) {
        this.responseOrder = responseOrder;
    }

    /**
     * @return local db id
     */
    public Long getId() {
        return id;
    }

    /**
     * Set local db id
     *
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return searches page id
     */
    public Long getPageID() {
        return pageID;
    }

    /**
     * Set searches page id
     *
     * @param pageID
     */
    protected void setPageID(Long pageID) {
        this.pageID = pageID;
    }

    /**
     * @return recipe name
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set recipe name
     *
     * @param label
     */
    protected void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return recipe image url
     */
    public String getImage() {
        return image;
    }

    /**
     * Set recipe image
     *
     * @param image
     */
    protected void setImage(String image) {
        this.image = image;
    }

    /**
     * Get recipe source
     *
     * @return
     */
    public String getSource() {
        return source;
    }

    /**
     * Set recipe source
     *
     * @param source
     */
    protected void setSource(String source) {
        this.source = source;
    }

    /**
     * Get source image
     *
     * @return
     */
    public String getSourceImage() {
        return sourceImage;
    }

    /**
     * Set source image
     *
     * @param sourceImage
     */
    protected void setSourceImage(String sourceImage) {
        this.sourceImage = sourceImage;
    }

    /**
     * @return recipe uid
     */
    public String getUri() {
        return uri;
    }

    /**
     * Set recipe uid
     *
     * @param uri
     */
    protected void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * @return recipe source url
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Set recipe source url
     *
     * @param sourceUrl
     */
    protected void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * @return share url
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Set share url
     *
     * @param shareUrl
     */
    protected void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * @return calories for full recipe
     */
    public double getCalories() {
        return calories;
    }

    /**
     * Set calories value
     *
     * @param calories
     */
    protected void setCalories(double calories) {
        this.calories = calories;
    }

    /**
     * @return total weight for full recipe
     */
    public double getTotalWeight() {
        return totalWeight;
    }

    /**
     * Set recipe total weight
     *
     * @param totalWeight
     */
    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }

    /**
     * @return recipe servings quantity
     */
    public double getYield() {
        return yield;
    }

    /**
     * Set recipe yield
     *
     * @param yield
     */
    protected void setYield(double yield) {
        this.yield = yield;
    }

    /**
     * @return total daily for full recipe
     */
    public double getDaily() {
        return daily;
    }

    /**
     * Set total daily
     *
     * @param totalDaily
     */
    protected void setDaily(double totalDaily) {
        this.daily = totalDaily;
    }

    /**
     * Check if recipe in bookmarks
     *
     * @return true if bookmarked, false otherwise
     */
    public boolean isBookmarked() {
        // Runs a database request on every call; the result is not cached on the object.
        return DBUtil.executeDBRequest(new TableBookmarks.GetInBookmarks(this));
    }

    /**
     * Add/Remove recipe from bookmarks
     *
     * @param bookmarked
     */
    public void setBookmarked(boolean bookmarked) {
        try {
            // Wraps the add or remove in one transaction; if a request throws, the exception is
            // printed and swallowed, setTransactionSuccessful is skipped, and the caller gets no
            // sign of the failure.
            DBUtil.beginTransaction();
            if (bookmarked) {
                DBUtil.executeDBRequest(new TableBookmarks.AddBookmark(this));
            } else {
                DBUtil.executeDBRequest(new TableBookmarks.RemoveBookmark(this));
            }
            DBUtil.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Guarded so endTransaction runs only while a transaction is open, which is not the
            // case if beginTransaction itself failed.
            if (DBUtil.inTransaction()) {
                DBUtil.endTransaction();
            }
        }
    }
    
    /**
     * @return health labels
     */
    public List<String> getHealthLabels() {
        return healthLabels;
    }

    /**
     * Set health labels
     *
     * @param healthLabels
     */
    protected void setHealthLabels(List<String> healthLabels) {
        this.healthLabels = healthLabels;
    }

    /**
     * @return diet labels
     */
    public List<String> getDietLabels() {
        return dietLabels;
    }

    /**
     * Set diet labels
     *
     * @param dietLabels
     */
    protected void setDietLabels(List<String> dietLabels) {
        this.dietLabels = dietLabels;
    }

    /**
     * @return list of ingredients
     */
    public List<String> getIngredientLines() {
        return ingredientLines;
    }

    /**
     * Set list of ingredients
     *
     * @param ingredientLines
     */
    protected void setIngredientLines(List<String> ingredientLines) {
        this.ingredientLines = ingredientLines;
    }

    /**
     * Get nutrients per recipe
     *
     * @return
     */
    public LinkedHashMap<String, NutrientInfo> getNutrients() {
        return nutrients;
    }

    /**
     * Set nutrients per recipe
     *
     * @param nutrients
     */
    protected void setNutrients(LinkedHashMap<String, NutrientInfo> nutrients) {
        this.nutrients = nutrients;
    }

    /**
     * @return zipped recipe object
     */
    public byte[] getBlob() {
        // Lazy load: a recipe built from a cursor never has its blob set, so the first call
        // queries the data row for this recipe; a null result leaves the field null and the next
        // call queries again.
        if (blob == null) {
            blob = DBUtil.executeDBRequest(new TableRecipes.GetRecipeData(this));
        }
        return blob;
    }

    /**
     * Set recipe object
     *
     * @param blob
     */
    protected void setBlob(byte[] blob) {
        this.blob = blob;
    }

    /**
     * Get information about nutrient for recipe by position
     *
     * @param position
     * @return
     */
    public NutrientInfo getNutrientInfo(int position) {
        // Copies every value into a new array on each call, so each lookup costs O(n); position
        // follows insertion order, e.g. position 0 is the first digest entry kept. A position
        // outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
        NutrientInfo[] niArray = new NutrientInfo[nutrients.size()];
        nutrients.values().toArray(niArray);
        return niArray[position];
    }

    /**
     * Calculate calories per recipe's serving
     *
     * @return
     */
    public double getCaloriesPerServing() {
        // Uses the recipe's own yield as the number of servings.
        return getCaloriesPerServing(getYield());
    }

    /**
     * Calculate calories per some servings
     *
     * @param servings
     * @return
     */
    public double getCaloriesPerServing(double servings) {
        // Plain double division: calories 1200 with servings 4 gives 300.0; servings 0 gives
        // Infinity, or NaN when calories is also 0, rather than an exception.
        return calories / servings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecipeModel)) return false;

        RecipeModel that = (RecipeModel) o;

        // Equality depends on uri alone, so a search result and the same recipe loaded from the
        // database compare equal even though their ids differ.
        return uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, which compares only uri.
        return uri.hashCode();
    }

    @Override
    public String toString() {
        // Shows only a subset of the fields.
        return "RecipeModel{" +
                "label='" + label + '\'' +
                ", source='" + source + '\'' +
                ", uri='" + uri + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", calories=" + calories +
                ", totalWeight=" + totalWeight +
                '}';
    }

    /**
     * Create new object from json from the searches result
     *
     * @param jo
     * @return
     */
    public static RecipeModel fromJSONObject(JSONObject jo) {
        RecipeModel recipe;

        // Each key is copied only when JsonUtil.hasValidKey accepts it, so absent keys keep the
        // defaults: null strings, 0.0 numbers, empty lists. Any JSONException, such as a key
        // holding the wrong type, makes the whole method return null rather than a partly filled
        // recipe.
        try {
            recipe = new RecipeModel();
            if (JsonUtil.hasValidKey(jo, "label")) {
                recipe.setLabel(jo.getString("label"));
            }
            if (JsonUtil.hasValidKey(jo, "image")) {
                recipe.setImage(jo.getString("image"));
            }
            if (JsonUtil.hasValidKey(jo, "source")) {
                recipe.setSource(jo.getString("source"));
            }
            if (JsonUtil.hasValidKey(jo, "sourceIcon")) {
                recipe.setSourceImage(jo.getString("sourceIcon"));
            }
            if (JsonUtil.hasValidKey(jo, "uri")) {
                recipe.setUri(jo.getString("uri"));
            }
            if (JsonUtil.hasValidKey(jo, "url")) {
                recipe.setSourceUrl(jo.getString("url"));
            }
            if (JsonUtil.hasValidKey(jo, "shareAs")) {
                recipe.setShareUrl(jo.getString("shareAs"));
            }
            if (JsonUtil.hasValidKey(jo, "calories")) {
                recipe.setCalories(jo.getDouble("calories"));
            }
            if (JsonUtil.hasValidKey(jo, "totalWeight")) {
                recipe.setTotalWeight(jo.getDouble("totalWeight"));
            }
            if (JsonUtil.hasValidKey(jo, "yield")) {
                recipe.setYield(jo.getDouble("yield"));
            }
            if (JsonUtil.hasValidKey(jo, "totalDaily")) {
                // daily is read two objects deep, from totalDaily.ENERC_KCAL.quantity; a missing
                // level simply leaves it at 0.0.
                JSONObject daily = jo.getJSONObject("totalDaily");
                if (JsonUtil.hasValidKey(daily, "ENERC_KCAL")) {
                    JSONObject energy = daily.getJSONObject("ENERC_KCAL");
                    if (JsonUtil.hasValidKey(energy, "quantity")) {
                        recipe.setDaily(energy.getDouble("quantity"));
                    }
                }
            }
            if (JsonUtil.hasValidKey(jo, "healthLabels")) {
                recipe.setHealthLabels(JsonUtil.getStringList(jo, "healthLabels"));
            }
            if (JsonUtil.hasValidKey(jo, "dietLabels")) {
                recipe.setDietLabels(JsonUtil.getStringList(jo, "dietLabels"));
            }
            if (JsonUtil.hasValidKey(jo, "ingredientLines")) {
                recipe.setIngredientLines(JsonUtil.getStringList(jo, "ingredientLines"));
            }
            if (JsonUtil.hasValidKey(jo, "digest")) {
                LinkedHashMap<String, NutrientInfo> nutritionMap;
                JSONArray nutrientsJsonArray = jo.getJSONArray("digest");
                NutrientInfo ni;
                nutritionMap = new LinkedHashMap<>();
                // Entries for which NutrientInfo.fromJSONObject returns null are skipped; a
                // repeated label replaces the earlier value but keeps the earlier entry's position
                // in the LinkedHashMap.
                for (int i = 0; i < nutrientsJsonArray.length(); i++) {
                    ni = NutrientInfo.fromJSONObject(nutrientsJsonArray.getJSONObject(i));
                    if (ni != null) {
                        nutritionMap.put(ni.getLabel(), ni);
                    }
                }
                recipe.setNutrients(nutritionMap);
            }
            // Only the four list-valued keys go into the blob, in the same layout
            // generateMapObject parses back; the scalar fields are restored there from their own
            // cursor columns.
            JSONObject blobObject = new JSONObject();
            if (JsonUtil.hasValidKey(jo, "healthLabels")) {
                blobObject.put("healthLabels", jo.getJSONArray("healthLabels"));
            }
            if (JsonUtil.hasValidKey(jo, "dietLabels")) {
                blobObject.put("dietLabels", jo.getJSONArray("dietLabels"));
            }
            if (JsonUtil.hasValidKey(jo, "ingredientLines")) {
                blobObject.put("ingredientLines", jo.getJSONArray("ingredientLines"));
            }
            if (JsonUtil.hasValidKey(jo, "digest")) {
                blobObject.put("digest", jo.getJSONArray("digest"));
            }
            // The blob is built even when none of the four keys exist, giving the gzipped text of
            // an empty JSON object.
            recipe.setBlob(GZipUtil.zip(blobObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            recipe = null;
        }

        return recipe;
    }

    /**
     * Create recipe object from db cursor
     *
     * @param c
     * @return
     */
    public static RecipeModel generateMapObject(Cursor c) {
        byte[] data;
        JSONObject jo;
        RecipeModel recipe = null;

        // A recipe is built only when the cursor sits on a row; an empty cursor, or one before the
        // first or after the last row, gives null, so callers must move the cursor first.
        if (c.getCount() > 0 && !c.isBeforeFirst() && !c.isAfterLast()) {
            recipe = new RecipeModel();
            // These column names must match the columns of the cursor's query; getColumnIndex
            // returns -1 for a name it does not find.
            recipe.setId(c.getLong(c.getColumnIndex("_id")));
            recipe.setPageID(c.getLong(c.getColumnIndex("page_id")));
            recipe.setLabel(c.getString(c.getColumnIndex("label")));
            recipe.setImage(c.getString(c.getColumnIndex("image")));
            recipe.setSource(c.getString(c.getColumnIndex("source")));
            recipe.setSourceImage(c.getString(c.getColumnIndex("source_icon")));
            recipe.setUri(c.getString(c.getColumnIndex("uri")));
            recipe.setSourceUrl(c.getString(c.getColumnIndex("source_url")));
            recipe.setShareUrl(c.getString(c.getColumnIndex("share_url")));
            recipe.setCalories(c.getDouble(c.getColumnIndex("calories")));
            recipe.setTotalWeight(c.getDouble(c.getColumnIndex("total_weight")));
            recipe.setYield(c.getDouble(c.getColumnIndex("yield")));
            recipe.setDaily(c.getDouble(c.getColumnIndex("daily")));
            recipe.setResponseOrder(c.getInt(c.getColumnIndex("page_location")));

            // The blob comes from a separate request keyed by the recipe filled so far; the bytes
            // are parsed but not stored in the blob field, so a later getBlob queries again. With
            // no data row the list fields stay empty.
            data = DBUtil.executeDBRequest(new TableRecipes.GetRecipeData(recipe));
            if (data != null) {
                try {
                    // Parses the same layout fromJSONObject writes; any JSONException discards the
                    // whole recipe and the method returns null.
                    jo = new JSONObject(GZipUtil.unzip(data));
                    if (JsonUtil.hasValidKey(jo, "healthLabels")) {
                        recipe.setHealthLabels(JsonUtil.getStringList(jo, "healthLabels"));
                    }
                    if (JsonUtil.hasValidKey(jo, "dietLabels")) {
                        recipe.setDietLabels(JsonUtil.getStringList(jo, "dietLabels"));
                    }
                    if (JsonUtil.hasValidKey(jo, "ingredientLines")) {
                        recipe.setIngredientLines(JsonUtil.getStringList(jo, "ingredientLines"));
                    }
                    if (JsonUtil.hasValidKey(jo, "digest")) {
                        LinkedHashMap<String, NutrientInfo> nutritionMap;
                        JSONArray nutrientsJsonArray = jo.getJSONArray("digest");
                        NutrientInfo ni;
                        nutritionMap = new LinkedHashMap<>();
                        for (int i = 0; i < nutrientsJsonArray.length(); i++) {
                            ni = NutrientInfo.fromJSONObject(nutrientsJsonArray.getJSONObject(i));
                            if (ni != null) {
                                nutritionMap.put(ni.getLabel(), ni);
                            }
                        }
                        recipe.setNutrients(nutritionMap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recipe = null;
                }
            }
        }

        return recipe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly.
        dest.writeInt(responseOrder);
        dest.writeLong(id);
        dest.writeLong(pageID);
        dest.writeString(label);
        dest.writeString(image);
        dest.writeString(source);
        dest.writeString(sourceImage);
        dest.writeString(uri);
        dest.writeString(sourceUrl);
        dest.writeString(shareUrl);
        dest.writeDouble(calories);
        dest.writeDouble(totalWeight);
        dest.writeDouble(yield);
        dest.writeDouble(daily);

        dest.writeStringList(healthLabels);
        dest.writeStringList(dietLabels);
        dest.writeStringList(ingredientLines);
        dest.writeMap(nutrients);
        // getBlob may query the database here if the blob is not loaded yet; the extra length int,
        // -1 for null, is the value the Parcel constructor reads and drops before createByteArray.
        byte[] b = getBlob();
        dest.writeInt(b == null ? -1 : b.length);
        dest.writeByteArray(b);
    }

    /**
     * Lets Android rebuild recipes from a Parcel through the private Parcel constructor.
     */
    public static final Creator<RecipeModel> CREATOR = new Creator<RecipeModel>() {
        @Override
        public RecipeModel createFromParcel(Parcel in) {
            return new RecipeModel(in);
        }

        @Override
        public RecipeModel[] newArray(int size) {
            return new RecipeModel[size];
        }
    };
}
