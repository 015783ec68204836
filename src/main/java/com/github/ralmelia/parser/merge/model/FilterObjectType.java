package com.github.ralmelia.parser.merge.model;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;

// The filters map as parseFiltersJson reads it from a JSONObject.
public class FilterObjectType extends TypeToken<LinkedHashMap<String, List<Filter>>> {
}
