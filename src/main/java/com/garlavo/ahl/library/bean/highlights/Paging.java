package com.garlavo.ahl.library.bean.highlights;

import java.io.Serializable;

/**
 * Paging data of a paged feed: the page returned and the number of pages.
 */
public class Paging implements Serializable {

    private static final long serialVersionUID = 7803725114620548171L;

    private int pageNumber;
    private int totalPages;

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return this.totalPages;
    }
}
