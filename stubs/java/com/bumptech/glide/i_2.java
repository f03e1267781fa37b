// Stand-in for Glide's RequestBuilder under its renamed name; all of its work is in RequestBuilder.
package com.bumptech.glide;

public class i_2<TranscodeType> extends RequestBuilder<TranscodeType> {

    i_2(RequestManager manager) {
        super(manager);
    }
}
