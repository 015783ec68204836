/*
 * Holds one filter as Gson serializes it: a key, a display name and a list of choices, each
 * written as n for its name and v for its value.
 */
package com.github.ralmelia.parser.merge.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Filter {
    @SerializedName("key")
    private String key;
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private List<Value> value;

    public Filter(String key, String name, List<Value> value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }

    /**
     * One choice. The one-argument constructor uses the same string for name and value, so
     * Value("x") serializes with n and v both x.
     */
    public static class Value {
        @SerializedName("n")
        private String n;
        @SerializedName("v")
        private String v;

        public Value(String n) {
            this(n, n);
        }

        public Value(String n, String v) {
            this.n = n;
            this.v = v;
        }
    }
}
