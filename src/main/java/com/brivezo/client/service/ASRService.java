package com.brivezo.client.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for Automatic Speech Recognition (ASR/STT) operations.
 * 
 * This service provides functionality to transcribe audio to text across
 * multiple Indian languages using the Brivezo API.
 */
public class ASRService {
    
    private final RequestHandler handler;
    
    /**
     * Constructs a new ASRService with the given request handler.
     *
     * @param handler The request handler for API communication
     */
    public ASRService(RequestHandler handler) {
        this.handler = handler;
    }
    
    /**
     * Transcribes audio file to text using default service ID.
     *
     * @param audioUrl URL of the audio file to transcribe
     * @param sourceLang Source language code (ISO 639-1)
     * @return Transcribed text
     * @throws Exception if the transcription fails or API request fails
     */
    public String transcribe(String audioUrl, String sourceLang) throws Exception {
        // Null options make the full overload pick the defaults, which include the service ID
        // chosen from sourceLang.
        return transcribe(audioUrl, sourceLang, null, null, null, null);
    }
    
    /**
     * Transcribes audio provided as base64 encoded string using default service ID.
     *
     * @param audioContent Base64 encoded audio content
     * @param sourceLang Source language code (ISO 639-1)
     * @return Transcribed text
     * @throws Exception if the transcription fails or API request fails
     */
    public String transcribeWithAudioContent(String audioContent, String sourceLang) throws Exception {
        // Same defaults as the URL form; only the way the audio is sent differs.
        return transcribeWithAudioContent(audioContent, sourceLang, null, null, null, null);
    }
    
    /**
     * Transcribes audio provided as base64 encoded string with full configuration options.
     *
     * @param audioContent Base64 encoded audio content
     * @param sourceLang Source language code (ISO 639-1)
     * @param serviceId Specific ASR service ID (optional)
     * @param samplingRate Audio sampling rate in Hz (default: 16000)
     * @param preProcessors List of preprocessing options (optional)
     * @param postProcessors List of postprocessing options (optional)
     * @return Transcribed text
     * @throws Exception if the transcription fails or API request fails
     */
    public String transcribeWithAudioContent(String audioContent, String sourceLang, String serviceId, Integer samplingRate,
                                           List<String> preProcessors, List<Object> postProcessors) throws Exception {
        // Use default service ID if not provided
        if (serviceId == null) {
            // sourceLang must be non-null here, because the default lookup lower-cases it and a
            // null throws NullPointerException before any request is sent.
            serviceId = getDefaultASRServiceId(sourceLang);
        }
        
        // Use default sampling rate if not provided
        if (samplingRate == null) {
            // The 16000 Hz default applies only when null; a value the caller gives is passed
            // through unchecked.
            samplingRate = 16000;
        }
        
        // Build pipeline task
        Map<String, Object> config = new HashMap<>();
        Map<String, String> language = new HashMap<>();
        language.put("sourceLanguage", sourceLang);
        config.put("language", language);
        config.put("serviceId", serviceId);
        config.put("samplingRate", samplingRate);
        
        // Processor lists are left out of config only when null; an empty list is still included.
        if (preProcessors != null) {
            config.put("preProcessors", preProcessors);
        }
        if (postProcessors != null) {
            config.put("postProcessors", postProcessors);
        }
        
        Map<String, Object> task = new HashMap<>();
        task.put("taskType", "asr");
        task.put("config", config);
        
        // Build input data with audioContent instead of audioUri
        Map<String, Object> audio = new HashMap<>();
        // Inline audio goes under "audioContent"; the URL overload sends "audioUri" instead, and
        // the rest of the payload is identical.
        audio.put("audioContent", audioContent);
        
        Map<String, Object> inputData = new HashMap<>();
        // The API expects a list of audio items even for a single clip, so the one map is wrapped.
        inputData.put("audio", Arrays.asList(audio));
        
        // Build the complete payload
        Map<String, Object> payload = new HashMap<>();
        payload.put("pipelineTasks", Arrays.asList(task));
        payload.put("inputData", inputData);
        
        // Make API request
        Map<String, Object> result = handler.post(payload);
        
        // Extract transcribed text from response
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pipelineResponse = (List<Map<String, Object>>) result.get("pipelineResponse");
        // A missing or empty pipelineResponse or output gives "" rather than an exception, so an
        // empty transcript and an absent result look the same.
        if (pipelineResponse != null && !pipelineResponse.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> output = (List<Map<String, Object>>) pipelineResponse.get(0).get("output");
            if (output != null && !output.isEmpty()) {
                // Only the first output entry is read. A missing "source" returns null, not "",
                // and a non-String value throws ClassCastException.
                return (String) output.get(0).get("source");
            }
        }
        
        return "";
    }
    
