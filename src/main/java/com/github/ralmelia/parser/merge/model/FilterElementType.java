package com.github.ralmelia.parser.merge.model;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;

// The filters map as parseFilters reads it from a JsonElement.
public class FilterElementType extends TypeToken<LinkedHashMap<String, List<Filter>>> {
}
