/*
 * Empty class with no fields or methods, so it holds no chat data.
 */
package com.lantelix.tv.models;

public class ChatModel {
}
