package app.json.convert;

import com.google.gson.Gson;

/**
 * Turns a model into JSON text, for passing it to another screen in a Bundle; the receiving forms
 * read it back with Gson.
 */
public class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object model) {
        // A null model gives the JSON text null rather than an exception.
        return gson.toJson(model);
    }
}
