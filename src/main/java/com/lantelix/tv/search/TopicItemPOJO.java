/*
 * Holds one serializable topic's name and id, with no methods.
 */
package com.lantelix.tv.search;

import java.io.Serializable;

public class TopicItemPOJO implements Serializable{
    String topicName;
    String topicId;
}
