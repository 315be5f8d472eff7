package com.caldato.baseapp.sqlite.model;

import android.database.Cursor;

import com.caldato.baseapp.sqlite.TablePages;

/**
 * One page of search results: recipes [from, to) of a search
 */
public class PageModel {
    public static final int PAGE_SIZE = 10;

    private long id = -1L;
    private long page;
    private long from;
    private long to;

    private PageModel() {
    }

    /**
     * @param searchId local db id of the search
     * @param page     page number, 1-based
     */
    public PageModel(long searchId, long page) {
        this.page = page;
        from = (page - 1) * PAGE_SIZE;
        to = from + PAGE_SIZE;
    }

    /**
     * @return local db id
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPage() {
        return page;
    }

    public long getFrom() {
        return from;
    }

    /**
     * @return index after the last recipe of the page
     */
    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    /**
     * Generate page object from db cursor
     *
     * @param c
     * @return
     */
    public static PageModel generateMapObject(Cursor c) {
        PageModel page = new PageModel();
        page.id = c.getLong(c.getColumnIndex(TablePages.ID));
        page.page = c.getLong(c.getColumnIndex(TablePages.PAGE));
        page.from = c.getLong(c.getColumnIndex(TablePages.FROM));
        page.to = c.getLong(c.getColumnIndex(TablePages.TO));
        return page;
    }
}
