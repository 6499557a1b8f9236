package com.dornedor.barcode.model;

import java.util.concurrent.Callable;

/**
 * Is extended implementation of {@link CallWrapper} that gets first image
 * for concrete barcode card text.
 *
 */

public class GoogleImageSearchRequest extends CallWrapper<String> {

    /*
     * query we want to get image for
     */
    private final String m_searchQuery;

    /**
     * Creates instance for future call with query param
     *
     * @param query query concrete query
     */

    private GoogleImageSearchRequest(final String query) {
        // Private, so forQuery is the only way to create an instance.
        this.m_searchQuery = query;
    }

    /**
     * Creates instance of {@link Callable} implementation that looks up the first image for the query.
     *
     * @return instance of request
     */

    @Override
    public Callable<String> createCallableAction() {
        // The Callable does nothing until execute() subscribes. Its exceptions then reach the
        // listener's error callback.
        return new Callable<String>() {
            @Override
            public String call() throws Exception {
                    return GoogleImageSearch.getFirstImageUrl(m_searchQuery);
            }
        };
    }

    /**
     * Creates concrete instance for query
     *
     * @param query text card for retrieving image
     * @return instance of {@link GoogleImageSearchRequest} request type variable
     */

    public static GoogleImageSearchRequest forQuery(final String query) {
        return new GoogleImageSearchRequest(query);
    }
}
