package com.brivezo.client;

import com.brivezo.client.exception.LanguagePairNotSupportedException;
import com.brivezo.client.util.Language;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the client against a local HTTP server that records each request and answers the
 * queued JSON bodies in turn.
 */
@SuppressWarnings("unchecked")
class BrivezoClientTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private HttpServer server;
    /**
     * Answers are taken first in, first out by poll. A request with no answer left makes poll
     * return null and the handler fail, so each test queues one answer per request it expects.
     */
    private final Deque<String> answers = new ArrayDeque<>();
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private final List<String> authorizations = new ArrayList<>();
    /**
     * This status goes with every answer, so a test changes it before calling the client, as the
     * 401 case does.
     */
    private int status = 200;
    private BrivezoClient client;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pipeline", exchange -> {
            // The body is parsed as a raw Map so that tests check the exact JSON the client sent,
            // including value types such as the integer samplingRate.
            requests.add(MAPPER.readValue(exchange.getRequestBody(), Map.class));
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = answers.poll().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("brivezo.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/pipeline");
        client = new BrivezoClient("test-key");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
        // Clearing the property keeps later code in the same JVM from posting to this stopped
        // server.
        System.clearProperty("brivezo.baseUrl");
    }

    /**
     * Builds a one-item text answer; for example, output("target", "x") gives
     * {"pipelineResponse":[{"output":[{"target":"x"}]}]}. Values are pasted in as they are, so
     * they must hold no quote or backslash.
     */
    private static String output(String key, String value) {
        return "{\"pipelineResponse\":[{\"output\":[{\"" + key + "\":\"" + value + "\"}]}]}";
    }

    /**
     * Same shape, but under audio, which is where the TTS answers put their result.
     */
    private static String audio(String key, String value) {
        return "{\"pipelineResponse\":[{\"audio\":[{\"" + key + "\":\"" + value + "\"}]}]}";
    }

    /**
     * Returns the first pipeline task of the request at the given index, counted in arrival order;
     * config and input build on it.
     */
    private Map<String, Object> task(int request) {
        return ((List<Map<String, Object>>) requests.get(request).get("pipelineTasks")).get(0);
    }

    private Map<String, Object> config(int request) {
        return (Map<String, Object>) task(request).get("config");
    }

    /**
     * Reads the first item of a named inputData list, such as input for text or audio for ASR.
     */
    private Map<String, Object> input(int request, String list) {
        Map<String, Object> inputData = (Map<String, Object>) requests.get(request).get("inputData");
        return ((List<Map<String, Object>>) inputData.get(list)).get(0);
    }

    @Test
    void nmtSendsThePairAndReturnsTheTarget() throws Exception {
        answers.add(output("target", "नमस्कार"));

        assertEquals("नमस्कार", client.nmt("Hello", Language.ENGLISH, Language.MARATHI));

        assertEquals("translation", task(0).get("taskType"));
        assertEquals(Map.of("sourceLanguage", "en", "targetLanguage", "mr"), config(0).get("language"));
        assertEquals("ai4bharat/indictrans-v2-all-gpu--t4", config(0).get("serviceId"));
        // numTranslation travels as the string True, not as a JSON boolean.
        assertEquals("True", config(0).get("numTranslation"));
        assertEquals("Hello", input(0, "input").get("source"));
    }

    @Test
    void nmtRejectsUnsupportedPairsWithoutARequest() {
        // Both the identical pair and the uppercase code HI are refused. The empty request list
        // shows that the check runs before any HTTP call.
        assertThrows(LanguagePairNotSupportedException.class,
                () -> client.nmt("Hello", Language.ENGLISH, Language.ENGLISH));
        assertThrows(LanguagePairNotSupportedException.class, () -> client.nmt("Hello", "en", "HI"));
        assertTrue(requests.isEmpty());
    }

    @Test
    void asrSendsTheAudioUriWithDefaults() throws Exception {
        answers.add(output("source", "hello there"));

        assertEquals("hello there", client.asr("http://audio.test/a.wav", Language.TAMIL));

        assertEquals("asr", task(0).get("taskType"));
        // The service id follows the language: Tamil goes to a Dravidian multilingual model, and
        // Hindi in the next test goes to a Hindi model.
        assertEquals("ai4bharat/conformer-multilingual-dravidian-gpu--t4", config(0).get("serviceId"));
        // With no rate argument, the client sends 16000.
        assertEquals(16000, config(0).get("samplingRate"));
        assertEquals(Map.of("audioUri", "http://audio.test/a.wav"), input(0, "audio"));
    }

    @Test
    void asrWithContentSendsTheAudioInline() throws Exception {
        answers.add(output("source", "namaste"));

        assertEquals("namaste", client.asrWithContent("UklGRg==", Language.HINDI));

        assertEquals("ai4bharat/conformer-hi-gpu--t4", config(0).get("serviceId"));
        assertEquals(Map.of("audioContent", "UklGRg=="), input(0, "audio"));
    }

    @Test
    void ttsSavesReturnsBase64OrPassesTheUri(@TempDir Path dir) throws Exception {
        String content = Base64.getEncoder().encodeToString(new byte[] {1, 2, 3});
        answers.add(audio("audioContent", content));
        answers.add(audio("audioContent", content));
        answers.add(audio("audioContent", content));
        answers.add(audio("audioUri", "http://audio.test/out.wav"));

        // The path has no extension, so the client appends the format and returns the absolute
        // path; voice becomes voice.mp3.
        String mp3 = client.tts("hi", Language.HINDI, null, "mp3", dir.resolve("voice").toString(),
                null, null, null, false);
        assertEquals(dir.resolve("voice.mp3").toAbsolutePath().toString(), mp3);
        // The clips folder does not exist yet, so a pass shows that the client creates parent
        // folders before writing the decoded bytes.
        String saved = client.tts("hi", Language.HINDI, "male", "wav",
                dir.resolve("clips/hello").toString(), null, 1.5, 22050, false);
        assertEquals(dir.resolve("clips/hello.wav").toAbsolutePath().toString(), saved);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Path.of(saved)));
        // config(1) belongs to the second request, the saved male WAV call; it gets the Indo-Aryan
        // service id, and speed 1.5 passes through unchanged.
        assertEquals("ai4bharat/indic-tts-coqui-indo_aryan-gpu--t4", config(1).get("serviceId"));
        assertEquals(1.5, config(1).get("speed"));

        // With no path and the last flag true, the base64 audioContent comes back as it was
        // received.
        assertEquals(content, client.tts("hi", Language.HINDI, null, "wav", null, null, null, null, true));
        // The two-argument call returns the audioUri when the answer holds a URI instead of
        // content.
        assertEquals("http://audio.test/out.wav", client.tts("hi", Language.ENGLISH));
    }

    @Test
    void asrNmtTtsChainsTheThreeCalls() throws Exception {
        // The answers are queued in call order: the ASR transcript, then the translation, then the
        // TTS audio.
        answers.add(output("source", "namaste"));
        answers.add(output("target", "hello"));
        answers.add(audio("audioUri", "http://audio.test/hello.wav"));

        assertEquals("http://audio.test/hello.wav",
                client.asrNmtTts("http://audio.test/in.wav", Language.HINDI, Language.ENGLISH));

        assertEquals(3, requests.size());
        // Each step's output becomes the next step's input: the transcript is the translation
        // source, and the translation is the TTS source.
        assertEquals("namaste", input(1, "input").get("source"));
        assertEquals("hello", input(2, "input").get("source"));
        // The TTS config carries only sourceLanguage, which is set to the translation's target
        // language.
        assertEquals(Map.of("sourceLanguage", "en"), config(2).get("language"));
    }

    @Test
    void asrBuilderFieldsReachThePayload() throws Exception {
        answers.add(output("source", "text"));

        // A string language code and explicit builder values replace the defaults seen in the asr
        // test.
        String text = client.asrBuilder().audioUrl("http://audio.test/b.wav").sourceLang("kn")
                .serviceId("custom/asr").samplingRate(8000)
                .preProcessors(List.of("vad")).postProcessors(List.of("itn")).execute();

        assertEquals("text", text);
        assertEquals(Map.of("sourceLanguage", "kn"), config(0).get("language"));
        assertEquals("custom/asr", config(0).get("serviceId"));
        assertEquals(8000, config(0).get("samplingRate"));
        assertEquals(List.of("vad"), config(0).get("preProcessors"));
        assertEquals(List.of("itn"), config(0).get("postProcessors"));
    }

    @Test
    void handlerSendsTheKeyAndThrowsOnAnError() {
        // The status is set before the call so that the server answers this request with 401.
        status = 401;
        answers.add("{\"detail\":\"Invalid API key\"}");

        Exception error = assertThrows(Exception.class, () -> client.asr("http://audio.test/a.wav", "en"));

        // Exactly one request was made, and it carried the key as the bare Authorization value,
        // with no scheme prefix.
        assertEquals(List.of("test-key"), authorizations);
        // The message holds both the status code and the server's body text.
        assertTrue(error.getMessage().contains("401"), error.getMessage());
        assertTrue(error.getMessage().contains("Invalid API key"), error.getMessage());
    }
}
