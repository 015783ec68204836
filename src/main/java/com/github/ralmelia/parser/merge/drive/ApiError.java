/*
 * Models the error fields of a JSON API response and decides whether the response reports an
 * error. parse turns the body into an instance and never returns null, so callers can call
 * hasError directly on the result.
 */
package com.github.ralmelia.parser.merge.drive;

import android.text.TextUtils;

import com.github.ralmelia.parser.merge.session.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ApiError {
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("error")
    private String error;

    @SerializedName("error_description")
    private String errorDescription;

    /**
     * When JsonUtil yields null, an empty instance is returned instead; its fields are all unset,
     * so hasError on it returns false.
     */
    public static ApiError parse(String json) {
        ApiError error = JsonUtil.fromJson(json, ApiError.class);
        return error != null ? error : new ApiError();
    }

    public int getErrorCode() { return errorCode; }

    /**
     * Any one of the three fields is enough: for example, error_code 0 with a non-empty
     * error_description still counts as an error.
     */
    public boolean hasError() { return errorCode != 0 || !TextUtils.isEmpty(error) || !TextUtils.isEmpty(errorDescription); }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
