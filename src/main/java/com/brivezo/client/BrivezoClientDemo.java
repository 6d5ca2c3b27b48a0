/*
 * Runs the client end to end against the remote services, printing each result. One BrivezoClient
 * is built from an API key, then translation, synthesis, recognition by link and by Base64
 * content, full-parameter calls and the chained pipelines run one after another. Every example
 * sits in a single try block, so the first exception skips all later examples and goes to the one
 * catch.
 */
package com.brivezo.client;

import com.brivezo.client.util.Language;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class BrivezoClientDemo {
    
    public static void main(String[] args) {
              // Only this string reaches the client; every example below authenticates with it
              // through the client's shared handler.
              String apiKey = "your-api-key";
        

        BrivezoClient client = new BrivezoClient(apiKey);
        
        try {
            // This URL is reused by the plain ASR, Base64 ASR and combined examples, so one
            // unreachable link fails each of them.
            // The first argument, where given, replaces the default link.
            String audioUrl = args.length > 0 ? args[0] : "https://storage.googleapis.com/kagglesdsdata/datasets/829978/1417968/harvard.wav?X-Goog-Algorithm=GOOG4-RSA-SHA256&X-Goog-Credential=databundle-worker-v2%40kaggle-161607.iam.gserviceaccount.com%2F20251116%2Fauto%2Fstorage%2Fgoog4_request&X-Goog-Date=20251116T012550Z&X-Goog-Expires=345600&X-Goog-SignedHeaders=host&X-Goog-Signature=your-signature";
          
         
           
            // Example 1: Simple NMT
            System.out.println("=== NMT (Translation) Example ===");
            String textToTranslate = "Hello, how are you?";
            String translatedText = client.nmt(textToTranslate, Language.ENGLISH, Language.MARATHI);
            System.out.println("Original: " + textToTranslate);
            System.out.println("Translated: " + translatedText);

          String testTranslation=  client.nmt("This is a test sentence for translation.", Language.ENGLISH, Language.GUJARATI);
          System.out.println("text::: "+testTranslation);
            // Example 2: TTS
            System.out.println("\n=== TTS (Text to Speech) Example ===");
            String audioPath = client.tts("नमस्ते, आप कैसे हैं?", Language.HINDI);
            System.out.println("Audio saved to: " + audioPath);
            
            // Example 3: ASR with Audio URL
            System.out.println("\n=== ASR (Speech Recognition) Example ===");
            // Only the link is sent here, unlike the next example, which downloads the bytes
            // locally.
            String transcribedText = client.asr(audioUrl, Language.HINDI);
            System.out.println("Transcribed Text: " + transcribedText);

             // Example 4: ASR with Base64 Content
            System.out.println("\n=== ASR with Base64 Content Example ===");
             // This program fetches the audio itself, so the link must be reachable from the local
             // machine.
             URL url = new URL(audioUrl);
            byte[] audioBytes;
            // try-with-resources closes the stream even if reading fails, and readAllBytes holds
            // the whole file in memory.
            try (InputStream audioStream = url.openStream()) {
                audioBytes = audioStream.readAllBytes();
            }
           // The basic encoder emits standard Base64 without line breaks; every 3 bytes become 4
           // characters, so 300 kB of audio becomes about 400 kB of text in the request.
           String base64Audio = Base64.getEncoder().encodeToString(audioBytes);
            String base64Result = client.asrWithContent(base64Audio, Language.HINDI);
            System.out.println("Base64 ASR Result: " + base64Result);
            
            // Example 5: Advanced NMT, ASR and TTS with all parameters
            System.out.println("\n=== ADVANCED EXAMPLES ===");
            
            // Advanced NMT with all parameters
            System.out.println("\n--- Advanced NMT ---");
            List<String> preProcessors = Arrays.asList("text_normalizer");
            List<String> postProcessors = Arrays.asList("text_formatter");
            
            // Arguments map by position to text, source, target, service id, number of
            // translations (passed as the string "1"), pre-processors and post-processors.
            String advancedTranslation = client.nmt(
                "This is an advanced translation example.",
                Language.ENGLISH,
                Language.MARATHI,
                "ai4bharat/indictrans-v2-all-gpu--t4",
                "1",
                preProcessors,
                postProcessors
            );
            System.out.println("Advanced Translation: " + advancedTranslation);
            
            // Advanced ASR with all parameters
            System.out.println("\n--- Advanced ASR ---");
            // Typed as List<Object> because the full asr overload declares its post-processor list
            // that way, unlike the List<String> used for NMT.
            List<Object> asrPostProcessors = Arrays.asList("punctuation_restorer");
            
            String advancedASR = client.asr(
                "https://d38nvwmjovqyq6.cloudfront.net/va90web25003/companions/ws_smith/32%20Speaking%20The%20Text%20As%20A%20Dramatic%20Reading.mp3",
                Language.GUJARATI,
                "ai4bharat/conformer-hi-gpu--t4",
                16000,
                Arrays.asList("audio_enhancer"),
                asrPostProcessors
            );
            System.out.println("Advanced ASR: " + advancedASR);
            
            // Advanced TTS with all parameters
            System.out.println("\n--- Advanced TTS ---");
            // After text and language the order is gender, format, save path, service id, speed
            // 1.2, sampling rate 48000 and returnBase64 false; swapping adjacent strings would
            // still compile but send the wrong values.
            String advancedTTS = client.tts(
                "यह एक उन्नत टेक्स्ट टू स्पीच उदाहरण है।",
                Language.HINDI,
                "female",
                "wav",
                "advanced_output.wav",
                "ai4bharat/indic-tts-coqui-indo_aryan-gpu--t4",
                1.2,
                48000,
                false
            );
            System.out.println("Advanced TTS saved to: " + advancedTTS);
            
            // Example 6: Using combined methods
            System.out.println("\n=== COMBINED EXAMPLES ===");
            
            // ASR + NMT
            System.out.println("\n--- ASR + NMT ---");
            // The same link as the plain ASR example feeds this chain, transcribed as English and
            // translated to Hindi.
            String asrNmtResult = client.asrNmt(audioUrl, Language.ENGLISH, Language.HINDI);
            System.out.println("ASR + NMT Result: " + asrNmtResult);
            
            // NMT + TTS
            System.out.println("\n--- NMT + TTS ---");
            String nmtTtsResult = client.nmtTts("Hello world", Language.ENGLISH, Language.HINDI);
            System.out.println("NMT + TTS Result: " + nmtTtsResult);
            
            // ASR + NMT + TTS (Full pipeline)
            System.out.println("\n--- ASR + NMT + TTS ---");
            // The direction is reversed here, so the final speech is produced in English, the
            // target language.
            String fullPipelineResult = client.asrNmtTts(audioUrl, Language.HINDI, Language.ENGLISH);
            System.out.println("Full Pipeline Result: " + fullPipelineResult);
            
        } catch (Exception e) {
            // getMessage may return null, so the stack trace that follows is the dependable record
            // of which example failed.
            System.err.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
