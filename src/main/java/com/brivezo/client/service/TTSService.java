package com.brivezo.client.service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for Text-to-Speech (TTS) operations.
 * 
 * This service provides functionality to convert text to speech across
 * multiple Indian languages using the Brivezo API.
 */
public class TTSService {
    
    private final RequestHandler handler;
    
    /**
     * Constructs a new TTSService with the given request handler.
     *
     * @param handler The request handler for API communication
     */
    public TTSService(RequestHandler handler) {
        this.handler = handler;
    }
    
    /**
     * Synthesizes text to audio using default settings.
     *
     * @param text Text to be converted to speech
     * @param sourceLang Source language code (ISO 639-1)
     * @return Audio URI, or file path to the generated audio file if saved
     * @throws Exception if the synthesis fails or API request fails
     */
    public String synthesize(String text, String sourceLang) throws Exception {
        // With returnBase64 false, inline audio is written to tts_output.wav in the working
        // directory whenever the server returns content but no URI.
        return synthesize(text, sourceLang, "female", "wav", null, null, null, null, false);
    }
    
    /**
     * Synthesizes text to audio with full configuration options.
     *
     * @param text Text to be converted to speech
     * @param sourceLang Source language code (ISO 639-1)
     * @param gender Voice gender ("male" or "female")
     * @param format Audio format ("wav", "mp3", etc.)
     * @param saveTo File path to save the audio (optional, defaults to "tts_output." plus the format, or "tts_output.wav")
     * @param serviceId Specific TTS service ID (optional)
     * @param speed Speech speed multiplier (default: 1.0)
     * @param samplingRate Audio sampling rate in Hz (default: 48000)
     * @param returnBase64 If true, returns base64 audio content; if false, saves to file
     * @return Audio URI or base64 content, or file path if saved
     * @throws Exception if the synthesis fails or API request fails
     */
    public String synthesize(String text, String sourceLang, String gender, String format, String saveTo,
                           String serviceId, Double speed, Integer samplingRate, boolean returnBase64) throws Exception {
        // Use default values if not provided
        if (gender == null) {
            gender = "female";
        }
        if (serviceId == null) {
            // sourceLang must be non-null when serviceId is null, because the lookup lower-cases
            // it.
            serviceId = getDefaultTTSServiceId(sourceLang);
        }
        if (speed == null) {
            speed = 1.0;
        }
        if (samplingRate == null) {
            samplingRate = 48000;
        }
        
        // Build pipeline task
        Map<String, Object> config = new HashMap<>();
        Map<String, String> language = new HashMap<>();
        language.put("sourceLanguage", sourceLang);
        config.put("language", language);
        config.put("serviceId", serviceId);
        config.put("gender", gender);
        // format has no default, so a null format is put into config as is.
        config.put("audioFormat", format);
        config.put("speed", speed);
        config.put("samplingRate", samplingRate);
        
        Map<String, Object> task = new HashMap<>();
        task.put("taskType", "tts");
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
        
        // Extract audio information from response
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pipelineResponse = (List<Map<String, Object>>) result.get("pipelineResponse");
        if (pipelineResponse != null && !pipelineResponse.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> audio = (List<Map<String, Object>>) pipelineResponse.get(0).get("audio");
            if (audio != null && !audio.isEmpty()) {
                Map<String, Object> audioData = audio.get(0);
                String uri = (String) audioData.get("audioUri");
                String content = (String) audioData.get("audioContent");
                
                if (returnBase64) {
                    // With returnBase64 set, a URI is returned when no content came back, and ""
                    // when neither did, so the caller cannot tell which kind it got.
                    return content != null ? content : (uri != null ? uri : "");
                }
                
                // Save to file
                if (uri != null) {
                    // If server returned a URI, return it
                    return uri;
                } else if (content != null) {
                    // Save base64 content to file
                    String extension = (format != null) ? format : "wav";
                    String targetPath = (saveTo != null) ? saveTo : "tts_output." + extension;
                    // This branch is reached only when the server sent content and no URI. When a
                    // URI is present nothing is written and saveTo is ignored.
                    Path path = Paths.get(targetPath);
                    // The check looks for a dot anywhere in the path, so "out.d/voice" gets no
                    // suffix. The added suffix is the format asked for (".wav" when none was),
                    // e.g. "clips/hello" with "mp3" becomes "clips/hello.mp3".
                    if (!targetPath.contains(".")) {
                        path = Paths.get(targetPath + "." + extension);
                    }
                    
                    // Create parent directories if they don't exist
                    if (path.getParent() != null) {
                        // A bare file name has no parent, so nothing is created and the file goes
                        // to the working directory.
                        Files.createDirectories(path.getParent());
                    }
                    
                    // Decode base64 and save to file
                    byte[] audioBytes = Base64.getDecoder().decode(content);
                    // Invalid base64 throws IllegalArgumentException from decode before anything
                    // is written. An existing file at the path is overwritten.
                    Files.write(path, audioBytes);
                    
                    // A relative saveTo is resolved against the working directory.
                    return path.toAbsolutePath().toString();
                }
            }
        }
        
        // Also reached when the first audio entry has neither a URI nor content.
        return "";
    }
    
    /**
     * Gets the default TTS service ID for the specified language.
     *
     * @param sourceLang Source language code
     * @return Default service ID for the language
     */
    private String getDefaultTTSServiceId(String sourceLang) {
        // Matching is case-insensitive, and unlisted codes fall to the misc model.
        switch (sourceLang.toLowerCase()) {
            case "en":
            case "brx":
            case "mni":
                return "ai4bharat/indic-tts-coqui-misc-gpu--t4";
            
            case "as":
            case "gu":
            case "hi":
            case "mr":
            case "or":
            case "pa":
                return "ai4bharat/indic-tts-coqui-indo_aryan-gpu--t4";
            
            case "kn":
            case "ml":
            case "ta":
            case "te":
                return "ai4bharat/indic-tts-coqui-dravidian-gpu--t4";
            
            // Bengali uses the same Indo-Aryan model as the group above.
            case "bn":
                return "ai4bharat/indic-tts-coqui-indo_aryan-gpu--t4";
            
            default:
                return "ai4bharat/indic-tts-coqui-misc-gpu--t4";
        }
    }
}
