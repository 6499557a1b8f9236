/*
 * Part of the Realm stand-in (see Realm.java): the rows of one database file, each model class a
 * table keyed by primary key, read from the file at first use and written back at each commit.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class RealmStore {

    private final File m_file;
    private final Map<String, Map<Object, RealmObject>> m_tables = new LinkedHashMap<>();
    private final ReentrantLock m_writeLock = new ReentrantLock();

    RealmStore(RealmConfiguration configuration) {
        m_file = configuration.getFile();
        if (m_file.exists()) {
            try {
                load(new Gson());
            } catch (IOException | JsonParseException | ReflectiveOperationException | IllegalStateException e) {
                // Rows that no longer fit the model classes.
                if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw new IllegalStateException("Migration needed for " + m_file, e);
                }
                // Any load failure, including an unreadable file or a table whose class no longer
                // exists, clears the rows here, whereas Realm deletes the file only when the
                // schema changed.
                m_tables.clear();
                m_file.delete();
            }
        }
    }

    synchronized Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = m_tables.get(clazz.getName());
        if (table == null) {
            table = new LinkedHashMap<>();
            m_tables.put(clazz.getName(), table);
        }
        return table;
    }

    void lock() {
        m_writeLock.lock();
    }

    void unlock() {
        m_writeLock.unlock();
    }

    synchronized void save(Gson gson) {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, Map<Object, RealmObject>> table : m_tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject row : table.getValue().values()) {
                rows.add(gson.toJsonTree(row));
            }
            root.add(table.getKey(), rows);
        }
        try {
            m_file.getParentFile().mkdirs();
            Files.write(m_file.toPath(), gson.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + m_file, e);
        }
    }

    private void load(Gson gson) throws IOException, ReflectiveOperationException {
        String json = new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8);
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : root.entrySet()) {
            Class<?> clazz = Class.forName(table.getKey());
            String key = Realm.primaryKeyField(clazz).getName();
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                RealmObject object = (RealmObject) gson.fromJson(row, clazz);
                table(clazz).put(RealmQuery.valueOf(object, key), object);
            }
        }
    }
}
