/*
 * Parses an answer and hands out data.result without nulls: each missing level is replaced by a
 * fresh empty object.
 */
package com.github.ralmelia.parser.merge.model;

import com.github.ralmelia.parser.merge.session.JsonUtil;

// An answer wrapping one ApiResult: data.result.
public class ResultResponse {
    private Data data;

    public static ResultResponse parse(String json) {
        ResultResponse response = JsonUtil.fromJson(json, ResultResponse.class);
        return response == null ? new ResultResponse() : response;
    }

    /**
     * When data is missing, a new Data is built on every call, so changes made to it are not kept.
     */
    public Data getData() { return data == null ? new Data() : data; }

    public static class Data {
        private ApiResult result;

        public ApiResult getResult() { return result == null ? new ApiResult() : result; }
    }
}
