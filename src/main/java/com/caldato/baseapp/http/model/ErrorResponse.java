/*
 * Turns a server error JSON object into an ErrorResponse holding an error code string, a display
 * message and a numeric code. fromJSONObject picks each field from alternative keys in a fixed
 * priority. It resolves the message by looking up an app string resource named after the error,
 * falling back first to the server's own text and then to a generic string.
 */
package com.caldato.baseapp.http.model;

import android.util.Log;

import com.caldato.baseapp.App;
import com.caldato.baseapp.R;
import com.caldato.baseapp.utils.JsonUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {
    private String message;
    private int code;
    private String error;

    private ErrorResponse(){}

    public String getMessage(){
        return message;
    }

    protected void setMessage(String message){
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    protected void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    protected void setError(String error) {
        this.error = error;
    }

    public static ErrorResponse fromJSONObject(JSONObject jo){
        try {
            ErrorResponse response = new ErrorResponse();

           // errorCode wins over error when both are present.
           if (JsonUtil.hasValidKey(jo, "errorCode")) {
              response.setError(jo.getString("errorCode"));
           } else if (JsonUtil.hasValidKey(jo, "error")){
               response.setError(jo.getString("error"));
           }

            String composedErrorCode = null;
            // The lookup name joins errorCode and param. For example, errorCode "FIELD-REQUIRED"
            // with param "email" gives "FIELD-REQUIRED_email", which becomes the resource name
            // field_required_email after lower-casing and dash replacement.
            if (JsonUtil.hasValidKey(jo, "errorCode")) {
                composedErrorCode = jo.getString("errorCode");

                if (JsonUtil.hasValidKey(jo, "param")) {
                    composedErrorCode += "_" + jo.getString("param");
                }
            }

            // Without errorCode, the server message itself is tried as a resource name. Because
            // that message is then also serverErrorDescription, the logged generic fallback below
            // is reached only when errorCode is present and message is not.
            if (composedErrorCode == null && JsonUtil.hasValidKey(jo, "message")) {
                composedErrorCode = jo.getString("message");
            }

            String serverErrorDescription = null;
            if (JsonUtil.hasValidKey(jo, "message")) {
                serverErrorDescription = jo.getString("message");
            }

            if (composedErrorCode != null) {
                // Locale.ENGLISH keeps lower-casing independent of the device language.
                if (getStringResourceByName(composedErrorCode.toLowerCase(Locale.ENGLISH)) != null) {
                    response.setMessage(getStringResourceByName(composedErrorCode.toLowerCase(Locale.ENGLISH)));
                } else if (serverErrorDescription != null) {
                    response.setMessage(serverErrorDescription);
                } else {
                    Log.e(ErrorResponse.class.getSimpleName(), "no resource for error - " + composedErrorCode);
                    response.setMessage(App.getInstance().getString(R.string.server_not_responding));
                }
            } else {
                response.setMessage(App.getInstance().getString(R.string.server_not_responding));
            }

            // httpStatus takes priority over code, and with neither, code stays 0.
            if(JsonUtil.hasValidKey(jo, "httpStatus")){
                response.setCode(jo.getInt("httpStatus"));
            }
            else if(JsonUtil.hasValidKey(jo, "code")){
                response.setCode(jo.getInt("code"));
            }

            return response;
        } catch (JSONException e){
            e.printStackTrace();
        }

        // Reached only when a JSONException was caught.
        return null;
    }

    private static String getStringResourceByName(String name) {
        String packageName = App.getInstance().getPackageName();

        // Dashes are swapped for underscores because Android resource names cannot contain them,
        // and getIdentifier returns 0 when no string resource has that name.
        int resId = App.getInstance().getResources().getIdentifier(name.replace('-', '_'), "string", packageName);

        if (resId == 0)  {
            return null;
        } else {
            return App.getInstance().getString(resId);
        }
    }
}
