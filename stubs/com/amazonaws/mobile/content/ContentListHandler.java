/*
 * Stand-in for the AWS Mobile Hub listing handler: it gets pages of items, and returns whether it
 * wants more.
 */
package com.amazonaws.mobile.content;

import java.util.List;

public interface ContentListHandler {
    boolean onContentReceived(int startIndex, List<ContentItem> partialResults, boolean hasMore);

    void onError(Exception ex);
}
