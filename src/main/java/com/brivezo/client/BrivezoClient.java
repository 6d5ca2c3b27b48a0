/*
 * Offers one entry point for speech recognition, translation and speech synthesis, handing each
 * call to one of three service objects that share one RequestHandler. Most operations have
 * overloads taking either a raw language code string or a Language value, and the Language forms
 * call getCode() before reaching the same service method. The combined methods chain these calls,
 * feeding each result string into the next step. asrBuilder returns an ASRRequest that gathers
 * arguments and calls back into asr.
 */
package com.brivezo.client;

import com.brivezo.client.builder.ASRRequest;
import com.brivezo.client.service.ASRService;
import com.brivezo.client.service.NMTService;
import com.brivezo.client.service.RequestHandler;
import com.brivezo.client.service.TTSService;
import com.brivezo.client.util.Language;

import java.util.List;

public class BrivezoClient {
    
    private final RequestHandler handler;
    private final ASRService asrService;
    private final NMTService nmtService;
    private final TTSService ttsService;
    
    /**
     * All three services get the same RequestHandler instance, so the API key is given once here
     * and every request made through this client uses it.
     */
    public BrivezoClient(String apiKey) {
        this.handler = new RequestHandler(apiKey);
        this.asrService = new ASRService(handler);
        this.nmtService = new NMTService(handler);
        this.ttsService = new TTSService(handler);
    }
    
    // ASR Methods - Simple versions
    public String asr(String audioUrl, String sourceLang) throws Exception {
        return asrService.transcribe(audioUrl, sourceLang);
    }
    
    /**
     * A null Language throws NullPointerException at getCode() before any request is made; the
     * String overloads pass the code through unchanged.
     */
    public String asr(String audioUrl, Language sourceLang) throws Exception {
        return asrService.transcribe(audioUrl, sourceLang.getCode());
    }
    
    // ASR Methods - Full parameter versions
    public String asr(String audioUrl, Language sourceLang, String serviceId,
                     Integer samplingRate, List<String> preProcessors,
                     List<Object> postProcessors) throws Exception {
        return asrService.transcribe(audioUrl, sourceLang.getCode(), serviceId,
                                   samplingRate, preProcessors, postProcessors);
    }
    
    /**
     * ASRRequest.execute resolves to this String-coded full overload, and any null optional
     * argument is forwarded as it is.
     */
    public String asr(String audioUrl, String sourceLang, String serviceId,
                     Integer samplingRate, List<String> preProcessors,
                     List<Object> postProcessors) throws Exception {
        return asrService.transcribe(audioUrl, sourceLang, serviceId,
                                   samplingRate, preProcessors, postProcessors);
    }
    
    // ASR with Base64 Audio Content
    public String asrWithContent(String audioContent, String sourceLang) throws Exception {
        // The audio travels as a Base64 string rather than as a link, so the caller must read and
        // encode it first, as the demo does.
        return asrService.transcribeWithAudioContent(audioContent, sourceLang);
    }
    
    public String asrWithContent(String audioContent, Language sourceLang) throws Exception {
        return asrService.transcribeWithAudioContent(audioContent, sourceLang.getCode());
    }
    
    public String asrWithContent(String audioContent, String sourceLang, String serviceId,
                               Integer samplingRate, List<String> preProcessors,
                               List<Object> postProcessors) throws Exception {
        return asrService.transcribeWithAudioContent(audioContent, sourceLang, serviceId,
                                                   samplingRate, preProcessors, postProcessors);
    }
    
    // NMT Methods - Simple versions
    public String nmt(String text, String sourceLang, String targetLang) throws Exception {
        return nmtService.translate(text, sourceLang, targetLang);
    }
    
    public String nmt(String text, Language sourceLang, Language targetLang) throws Exception {
        return nmtService.translate(text, sourceLang.getCode(), targetLang.getCode());
    }
    
    // NMT Methods - Full parameter versions
    public String nmt(String text, Language sourceLang, Language targetLang, String serviceId,
                     String numTranslation, List<String> preProcessors, 
                     List<String> postProcessors) throws Exception {
        return nmtService.translate(text, sourceLang.getCode(), targetLang.getCode(),
                                  serviceId, numTranslation, preProcessors, postProcessors);
    }
    
    // TTS Methods - Simple version
    public String tts(String text, String sourceLang) throws Exception {
        return ttsService.synthesize(text, sourceLang);
    }
    
    public String tts(String text, Language sourceLang) throws Exception {
        return ttsService.synthesize(text, sourceLang.getCode());
    }
    
    // TTS Methods - Full parameter version
    public String tts(String text, Language sourceLang, String gender, String format,
         String saveTo, String serviceId, Double speed,
         Integer samplingRate, boolean returnBase64) throws Exception {
        // Only the language is converted; gender, format, save path, service id, speed, sampling
        // rate and the Base64 flag go to TTSService in the same order.
        return ttsService.synthesize(text, sourceLang.getCode(), gender, format,
                                   saveTo, serviceId, speed, samplingRate, returnBase64);
    }
    
    // Combined Methods
    public String asrNmt(String audioUrl, Language sourceLang,
                Language targetLang) throws Exception {
        // The transcript is taken to be in sourceLang, so that language is reused as the
        // translation source; an exception from asr ends the method before any translation
        // request.
        String transcribed = asr(audioUrl, sourceLang);
        return nmt(transcribed, sourceLang, targetLang);
    }
    
    public String nmtTts(String text, Language sourceLang,
                Language targetLang) throws Exception {
        String translated = nmt(text, sourceLang, targetLang);
        // Speech is produced in targetLang because the text handed on is now the translation.
        return tts(translated, targetLang);
    }
    
    public String asrNmtTts(String audioUrl, Language sourceLang,
                   Language targetLang) throws Exception {
        // Three separate requests run in sequence, each waiting for the previous string; if any
        // step throws, nothing from the earlier steps is returned.
        String transcribed = asr(audioUrl, sourceLang);
        String translated = nmt(transcribed, sourceLang, targetLang);
        return tts(translated, targetLang);
    }
    
    // Builder Methods
    public ASRRequest asrBuilder() {
        // Each call returns a fresh builder bound to this client, so its execute goes through the
        // same shared handler.
        return new ASRRequest(this);
    }
   
}
