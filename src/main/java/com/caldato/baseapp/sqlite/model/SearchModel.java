/*
 * Records one search query with its time, result count and selected refine filters, turning the
 * filter list into a JSON string that fits a single database column and can be read back. The
 * public constructor builds that string, and generateMapObject reloads a stored row. The four
 * filter getters reparse the string on every call and return null when it is absent or unreadable.
 * Objects also round-trip through an Android Parcel.
 */
package com.caldato.baseapp.sqlite.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.caldato.baseapp.refine.CaloriesRefineItem;
import com.caldato.baseapp.refine.CheckBoxRefineItem;
import com.caldato.baseapp.refine.IngredientsRefineItem;
import com.caldato.baseapp.refine.RefineItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for working with Search history
 */
public class SearchModel implements Parcelable {
    /**
     * Keys of the filtersString JSON; the getters read with the same constants the constructor
     * writes.
     */
    private static final String CALORIES_STRING = "calories", DIET_STRING = "dietTypes", INGREDIENTS_STRING = "ingredients",
            RESTRICTIONS_STRING = "restrictions";

    /**
     * Stays -1 until a database row supplies it.
     */
    private Long id;
    private long time;
    private String search;
    private String filtersString;
    /**
     * Filled from the elements_count column; both constructors leave it at 0.
     */
    private int elementsCount;

    /**
     * Used only by generateMapObject, which then overwrites every field from the cursor.
     */
    private SearchModel() {
        this(System.currentTimeMillis(), null, null);
    }

    public SearchModel(long time, String search, List<RefineItem> allSelectedFilters) {
        id = -1L;
        this.time = time;
        this.search = search;
        // With a null filter list filtersString stays null, and every filter getter then returns
        // null.
        if (allSelectedFilters != null) {
            try {
                JSONObject filtersJSON = new JSONObject();

                String caloriesFilter = null, ingredientsFilter = null;
                JSONArray dietFilter = new JSONArray(), restrictionsFilter = new JSONArray();

                // Checkbox items are sorted into the diet or restrictions arrays by key; for
                // calories and ingredients only the last item of each type is kept. RefineItem
                // types not named here are ignored.
                for (RefineItem refineItem : allSelectedFilters) {
                    if (refineItem instanceof CheckBoxRefineItem) {
                        if (refineItem.getKey().equals("diet")) {
                            dietFilter.put(refineItem.getValue());
                        } else if (refineItem.getKey().equals("health")) {
                            restrictionsFilter.put(refineItem.getValue());
                        } else {
                            // This IllegalArgumentException is not caught by the JSONException
                            // handler below, so it propagates out of the constructor.
                            throw new IllegalArgumentException("filter isn't supported");
                        }
                    } else if (refineItem instanceof CaloriesRefineItem) {
                        caloriesFilter = ((CaloriesRefineItem) refineItem).toJson();
                    } else if (refineItem instanceof IngredientsRefineItem) {
                        ingredientsFilter = ((IngredientsRefineItem) refineItem).toJson();
                    }
                }

                // JSONObject.put with a null value removes the key, so with no calories item the
                // stored string has no calories key and getCalories later returns null. The two
                // arrays are always written, even when empty: an empty filter list gives
                // {"dietTypes":[],"restrictions":[]}.
                filtersJSON.put(CALORIES_STRING, caloriesFilter);
                filtersJSON.put(INGREDIENTS_STRING, ingredientsFilter);
                filtersJSON.put(DIET_STRING, dietFilter);
                filtersJSON.put(RESTRICTIONS_STRING, restrictionsFilter);

                filtersString = filtersJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
     * Timestamp when search was done
     *
     * @return
     */
    public long getTime() {
        return time;
    }

    /**
     * Set timestamp when search was done
     *
     * @param time
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Get search query
     *
     * @return
     */
    public String getSearch() {
        return search;
    }

    /**
     * Set search query
     *
     * @param search
     */
    protected void setSearch(String search) {
        this.search = search;
    }

    /**
     * Get string for filters
     */
    public String getFiltersString() {
        return filtersString;
    }

    /**
     * Set string for filters
     *
     * @param filtersString
     */
    protected void setFiltersString(String filtersString) {
        this.filtersString = filtersString;
    }

    /**
     * @return elements quantity
     */
    public int getElementsCount() {
        return elementsCount;
    }

    /**
     * Set elements quantity
     *
     * @param elementsCount
     */
    public void setElementsCount(int elementsCount) {
        this.elementsCount = elementsCount;
    }

    /**
     * Generate search object from db cursor
     *
     * @param c
     * @return
     */
    public static SearchModel generateMapObject(Cursor c) {
        // Assumes the caller has already moved the cursor onto a row; unlike
        // RecipeModel.generateMapObject it checks no position.
        SearchModel search = new SearchModel();
        search.setId(c.getLong(c.getColumnIndex("_id")));
        search.setTime(c.getLong(c.getColumnIndex("time")));
        search.setSearch(c.getString(c.getColumnIndex("search")));
        search.setFiltersString(c.getString(c.getColumnIndex("refines")));
        search.setElementsCount(c.getInt(c.getColumnIndex("elements_count")));

        return search;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order.
        dest.writeLong(id);
        dest.writeString(search);
        dest.writeLong(time);
        dest.writeString(filtersString);
        dest.writeInt(elementsCount);
    }

    public List<String> getRestrictions() {
        if (filtersString != null) {
            try {
                // Builds a new list on each call; an empty array gives an empty list, while a
                // missing key or unparsable string is printed and gives null.
                JSONArray jsonArray = new JSONObject(filtersString).getJSONArray(RESTRICTIONS_STRING);

                List<String> list = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }

                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public List<String> getDietTypes() {
        if (filtersString != null) {
            try {
                // Same pattern as getRestrictions, reading the dietTypes array.
                JSONArray jsonArray = new JSONObject(filtersString).getJSONArray(DIET_STRING);

                List<String> list = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }

                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getCalories() {
        if (filtersString != null) {
            try {
                // Returns the calories filter's JSON text as stored; a missing key throws
                // JSONException here, which is printed and turned into null.
                return new JSONObject(filtersString).getString(CALORIES_STRING);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getIngredients() {
        if (filtersString != null) {
            try {
                // Same pattern as getCalories, for the ingredients filter.
                return new JSONObject(filtersString).getString(INGREDIENTS_STRING);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private SearchModel(Parcel in) {
        id = in.readLong();
        search = in.readString();
        time = in.readLong();
        filtersString = in.readString();
        elementsCount = in.readInt();
    }

    /**
     * Lets Android rebuild SearchModel objects from a Parcel through the private Parcel
     * constructor.
     */
    public static final Creator<SearchModel> CREATOR = new Creator<SearchModel>() {
        @Override
        public SearchModel createFromParcel(Parcel in) {
            return new SearchModel(in);
        }

        @Override
        public SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    };
}
