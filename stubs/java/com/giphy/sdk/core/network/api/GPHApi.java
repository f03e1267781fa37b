// Stand-in for the Giphy SDK's API interface: search and trending.
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

public interface GPHApi {

    void search(String query, MediaType type, Integer limit, Integer offset, String rating, String lang,
                CompletionHandler<ListMediaResponse> completionHandler);

    void trending(MediaType type, Integer limit, Integer offset, String rating, CompletionHandler<ListMediaResponse> completionHandler);
}
