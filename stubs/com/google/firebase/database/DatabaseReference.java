// Part of the database stand-in (see FirebaseDatabase): a place in the tree, for reads and writes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, Collections.unmodifiableList(path), 0);
    }

    /** One child, or a deeper one when the path holds "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(repo, childPath);
    }

    /** A new child whose key is unique and sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        repo.set(path, value);
    }

    public void removeValue() {
        repo.set(path, null);
    }

    /** Runs the handler on the main looper with the current value, then stores its result. */
    public void runTransaction(final Transaction.Handler handler) {
        Repo.post(() -> {
            Transaction.Result result = handler.doTransaction(new MutableData(repo.get(path)));
            if (result.success) {
                repo.set(path, result.data.getValue());
            }
            handler.onComplete(null, result.success, new DataSnapshot(this, repo.get(path)));
        });
    }

    DataSnapshot snapshotOfChild(String key, Object value) {
        return new DataSnapshot(child(key), value);
    }

    /** Eight characters of the time, then twelve that count up within the same millisecond. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
