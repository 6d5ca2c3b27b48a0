package com.brivezo.client.exception;

/**
 * Exception thrown when a language pair is not supported for the requested service.
 * 
 * This exception is thrown when attempting to use a language pair that doesn't have
 * a corresponding service ID mapping in the Brivezo API.
 */
public class LanguagePairNotSupportedException extends Exception {
    
    private final String sourceLanguage;
    private final String targetLanguage;
    
    /**
     * Constructs a new LanguagePairNotSupportedException.
     *
     * @param sourceLanguage The source language code that was not supported
     * @param targetLanguage The target language code that was not supported
     */
    public LanguagePairNotSupportedException(String sourceLanguage, String targetLanguage) {
        // The message names the pair exactly as passed, including any null, so callers can show it
        // without rebuilding it.
        super(String.format("Language pair '%s' -> '%s' is not supported. " +
                          "Please check serviceIDWithLanguagePair.json for valid combinations.", 
                          sourceLanguage, targetLanguage));
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }
    
    /**
     * Constructs a new LanguagePairNotSupportedException with a custom message.
     *
     * @param message Custom error message
     */
    public LanguagePairNotSupportedException(String message) {
        super(message);
        // An exception built with only a message carries no pair, so both getters return null for
        // it.
        this.sourceLanguage = null;
        this.targetLanguage = null;
    }
    
    /**
     * Returns the source language code that was not supported.
     *
     * @return The source language code
     */
    public String getSourceLanguage() {
        return sourceLanguage;
    }
    
    /**
     * Returns the target language code that was not supported.
     *
     * @return The target language code
     */
    public String getTargetLanguage() {
        return targetLanguage;
    }
}
