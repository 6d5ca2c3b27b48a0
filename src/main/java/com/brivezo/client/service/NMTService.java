package com.brivezo.client.service;

import com.brivezo.client.exception.LanguagePairNotSupportedException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service for Neural Machine Translation (NMT) operations.
 * 
 * This service provides functionality to translate text between multiple
 * Indian languages using the Brivezo API.
 */
public class NMTService {
    
    private final RequestHandler handler;
    
    /**
     * Constructs a new NMTService with the given request handler.
     *
     * @param handler The request handler for API communication
     */
    public NMTService(RequestHandler handler) {
        this.handler = handler;
    }
    
    /**
     * Translates text from source language to target language using default service ID.
     *
     * @param text Text to be translated
     * @param sourceLang Source language code (ISO 639-1)
     * @param targetLang Target language code (ISO 639-1)
     * @return Translated text
     * @throws Exception if the translation fails or API request fails
     */
    public String translate(String text, String sourceLang, String targetLang) throws Exception {
        return translate(text, sourceLang, targetLang, null, null, null, null);
    }
    
    /**
     * Translates text with full configuration options.
     *
     * @param text Text to be translated
     * @param sourceLang Source language code (ISO 639-1)
     * @param targetLang Target language code (ISO 639-1)
     * @param serviceId Specific translation service ID (optional)
     * @param numTranslation Value sent as the "numTranslation" config option (default: "True")
     * @param preProcessors List of preprocessing options (optional)
     * @param postProcessors List of postprocessing options (optional)
     * @return Translated text
     * @throws Exception if the translation fails or API request fails
     */
    public String translate(String text, String sourceLang, String targetLang, String serviceId, 
                          String numTranslation, List<String> preProcessors, List<String> postProcessors) throws Exception {
        // Validate language pair
        if (!isLanguagePairSupported(sourceLang, targetLang)) {
            // The pair is checked before defaults are applied and before any request, even when
            // the caller supplies its own serviceId.
            throw new LanguagePairNotSupportedException(sourceLang, targetLang);
        }
        
        // Use default service ID if not provided
        if (serviceId == null) {
            serviceId = getDefaultTranslationServiceId();
        }
        
        // Use default numTranslation if not provided
        if (numTranslation == null) {
            // numTranslation is sent as the string "True", not as a boolean.
            numTranslation = "True";
        }
        
        // Build pipeline task
        Map<String, Object> config = new HashMap<>();
        Map<String, String> language = new HashMap<>();
        language.put("sourceLanguage", sourceLang);
        language.put("targetLanguage", targetLang);
        config.put("language", language);
        config.put("serviceId", serviceId);
        config.put("numTranslation", numTranslation);
        
        if (preProcessors != null) {
            config.put("preProcessors", preProcessors);
        }
        if (postProcessors != null) {
            config.put("postProcessors", postProcessors);
        }
        
        Map<String, Object> task = new HashMap<>();
        task.put("taskType", "translation");
        task.put("config", config);
        
        // Build input data
        Map<String, Object> input = new HashMap<>();
        input.put("source", text);
        
        Map<String, Object> inputData = new HashMap<>();
        inputData.put("input", Arrays.asList(input));
        
        // Build the complete payload
        Map<String, Object> payload = new HashMap<>();
        payload.put("pipelineTasks", Arrays.asList(task));
        payload.put("inputData", inputData);
        
        // Make API request
        Map<String, Object> result = handler.post(payload);
        
        // Extract translated text from response
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pipelineResponse = (List<Map<String, Object>>) result.get("pipelineResponse");
        if (pipelineResponse != null && !pipelineResponse.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> output = (List<Map<String, Object>>) pipelineResponse.get(0).get("output");
            if (output != null && !output.isEmpty()) {
                // Translation reads "target", unlike ASR's "source". A missing key returns null,
                // while a missing output returns "".
                return (String) output.get(0).get("target");
            }
        }
        
        return "";
    }
    
    /**
     * Checks if a language pair is supported for translation.
     *
     * @param sourceLang Source language code
     * @param targetLang Target language code
     * @return true if the pair is supported, false otherwise
     */
    private boolean isLanguagePairSupported(String sourceLang, String targetLang) {
        // The set is rebuilt on every call.
        Set<String> supportedLanguages = Set.of("bn", "en", "gu", "hi", "kn", "ml", "mr", "or", "pa", "sa", "ta", "te", "ur", "as", "brx", "mni");
        
        // Codes must match exactly, so "HI" is rejected here although the ASR and TTS lookups
        // lower-case their input. Source equal to target is rejected. A null code makes Set.of's
        // contains throw NullPointerException.
        return supportedLanguages.contains(sourceLang) && 
               supportedLanguages.contains(targetLang) &&
               !sourceLang.equals(targetLang);
    }
    
    /**
     * Gets the default translation service ID.
     *
     * @return Default translation service ID
     */
    private String getDefaultTranslationServiceId() {
        // One model serves every supported pair, so the pair only travels in the language config.
        return "ai4bharat/indictrans-v2-all-gpu--t4";
    }
}
