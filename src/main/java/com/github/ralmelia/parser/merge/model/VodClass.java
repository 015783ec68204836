/*
 * A category as Gson writes it, with id and name stored under type_id and type_name.
 */
package com.github.ralmelia.parser.merge.model;

import com.google.gson.annotations.SerializedName;

public class VodClass {
    @SerializedName("type_id")
    private String id;
    @SerializedName("type_name")
    private String name;

    public VodClass(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the id, which may be null.
     */
    public String getKey() {
        return id;
    }
}
