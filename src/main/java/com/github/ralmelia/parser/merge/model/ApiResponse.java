/*
 * Wraps a parsed API reply whose getters never return null: a missing part yields a fresh default
 * that is not stored, so the status code reads 0 and the list reads empty when absent.
 */
package com.github.ralmelia.parser.merge.model;

import java.util.Collections;
import java.util.List;

// An API answer: its status, a play result, or a list of sites.
public class ApiResponse {
    private Status status;
    private PlayInfo result;
    private Data data;

    public Status getStatus() { return status == null ? new Status() : status; }

    public PlayInfo getResult() { return result == null ? new PlayInfo() : result; }

    public Data getData() { return data == null ? new Data() : data; }

    public static class Status {
        private int code;

        public int getCode() { return code; }
    }

    public static class Data {
        private List<SiteItem> list;

        public List<SiteItem> getList() { return list == null ? Collections.emptyList() : list; }
    }
}
