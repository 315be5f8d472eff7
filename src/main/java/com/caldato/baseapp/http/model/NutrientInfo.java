/*
 * Represents one nutrient entry with a label, unit, total amount, daily value, RDI flag and
 * optional nested entries, built from JSON and passed between Android components as a Parcelable.
 * fromJSONObject reads each key only when present and recurses into the sub array. writeToParcel
 * and the parcel constructor must write and read the fields in the same order, including the
 * nested list.
 */
package com.caldato.baseapp.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldato.baseapp.utils.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutrientInfo implements Parcelable {

    private String label;
    private String unit;
    private double total;
    private double daily;

    private boolean hasRDI;
    /**
     * Null when the JSON had no sub key. After a round trip through a parcel it is always a list,
     * possibly empty, because the parcel constructor creates one.
     */
    private ArrayList<NutrientInfo> subElements;

    private NutrientInfo(){}

    public String getLabel(){
        return label;
    }

    protected void setLabel(String label){
        this.label = label;
    }

    public String getUnit() {
        return unit;
    }

    protected void setUnit(String unit) {
        this.unit = unit;
    }

    public double getTotal() {
        return total;
    }

    protected void setTotal(double total) {
        this.total = total;
    }

    public double getDaily() {
        return daily;
    }

    protected void setDaily(double daily) {
        this.daily = daily;
    }

    public boolean isHasRDI() {
        return hasRDI;
    }

    protected void setHasRDI(boolean hasRDI) {
        this.hasRDI = hasRDI;
    }

    public ArrayList<NutrientInfo> getSubElements() {
        return subElements;
    }

    protected void setSubElements(ArrayList<NutrientInfo> subElements) {
        this.subElements = subElements;
    }

    /**
     * label must be set, and it stays null when the JSON lacked a label key. The match is exact
     * and case-sensitive.
     */
    public boolean isProteinGroup() { return label.equals("Protein"); }

    public boolean isFatGroup() { return label.equals("Fat"); }

    public boolean isCarbsGroup() { return label.equals("Carbs"); }

    public static NutrientInfo fromJSONObject(JSONObject jo){
        NutrientInfo info = null;
        try {
            info = new NutrientInfo();

            if(JsonUtil.hasValidKey(jo, "label"))
                info.setLabel(jo.getString("label"));

            if(JsonUtil.hasValidKey(jo, "unit"))
                info.setUnit(jo.getString("unit"));

            // Absent numeric keys leave total and daily at 0 and hasRDI at false.
            if(JsonUtil.hasValidKey(jo, "total"))
                info.setTotal(jo.getDouble("total"));

            if(JsonUtil.hasValidKey(jo, "daily"))
                info.setDaily(jo.getDouble("daily"));

            if(JsonUtil.hasValidKey(jo, "hasRDI"))
                info.setHasRDI(jo.getBoolean("hasRDI"));

            if (JsonUtil.hasValidKey(jo, "sub")) {
                info.setSubElements(new ArrayList<NutrientInfo>());
                JSONArray subJSON = jo.getJSONArray("sub");
                // Each child is parsed by a recursive call that catches its own JSONException and
                // returns null, so a bad child adds a null entry rather than failing the parent. A
                // sub element that is not an object throws here instead, which makes the whole
                // result null.
                for (int i = 0; i < subJSON.length(); i++)
                    info.getSubElements().add(NutrientInfo.fromJSONObject(subJSON.getJSONObject(i)));
            }
        } catch(JSONException e){
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    public static final Creator<NutrientInfo> CREATOR = new Creator<NutrientInfo>() {
        @Override
        public NutrientInfo createFromParcel(Parcel in) {
            return new NutrientInfo(in);
        }

        @Override
        public NutrientInfo[] newArray(int size) {
            return new NutrientInfo[size];
        }
    };

    private NutrientInfo(Parcel in) {
        label = in.readString();
        unit = in.readString();
        total = in.readDouble();
        daily = in.readDouble();
        // hasRDI travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        hasRDI = in.readByte() == 1;
        // readTypedList fills an existing list, so one is created first.
        subElements = new ArrayList<>();
        in.readTypedList(subElements, NutrientInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(unit);
        dest.writeDouble(total);
        dest.writeDouble(daily);
        dest.writeByte((byte)(hasRDI ? 1 : 0));
        dest.writeTypedList(subElements);
    }
}
