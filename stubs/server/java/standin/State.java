// Stand-in for the app's backend: the stand-in server's in-memory state, kept per owner.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Owners are Req.owner() keys ("u:<userId>" or "d:<device>"), or GLOBAL for what all share. */
public final class State {

    public static final String GLOBAL = "*";

    /** userId -> the token of that user's login; the accounts area fills it. */
    public final Map<String, String> tokens = new HashMap<>();

    private final Map<String, Req.Part> uploads = new HashMap<>();
    private final Map<String, Map<String, Object>> owners = new HashMap<>();

    /** The owner's value under key, made by init the first time, e.g. of(r.owner(), "follows", HashSet::new). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T of(String owner, String key, Supplier<T> init) {
        return (T) owners.computeIfAbsent(owner, o -> new HashMap<>()).computeIfAbsent(key, k -> init.get());
    }

    public synchronized boolean tokenValid(String userId, String token) {
        return token != null && !token.isEmpty() && token.equals(tokens.get(userId));
    }

    /** Keeps an uploaded file; returns its path on this server ("/upload/<name>"), to be given to r.url. */
    public synchronized String upload(String name, Req.Part file) {
        uploads.put(name, file);
        return "/upload/" + name;
    }

    synchronized Req.Part uploaded(String name) {
        return uploads.get(name);
    }
}
