package com.brivezo.client.util;

/**
 * Languages supported by the Brivezo API, each holding its language code.
 */
public enum Language {
    BENGALI("bn"),
    ENGLISH("en"),
    GUJARATI("gu"),
    HINDI("hi"),
    KANNADA("kn"),
    MALAYALAM("ml"),
    MARATHI("mr"),
    ODIA("or"),
    PUNJABI("pa"),
    SANSKRIT("sa"),
    TAMIL("ta"),
    TELUGU("te"),
    URDU("ur"),
    ASSAMESE("as"),
    BODO("brx"),
    MANIPURI("mni");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * Returns the language code sent to the API.
     *
     * @return The language code, e.g. "hi"
     */
    public String getCode() {
        return code;
    }
}
