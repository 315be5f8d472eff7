/*
 * Holds a user's account profile parsed from a server JSON object and carried between Android
 * components as a Parcelable. fromJSONObject sets each field only when its key is valid, so
 * missing keys leave Java defaults. Most string getters turn null into an empty string so callers
 * need not check. writeToParcel and the parcel constructor must list the fields in the same order
 * and with the same types, so adding a field means changing both.
 */
package com.caldato.baseapp.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldato.baseapp.App;
import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements Parcelable {

    private String id;
    private boolean activated;
    private boolean emailConfirmed;
    private String email;
    private String facebookId;
    private String googleId;
    private String firstName;
    private String lastName;
    private String userName;
    private int version;
    private String gender;
    private String activityLevel;
    private String dateOfBirth;
    /**
     * Both stay 0 when the JSON omits the key.
     */
    private int weightKg = 0;
    private int heightCm = 0;

    private Profile(){}

    public String getId(){
        return id;
    }

    protected void setId(String id){
        this.id = id;
    }

    public boolean isActivated() {
        return activated;
    }

    protected void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isEmailConfirmed() { return emailConfirmed; }

    protected void setEmailConfirmed(boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }

    public String getEmail() {
        // Returns an empty string when unset, never null. The other name getters and the
        // linked-account id getters below behave the same way.
        return email == null ? "" : email;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookId() {
        return facebookId == null ? "" : facebookId;
    }

    protected void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * True only for a non-empty id, so both a missing and an empty facebookId count as unlinked.
     */
    public boolean hasLinkedFacebookAccount() {
        return getFacebookId().length() > 0;
    }

    public String getGoogleId() {
        return googleId == null ? "" : googleId;
    }

    protected void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public boolean hasLinkedGoogleAccount() {
        return getGoogleId().length() > 0;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    protected void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    protected void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    protected void setUserName(String userName) {
        this.userName = userName;
    }

    public int getVersion() {
        return version;
    }

    protected void setVersion(int version) {
        this.version = version;
    }

    public String getGender() {
        // Unlike the other strings, a missing gender yields the localized unspecified label rather
        // than an empty string, while writeToParcel still writes the raw null.
        return gender == null ? App.getInstance().getResources().getString(R.string.gender_unspecified) : gender;
    }

    protected void setGender(String gender) {
        this.gender = gender;
    }

    public String getFullName() {
        // Trimming drops the separator when a part is empty. First name "Ann" with no last name
        // gives "Ann " and then "Ann", and with neither name the result is an empty string.
        return (getFirstName() + " " + getLastName()).trim();
    }

    public String getImageUrl(ProfileImageSize size) {
        // The values are concatenated as they are, with the size contributing its lower-case text.
        // The token is read from AppContext at each call, so a URL built before a token change
        // keeps the old token.
        return "https://www.recipe-service.example/api/img?id=" + getId() + "&type=" + size.toString() + "&token=" + AppContext.getInstance().getToken();
    }

    /**
     * activityLevel and dateOfBirth return null when unset, unlike the name getters.
     */
    public String getActivityLevel() { return activityLevel; }

    public void setActivityLevel(String activityLevel) { this.activityLevel = activityLevel; }

    public String getDateOfBirth() { return dateOfBirth; }

    public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    public int getWeightKg() { return weightKg; }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    public int getHeightCm() {
        return heightCm;
    }

    public void setHeightCm(int heightCm) {
        this.heightCm = heightCm;
    }

    public static Profile fromJSONObject(JSONObject jo){
        Profile profile = null;
        try {
            profile = new Profile();

            if(JsonUtil.hasValidKey(jo, "id"))
                profile.setId(jo.getString("id"));

            if(JsonUtil.hasValidKey(jo, "activated"))
                profile.setActivated(jo.getBoolean("activated"));

            // The JSON key is confirmedEmail while the field is emailConfirmed.
            if(JsonUtil.hasValidKey(jo, "confirmedEmail"))
                profile.setEmailConfirmed(jo.getBoolean("confirmedEmail"));

            if(JsonUtil.hasValidKey(jo, "email"))
                profile.setEmail(jo.getString("email"));

            if(JsonUtil.hasValidKey(jo, "facebookId"))
                profile.setFacebookId(jo.getString("facebookId"));

            if(JsonUtil.hasValidKey(jo, "googleId"))
                profile.setGoogleId(jo.getString("googleId"));

            if(JsonUtil.hasValidKey(jo, "firstName"))
                profile.setFirstName(jo.getString("firstName"));

            if(JsonUtil.hasValidKey(jo, "lastName"))
                profile.setLastName(jo.getString("lastName"));

            if(JsonUtil.hasValidKey(jo, "userName"))
                profile.setUserName(jo.getString("userName"));

            if(JsonUtil.hasValidKey(jo, "version"))
                profile.setVersion(jo.getInt("version"));

            if(JsonUtil.hasValidKey(jo, "gender"))
                profile.setGender(jo.getString("gender"));

            if(JsonUtil.hasValidKey(jo, "activityLevel"))
                profile.setActivityLevel(jo.getString("activityLevel"));

            if(JsonUtil.hasValidKey(jo, "dateOfBirth"))
                profile.setDateOfBirth(jo.getString("dateOfBirth"));

            // weightKg and heightCm are read with getInt, so a fractional JSON number is
            // truncated.
            if(JsonUtil.hasValidKey(jo, "weightKg"))
                profile.setWeightKg(jo.getInt("weightKg"));

            if(JsonUtil.hasValidKey(jo, "heightCm"))
                profile.setHeightCm(jo.getInt("heightCm"));

        } catch (JSONException e) {
            // Returns null if any present key holds a value of the wrong type, because the
            // JSONException discards the partly filled profile.
            e.printStackTrace();
            profile = null;
        }

        return profile;
    }

    /**
     * Android uses this to rebuild a Profile from a parcel through the private constructor.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    private Profile(Parcel in) {
        id = in.readString();
        // Booleans are stored as bytes, with 1 meaning true. The read order here must mirror
        // writeToParcel exactly, or every later field is misread.
        activated = in.readByte() == 1;
        emailConfirmed = in.readByte() == 1;
        email = in.readString();
        facebookId = in.readString();
        googleId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userName = in.readString();
        version = in.readInt();
        gender = in.readString();
        activityLevel = in.readString();
        dateOfBirth = in.readString();
        weightKg = in.readInt();
        heightCm = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Raw fields are written rather than getter results, so nulls survive the round trip
        // instead of becoming empty strings.
        dest.writeString(id);
        dest.writeByte((byte) (activated ? 1 : 0));
        dest.writeByte((byte) (emailConfirmed ? 1 : 0));
        dest.writeString(email);
        dest.writeString(facebookId);
        dest.writeString(googleId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userName);
        dest.writeInt(version);
        dest.writeString(gender);
        dest.writeString(activityLevel);
        dest.writeString(dateOfBirth);
        dest.writeInt(weightKg);
        dest.writeInt(heightCm);
    }

    /**
     * toString returns the lower-case text placed in the image URL's type parameter.
     */
    public enum ProfileImageSize {

        SMALL("small"),
        BIG("big");

        private final String text;

        private ProfileImageSize(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
