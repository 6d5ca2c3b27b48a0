package com.brivezo.client.config;

/**
 * Configuration constants for the Brivezo API client.
 * 
 * This class contains the default configuration values used by the client,
 * including API endpoints and default headers.
 */
public class BrivezoConfig {
    
    /** Default base URL for the Brivezo Dhruva API */
    public static final String BASE_URL = "https://dhruva-api.brivezo.gov.in/services/inference/pipeline";
    
    /** Default content type for API requests */
    public static final String CONTENT_TYPE = "application/json";
    
    /** Default Accept header for API responses */
    public static final String ACCEPT = "*/*";
    
    /** User agent string for the client */
    public static final String USER_AGENT = "brivezo-java-client";
}
