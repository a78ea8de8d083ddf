/*
 * Starts one Python stub server per test JVM that answers the queue, storage and token endpoints.
 * Tests shape its state through a temp directory: jobs.json holds the queued jobs and the statuses
 * the service reports on them, and files/ holds stored documents. get() creates the shared
 * instance, so it comes before any other call.
 */
package ru.evsaria.printservice;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * Runs stubs/remote.py, the stand-in for the queue, storage and token issuer, for the tests.
 */
public final class StandIn {

    public static final String PRINTER = "office";
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Created lazily by get() and reused by every test class and context in the JVM.
     */
    private static StandIn running;

    private final Path dir;
    private final String url;

    private StandIn(Path dir, int port) {
        this.dir = dir;
        this.url = "http://localhost:" + port;
    }

    /**
     * Synchronized so that concurrent callers still launch only one process.
     */
    public static synchronized StandIn get() throws Exception {
        if (running == null) {
            Path dir = Files.createTempDirectory("stand-in");
            int port;
            // Binding port 0 and then closing the socket finds a free port to hand to the server.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            running = new StandIn(dir, port);
            // Writes an empty job list so that jobs.json exists from the start.
            running.queue();
            // The client id and secret passed here are the same ones properties() gives the
            // service.
            Process process = new ProcessBuilder("python3", "stubs/remote.py", String.valueOf(port),
                    "test-client", "test-secret", dir.resolve("jobs.json").toString(), dir.resolve("files").toString())
                    .redirectErrorStream(true).redirectOutput(dir.resolve("remote.log").toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Retries the connection up to attempt 100 with 100 ms pauses, about 10 s in all, then
            // rethrows the last connect failure.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("localhost", port)) {
                    break;
                } catch (IOException e) {
                    if (i == 100) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }
        return running;
    }

    /** The settings that point the service at this stand-in. */
    public Map<String, String> properties() {
        return Map.of("sup.print.queue-url", url, "sup.print.storage-url", url, "sup.print.client.url", url,
                "sup.print.client.id", "test-client", "sup.print.client.secret", "test-secret");
    }

    public void register(DynamicPropertyRegistry registry) {
        properties().forEach((key, value) -> registry.add(key, () -> value));
    }

    public String url() {
        return url;
    }

    /** Replaces the queued jobs. */
    @SafeVarargs
    public final void queue(Map<String, Object>... jobs) throws IOException {
        // Overwrites the whole file, so earlier jobs and their statuses are dropped; called with
        // no arguments, it leaves the queue empty.
        JSON.writeValue(dir.resolve("jobs.json").toFile(), List.of(jobs));
    }

    /** A job for {@link #PRINTER} whose file is alice's, in docs. */
    public static Map<String, Object> job(String id, String filename) {
        // printer_token is the printer name, and owner and parent_directory match the path that
        // store() writes to.
        return Map.of("id", id, "filename", filename, "parent_directory", "docs", "owner", "alice",
                "copies", 1, "duplex", true, "pages", "1", "printer_token", PRINTER);
    }

    public void store(String filename, String content) throws IOException {
        // Files are stored under files/<owner>/<directory>, using the owner and directory that
        // job() puts on every job.
        Path file = dir.resolve("files/alice/docs").resolve(filename);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** The status that reports have left on a queued job, or null. */
    public Object status(String id) throws IOException {
        // Re-reads jobs.json on each call; an id that is not queued throws NoSuchElementException,
        // and a job without a status key gives null.
        List<Map<String, Object>> jobs = JSON.readValue(dir.resolve("jobs.json").toFile(), List.class);
        return jobs.stream().filter(job -> id.equals(job.get("id"))).findFirst().orElseThrow().get("status");
    }
}
