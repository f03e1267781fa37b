// Stand-in for the Giphy SDK's API interface (renamed): a ≈ search, b ≈ trending.
package com.giphy.sdk.core.a.a;

import com.giphy.sdk.core.models.a.b_2;

public interface c_2 {

    void a(String query, b_2 type, Integer limit, Integer offset, String rating, String lang,
           a<com.giphy.sdk.core.a.c.c_2> completionHandler);

    void b(b_2 type, Integer limit, Integer offset, String rating, a<com.giphy.sdk.core.a.c.c_2> completionHandler);
}
