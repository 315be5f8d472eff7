/*
 * Sends profile changes to the account action "update". Token and version travel in the fixed
 * template, every other field is added by paramsAddon only when set, and the reply is parsed into
 * a Profile by ProfileRequest.parseProfile.
 */
package com.caldato.baseapp.http.impl.AccountManagement;

/**
 * Updates the profile fields that are given: null strings and 0 numbers mean "unchanged" and are not sent.
 * The version is always sent (the server refuses an update of an older version).
 */
public class UpdateProfileRequest extends AccountRequest {

    private String userName = null;
    private String firstName = null;
    private String lastName = null;
    private String gender = null;
    private String facebookToken = null;
    private String activityLevel = null;
    private String dateOfBirth = null;
    /**
     * Any weight or height of 0 or less is left out, so 0 itself can never be sent as a value.
     */
    private int weightKg = 0;
    private int heightCm = 0;

    public UpdateProfileRequest(String userName, String firstName, String lastName, String gender, int version,
                                String facebookToken, String activityLevel, String dateOfBirth,
                                int weightKg, int heightCm, String token) {
        // The version is turned into text here so it fills its %s slot like the other values.
        super("update", "token=%s&version=%s", token, String.valueOf(version));
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.facebookToken = facebookToken;
        this.activityLevel = activityLevel;
        this.dateOfBirth = dateOfBirth;
        this.weightKg = weightKg;
        this.heightCm = heightCm;
    }

    @Override
    protected String paramsAddon() {
        // Builds the optional part in a fixed order, with strings encoded and numbers appended as
        // plain digits. For userName "Ann", weightKg 70 and everything else unset, it gives
        // "&userName=" plus the encoded name plus "&weightKg=70". With nothing set it returns an
        // empty string.
        StringBuilder sb = new StringBuilder();
        if (userName != null) {
            sb.append("&userName=").append(encodeParam(userName));
        }
        if (firstName != null) {
            sb.append("&firstName=").append(encodeParam(firstName));
        }
        if (lastName != null) {
            sb.append("&lastName=").append(encodeParam(lastName));
        }
        if (gender != null) {
            sb.append("&gender=").append(encodeParam(gender));
        }
        if (facebookToken != null) {
            sb.append("&facebookToken=").append(encodeParam(facebookToken));
        }
        if (activityLevel != null) {
            sb.append("&activityLevel=").append(encodeParam(activityLevel));
        }
        if (dateOfBirth != null) {
            sb.append("&dateOfBirth=").append(encodeParam(dateOfBirth));
        }
        if (weightKg > 0) {
            sb.append("&weightKg=").append(weightKg);
        }
        if (heightCm > 0) {
            sb.append("&heightCm=").append(heightCm);
        }
        return sb.toString();
    }

    @Override
    protected Object parseResponse(String response) {
        return ProfileRequest.parseProfile(response);
    }
}
