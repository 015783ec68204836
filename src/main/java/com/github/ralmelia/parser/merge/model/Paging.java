/*
 * Reads a listing's paging numbers from JSON. There are no setters, so values come only from
 * deserialization, and fields absent from the JSON stay 0.
 */
package com.github.ralmelia.parser.merge.model;

// The paging of a listing page: page number, page size, entries on this page, entries in all.
public class Paging {
    private int page;
    private int pageSize;
    private int count;
    private int total;

    public int getPage() { return page; }

    public int getPageSize() { return pageSize; }

    public int getCount() { return count; }

    public int getTotal() { return total; }
}
