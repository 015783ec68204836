/*
 * Collects a category request through setters and sends it as JSON through toString.
 */
package com.github.ralmelia.parser.merge.filter;

import com.google.gson.Gson;

// The request body of a category page.
public class CategoryQuery {
    private String type;
    private String lang;
    private String year;
    private String sort;
    private int pageSize;
    private int page;

    public void setType(String type) {
        this.type = type;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // Gson leaves out string fields that were never set, while pageSize and page always
        // appear, as 0 if unset; setType("1") with setPage(2) gives type "1", pageSize 0 and page
        // 2.
        return new Gson().toJson(this);
    }
}