    /**
     * Transcribes audio file to text with full configuration options.
     *
     * @param audioUrl URL of the audio file to transcribe
     * @param sourceLang Source language code (ISO 639-1)
     * @param serviceId Specific ASR service ID (optional)
     * @param samplingRate Audio sampling rate in Hz (default: 16000)
     * @param preProcessors List of preprocessing options (optional)
     * @param postProcessors List of postprocessing options (optional)
     * @return Transcribed text
     * @throws Exception if the transcription fails or API request fails
     */
    public String transcribe(String audioUrl, String sourceLang, String serviceId, Integer samplingRate, 
                           List<String> preProcessors, List<Object> postProcessors) throws Exception {
        // Use default service ID if not provided
        if (serviceId == null) {
            serviceId = getDefaultASRServiceId(sourceLang);
        }
        
        // Use default sampling rate if not provided
        if (samplingRate == null) {
            samplingRate = 16000;
        }
        
        // Build pipeline task
        Map<String, Object> config = new HashMap<>();
        Map<String, String> language = new HashMap<>();
        language.put("sourceLanguage", sourceLang);
        config.put("language", language);
        config.put("serviceId", serviceId);
        config.put("samplingRate", samplingRate);
        
        if (preProcessors != null) {
            config.put("preProcessors", preProcessors);
        }
        if (postProcessors != null) {
            config.put("postProcessors", postProcessors);
        }
        
        Map<String, Object> task = new HashMap<>();
        task.put("taskType", "asr");
        task.put("config", config);
        
        // Build input data
        Map<String, Object> audio = new HashMap<>();
        audio.put("audioUri", audioUrl);
        
        Map<String, Object> inputData = new HashMap<>();
        inputData.put("audio", Arrays.asList(audio));
        
        // Build the complete payload
        Map<String, Object> payload = new HashMap<>();
        payload.put("pipelineTasks", Arrays.asList(task));
        payload.put("inputData", inputData);
        
        // Make API request
        Map<String, Object> result = handler.post(payload);
        
        // Extract transcribed text from response
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pipelineResponse = (List<Map<String, Object>>) result.get("pipelineResponse");
        if (pipelineResponse != null && !pipelineResponse.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> output = (List<Map<String, Object>>) pipelineResponse.get(0).get("output");
            if (output != null && !output.isEmpty()) {
                return (String) output.get(0).get("source");
            }
        }
        
        return "";
    }
    
    /**
     * Gets the default ASR service ID for the specified language.
     *
     * @param sourceLang Source language code
     * @return Default service ID for the language
     */
    private String getDefaultASRServiceId(String sourceLang) {
        // Matching is case-insensitive, so "HI" picks the Hindi model, but the payload still
        // carries sourceLang exactly as given.
        switch (sourceLang.toLowerCase()) {
            case "en":
                return "ai4bharat/whisper-medium-en--gpu--t4";
            case "hi":
                return "ai4bharat/conformer-hi-gpu--t4";
            
            // Indo-Aryan multilingual model
            case "bn":
            case "gu":
            case "mr":
            case "or":
            case "pa":
            case "sa":
            case "ur":
                return "ai4bharat/conformer-multilingual-indo_aryan-gpu--t4";
            
            case "kn":
            case "ml":
            case "ta":
            case "te":
                return "ai4bharat/conformer-multilingual-dravidian-gpu--t4";
            
            // Default to the Indo-Aryan multilingual model for other languages
            default:
                // Any unlisted code, including an empty one, falls back to the Indo-Aryan model;
                // no error is raised here.
                return "ai4bharat/conformer-multilingual-indo_aryan-gpu--t4";
        }
    }
}
