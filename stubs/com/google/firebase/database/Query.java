// Part of the database stand-in (see FirebaseDatabase): a read of one node, maybe limited to its
// first children in key order.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final Repo repo;
    final List<String> path;
    private final int limit;

    Query(Repo repo, List<String> path, int limit) {
        this.repo = repo;
        this.path = path;
        this.limit = limit;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    /** The local copy is the only copy here, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public Query limitToFirst(int limit) {
        return new Query(repo, path, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.remove(listener);
    }

    /** What this query sees of the tree: a copy of its node, cut to the limit. */
    Object view(Object root) {
        Object node = Repo.copy(Repo.at(root, path));
        if (limit <= 0 || !(node instanceof Map)) return node;
        TreeMap<String, Object> first = new TreeMap<>(Repo.KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            if (first.size() == limit) break;
            first.put((String) entry.getKey(), entry.getValue());
        }
        return first;
    }

    DataSnapshot snapshot(Object root) {
        return new DataSnapshot(getRef(), view(root));
    }
}
