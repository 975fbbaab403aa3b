// Stand-in for the Firebase Realtime Database client and its server, which can't be had here:
// one in-memory tree per process (see Repo). The starting tree is read from the JSON file that
// the system property "longball.database" names, when it is set.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    public static final String SEED_PROPERTY = "longball.database";

    private static FirebaseDatabase instance;

    private final Repo repo = new Repo();

    private FirebaseDatabase(String seedFile) {
        if (seedFile != null) {
            try {
                String json = new String(Files.readAllBytes(new File(seedFile).toPath()), StandardCharsets.UTF_8);
                repo.set(Collections.<String>emptyList(), fromJson(new JSONObject(json)));
            } catch (Exception e) {
                throw new DatabaseException("Can't read the starting tree " + seedFile + ": " + e);
            }
        }
    }

    /**
     * Needs no FirebaseApp to be set up first, unlike the real client, which throws when the
     * default app has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty(SEED_PROPERTY));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Collections.<String>emptyList());
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
