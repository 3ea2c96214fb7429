/*
 * Gson fills one page of venues and its pagination counters from the answer's "venues" and
 * "pagination" keys. The getters return the parsed values as read, so any of them may be null when
 * its key is missing.
 */
package com.caldeno.user.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the venue list.
 */
public class VenuesResponse {
    @SerializedName("venues")
    @Expose
    private List<Venue> venues;
    @SerializedName("pagination")
    @Expose
    private Pagination pagination;

    /**
     * The list is the one Gson built, and it is null, not empty, when "venues" is absent.
     */
    public List<Venue> getVenues() {
        return venues;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Page counters; nextPage is null on the last page.
     */
    public static class Pagination {
        /**
         * All four counters are boxed Integers, so any of them may be null instead of 0, and
         * unboxing one into an int without a check would throw.
         */
        @SerializedName("total_pages")
        @Expose
        private Integer totalPages;
        @SerializedName("total_count")
        @Expose
        private Integer totalCount;
        @SerializedName("current_page")
        @Expose
        private Integer currentPage;
        @SerializedName("next_page")
        @Expose
        private Integer nextPage;

        public Integer getTotalPages() {
            return totalPages;
        }

        public Integer getTotalCount() {
            return totalCount;
        }

        public Integer getCurrentPage() {
            return currentPage;
        }

        public Integer getNextPage() {
            return nextPage;
        }
    }
}
