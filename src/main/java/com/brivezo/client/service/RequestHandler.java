package com.brivezo.client.service;

import com.brivezo.client.config.BrivezoConfig;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Sends pipeline payloads to the Brivezo API as JSON and parses the JSON answers.
 * 
 * Requests go to BrivezoConfig.BASE_URL, or to the URL in the system property
 * "brivezo.baseUrl" when it is set.
 */
public class RequestHandler {
    
    private static final ObjectMapper MAPPER = new ObjectMapper();
    
    private final String apiKey;
    private final HttpClient httpClient = HttpClient.newHttpClient();
    
    /**
     * Constructs a new RequestHandler that authorizes every request with the given key.
     *
     * @param apiKey The API key sent in the Authorization header
     */
    public RequestHandler(String apiKey) {
        this.apiKey = apiKey;
    }
    
    /**
     * Posts a payload to the pipeline endpoint.
     *
     * @param payload The request payload, turned into JSON
     * @return The parsed JSON response
     * @throws Exception if the request fails or the API answers outside 2xx
     */
    public Map<String, Object> post(Map<String, Object> payload) throws Exception {
        String url = System.getProperty("brivezo.baseUrl", BrivezoConfig.BASE_URL);
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", BrivezoConfig.CONTENT_TYPE)
                .header("Accept", BrivezoConfig.ACCEPT)
                .header("User-Agent", BrivezoConfig.USER_AGENT)
                .header("Authorization", apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(payload)))
                .build();
        
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new Exception("API request failed with status " + response.statusCode() + ": " + response.body());
        }
        return MAPPER.readValue(response.body(), new TypeReference<Map<String, Object>>() {});
    }
}
