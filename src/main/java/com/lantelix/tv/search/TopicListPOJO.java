/*
 * Holds a serializable titled list of topics, which starts null.
 */
package com.lantelix.tv.search;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicListPOJO  implements Serializable {
    String title;
    ArrayList<TopicItemPOJO> topics;
}
