package com.calsalio.http.cache.converter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Writes cached data to disk as JSON and reads it back as the type the callback wants.
 */
public class GsonDiskConverter {
    private final Gson gson = new Gson();

    /**
     * @return the data, or null when the stream holds nothing or does not parse as type
     */
    public <T> T read(InputStream source, Type type) throws IOException {
        Reader reader = new InputStreamReader(source, StandardCharsets.UTF_8);
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public void write(OutputStream sink, Object data) throws IOException {
        Writer writer = new OutputStreamWriter(sink, StandardCharsets.UTF_8);
        gson.toJson(data, writer);
        writer.flush();
    }
}
