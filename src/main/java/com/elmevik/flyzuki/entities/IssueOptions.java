/*
 * Bundles an optional filter option, an order option and a SearchDTO for an issue search. The
 * shorter constructors pass null for whichever parts they omit, and the no-argument constructor
 * leaves all three null until the setters are used.
 */
package com.elmevik.flyzuki.entities;

import com.elmevik.flyzuki.entities.enums.IssueSearchOptions;

/**
 * Encapsulates filter and order options
 */
public class IssueOptions {

    private IssueSearchOptions filterOptions;
    private IssueSearchOptions orderOptions;
    private SearchDTO searchDTO;

    public IssueOptions(IssueSearchOptions filterOptions, IssueSearchOptions orderOptions, SearchDTO searchDTO) {
        this.filterOptions = filterOptions;
        this.orderOptions = orderOptions;
        this.searchDTO = searchDTO;
    }

    public IssueOptions(IssueSearchOptions filterOptions, IssueSearchOptions orderOptions) {
        this(filterOptions, orderOptions, null);
    }

    public IssueOptions(IssueSearchOptions orderOptions, SearchDTO searchDTO) {
        this(null, orderOptions, searchDTO);
    }

    public IssueOptions(IssueSearchOptions orderOptions) {
        this(null, orderOptions, null);
    }

    public IssueOptions() {
    }

    public IssueSearchOptions getFilterOptions() {
        return filterOptions;
    }

    public void setFilterOptions(IssueSearchOptions filterOptions) {
        this.filterOptions = filterOptions;
    }

    public IssueSearchOptions getOrderOptions() {
        return orderOptions;
    }

    public void setOrderOptions(IssueSearchOptions orderOptions) {
        this.orderOptions = orderOptions;
    }

    public SearchDTO getSearchDTO() {
        return searchDTO;
    }

    public void setSearchDTO(SearchDTO searchDTO) {
        this.searchDTO = searchDTO;
    }
}
