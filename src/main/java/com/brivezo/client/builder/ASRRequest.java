/*
 * Collects ASR arguments through chained setters, each storing one value and returning the same
 * object; execute then passes them all to BrivezoClient's String-coded full asr overload.
 */
package com.brivezo.client.builder;

import com.brivezo.client.BrivezoClient;

import java.util.List;

public class ASRRequest {
    /**
     * Given by BrivezoClient.asrBuilder; execute calls back into this client, so the builder never
     * talks to a service directly.
     */
    private final BrivezoClient client;
    private String audioUrl;
    private String sourceLang;
    private String serviceId;
    private Integer samplingRate;
    private List<String> preProcessors;
    private List<Object> postProcessors;
    
    public ASRRequest(BrivezoClient client) {
        this.client = client;
    }
    
    public ASRRequest audioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
        return this;
    }
    
    public ASRRequest sourceLang(String sourceLang) {
        this.sourceLang = sourceLang;
        return this;
    }
    
    public ASRRequest serviceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }
    
    public ASRRequest samplingRate(Integer samplingRate) {
        this.samplingRate = samplingRate;
        return this;
    }
    
    public ASRRequest preProcessors(List<String> preProcessors) {
        this.preProcessors = preProcessors;
        return this;
    }
    
    public ASRRequest postProcessors(List<Object> postProcessors) {
        this.postProcessors = postProcessors;
        return this;
    }
    
    /**
     * Fields never set stay null and are forwarded as null; the language is a raw code string, and
     * the builder can run again after further setter calls.
     */
    public String execute() throws Exception {
        return client.asr(audioUrl, sourceLang, serviceId, 
                         samplingRate, preProcessors, postProcessors);
    }
}
