package com.dornedor.barcode.model;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helper class for OkHttp and GSON implementation of helper methods.
 * <p>
 *     At first it initializes and sends request via OkHttp third party network library.
 *  Then checks if received data is valid and retrieves first image link from json response.
 * </p>
 */

public class GoogleImageSearch {

    // endpoint for URL

    private static final String API_ENDPOINT_URL = "www.googleapis.com";

    // setting (a system property) that points the search at another base address

    public static final String BASE_URL_PROPERTY = "com.dornedor.barcode.search_base_url";


    // path for google api call

    private static final String URL_PATH = "/customsearch/v1/";

    // timeout in seconds in order to get data, otherwise OkHttp will return error

    private static final int REQUEST_TIMEOUT_IN_SECONDS = 5;

    // search query param key

    private static final String SEARCH_QUERY_KEY = "q";

    //  number of results to return key and it's value this time is 1


    private static final String NUMBER_OF_RESULTS_KEY = "num";

    /**
     * Only one result is requested, and the parser reads only items[0].
     */
    private static final String NUMBER_OF_RESULTS_VAL = "1";

   // offset constant num key and it's value

    private static final String OFFSET_KEY = "start";

    /**
     * An offset of 1 asks for results starting from the first one.
     */
    private static final String OFFSET_VAL = "1";


    // image size constant data, in this case will be xxlarge

    private static final String IMAGE_SIZE_KEY = "imgSize";

    private static final String IMAGE_SIZE_VAL = "xxlarge";

    // search type and it's value

    private static final String SEARCH_TYPE_KEY = "searchType";

    private static final String SEARCH_TYPE_VAL = "image";

    // api key and it's value

    private static final String API_KEY = "key";

    private static final String API_VAL = "YOUR_API_KEY";

    // custom search engine id field and it's value

    private static final String CX_ID_KEY = "cx";

    private static final String CX_ID_VAL = "YOUR_SEARCH_ENGINE_ID";

    /**
     * Method that managing requests and validates response data.
     *
     * @param searchQuery user card text which he wants to get first image for
     * @return link of the first found image
     * @throws IOException when the request fails or the response can't be read
     */

    public static String getFirstImageUrl(String searchQuery) throws IOException {
        Response response = call(searchQuery);
        // A non-2xx status becomes an IOException carrying the status code, and the body is closed
        // unread.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response.code());
        } else {
            // The body can be consumed only once, so this single string is passed to both JSON
            // readers.
            String jsonResponse = response.body().string();
            // Zero results is reported as an unchecked ImageNotFoundException rather than letting
            // the items lookup fail.
            if (isInvalidJsonResponse(jsonResponse)) {
                throw new ImageNotFoundException("Can't find image for text: " + searchQuery);
            } else {
                return getFirstImageUrlFromJson(jsonResponse);
            }
        }
    }

    /**
     * Constructs URL on desired route and then send request via OkHttp.
     *
     * @param query query to search for card text
     * @return response from API, represents whatever we want to get
     * @throws IOException thrown in situation when network errors occurs
     */

    private static Response call(String query) throws IOException {
        HttpUrl httpUrl = createURL(query);
        Request request = new Request.Builder()
                .url(httpUrl)
                .build();
        // A new client is built for every request. Connect and read each wait at most 5 seconds,
        // then execute() throws an IOException.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(REQUEST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .build();
        // This is a blocking call and must run off the main thread. CallWrapper.execute() arranges
        // that through Schedulers.io().
        return client.newCall(request).execute();
    }

    /**
     * Method checks if Json response is empty or not.
     *
     * @param json json response result
     * @return flag that is true when response is invalid
     */

    private static boolean isInvalidJsonResponse(String json) {
        // Reads queries.request[0].totalResults. BigDecimal.equals is scale-sensitive, so "0"
        // matches but "0.0" would not. If any key along the path is missing, a chained get returns
        // null and the next call throws NullPointerException.
        return new JsonParser().parse(json).getAsJsonObject().get("queries")
                .getAsJsonObject().get("request").getAsJsonArray().get(0)
                .getAsJsonObject().get("totalResults").getAsBigDecimal().equals(BigDecimal.ZERO);
    }

    /**
     * Process already validated Json response and retrieves first item.
     *
     * @param json valid json response
     * @return String first image link
     */

    private static String getFirstImageUrlFromJson(String json) {
        // Assumes items has at least one element. Call it only after isInvalidJsonResponse
        // returned false.
        return new JsonParser().parse(json).getAsJsonObject().
                get("items").
                getAsJsonArray().get(0).
                getAsJsonObject().
                get("link").getAsString();
    }

    /**
     * Method creates URL for OkHttp request with all corresponding parameters.
     *
     * @param query desired search query
     */

    private static HttpUrl createURL(String query) {
        // addQueryParameter percent-encodes the card text, so "milk & eggs" is sent as the single
        // value q=milk%20%26%20eggs. encodedPath takes URL_PATH as already encoded.
        return HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, "https://" + API_ENDPOINT_URL)).newBuilder()
                .encodedPath(URL_PATH)
                .addQueryParameter(CX_ID_KEY, CX_ID_VAL)
                .addQueryParameter(API_KEY, API_VAL)
                .addQueryParameter(SEARCH_TYPE_KEY, SEARCH_TYPE_VAL)
                .addQueryParameter(IMAGE_SIZE_KEY, IMAGE_SIZE_VAL)
                .addQueryParameter(OFFSET_KEY, OFFSET_VAL)
                .addQueryParameter(NUMBER_OF_RESULTS_KEY, NUMBER_OF_RESULTS_VAL)
                .addQueryParameter(SEARCH_QUERY_KEY, query)
                .build();
    }
}
