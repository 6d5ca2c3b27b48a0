/*
 * Stand-in for the Dhruva inference pipeline API server, which runs its speech and translation
 * models on GPUs and cannot be reached here. It answers the pipeline requests that the client
 * sends with results computed from each request, but runs no model: a translation is the source
 * text marked with the target language, a transcript names the audio it got, and speech is a
 * plain tone whose length follows the text.
 *
 * Run: java -cp "$(cat target/classpath.txt)" stubs/DhruvaStub.java PORT API_KEY
 */

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DhruvaStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String apiKey = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/services/inference/pipeline", exchange -> {
            try {
                if (!apiKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, Map.of("detail", "Invalid or missing API key"));
                    return;
                }
                Map<String, Object> body;
                try {
                    body = MAPPER.readValue(exchange.getRequestBody(), Map.class);
                } catch (Exception e) {
                    reply(exchange, 400, Map.of("detail", "Body is not JSON: " + e.getMessage()));
                    return;
                }
                List<Map<String, Object>> tasks = (List<Map<String, Object>>) body.get("pipelineTasks");
                Map<String, Object> inputData = (Map<String, Object>) body.get("inputData");
                if (tasks == null || inputData == null) {
                    reply(exchange, 400, Map.of("detail", "pipelineTasks and inputData are required"));
                    return;
                }
                List<Map<String, Object>> responses = new ArrayList<>();
                for (Map<String, Object> task : tasks) {
                    Map<String, Object> response = run(task, inputData);
                    if (response == null) {
                        reply(exchange, 400, Map.of("detail", "Unknown taskType: " + task.get("taskType")));
                        return;
                    }
                    responses.add(response);
                }
                reply(exchange, 200, Map.of("pipelineResponse", responses));
            } catch (Exception e) {
                reply(exchange, 400, Map.of("detail", String.valueOf(e)));
            }
        });
        server.start();
        System.out.println("Stand-in pipeline server on http://127.0.0.1:" + port + "/services/inference/pipeline");
    }

    /** Computes one task's entry of pipelineResponse, or null for an unknown task type. */
    private static Map<String, Object> run(Map<String, Object> task, Map<String, Object> inputData) {
        Map<String, Object> config = (Map<String, Object>) task.getOrDefault("config", Map.of());
        Map<String, Object> language = (Map<String, Object>) config.getOrDefault("language", Map.of());
        Object taskType = task.get("taskType");
        List<Map<String, Object>> results = new ArrayList<>();
        Map<String, Object> response = new HashMap<>();
        response.put("taskType", taskType);
        // Unlike the real service, which translates with the model that serviceId names, this stub
        // ignores serviceId and the source language. It returns the source text prefixed with the
        // target code, so "Hello" to mr gives "[mr] Hello".
        if ("translation".equals(taskType)) {
            for (Map<String, Object> item : items(inputData, "input")) {
                results.add(Map.of("source", item.get("source"),
                        "target", "[" + language.get("targetLanguage") + "] " + item.get("source")));
            }
            response.put("output", results);
        } else if ("asr".equals(taskType)) {
            for (Map<String, Object> item : items(inputData, "audio")) {
                results.add(Map.of("source", transcript(language.get("sourceLanguage"), item)));
            }
            response.put("output", results);
        } else if ("tts".equals(taskType)) {
            int rate = ((Number) config.getOrDefault("samplingRate", 22050)).intValue();
            double speed = ((Number) config.getOrDefault("speed", 1.0)).doubleValue();
            for (Map<String, Object> item : items(inputData, "input")) {
                byte[] wav = speech(String.valueOf(item.get("source")), rate, speed);
                results.add(Map.of("audioContent", Base64.getEncoder().encodeToString(wav)));
            }
            response.put("audio", results);
        } else {
            return null;
        }
        return response;
    }

    private static List<Map<String, Object>> items(Map<String, Object> inputData, String key) {
        return (List<Map<String, Object>>) inputData.getOrDefault(key, List.of());
    }

    /** A stand-in transcript naming the language and the audio that came in. */
    private static String transcript(Object lang, Map<String, Object> audio) {
        Object content = audio.get("audioContent");
        if (content == null) {
            return "[" + lang + "] transcript of audio at " + audio.get("audioUri");
        }
        byte[] bytes = Base64.getDecoder().decode(String.valueOf(content));
        String text = "[" + lang + "] transcript of " + bytes.length + " bytes of audio";
        Double seconds = wavSeconds(bytes);
        return seconds == null ? text : text + String.format(" (%.2f s of WAV)", seconds);
    }

    /** The length of a RIFF/WAVE file in seconds, or null when the bytes are no WAV. */
    private static Double wavSeconds(byte[] bytes) {
        if (bytes.length < 12 || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = 0;
        for (int at = 12; at + 8 <= bytes.length; ) {
            String id = new String(bytes, at, 4, StandardCharsets.US_ASCII);
            int size = buffer.getInt(at + 4);
            if (size < 0) {
                return null;
            }
            if (id.equals("fmt ") && at + 20 <= bytes.length) {
                byteRate = buffer.getInt(at + 16);
            } else if (id.equals("data") && byteRate > 0) {
                return (double) Math.min(size, bytes.length - at - 8) / byteRate;
            }
            at += 8 + size + (size & 1);
        }
        return null;
    }

    /** A mono 16-bit PCM WAV of a tone, 80 ms a character at speed 1. */
    private static byte[] speech(String text, int rate, double speed) {
        int samples = (int) (rate * 0.08 * Math.max(1, text.length()) / speed);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 220 * i / rate)));
        }
        return wav.array();
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws java.io.IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
