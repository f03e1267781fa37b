package com.lantelix.tv;

/**
 * One row of the app-language list: the name shown and the locale language code it stands for.
 */
public class LanguageModel {

    public String name;
    public String code;

    public LanguageModel(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
