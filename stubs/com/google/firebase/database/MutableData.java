// Part of the database stand-in (see FirebaseDatabase): the value a transaction reads and sets.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = Repo.normalize(value);
    }
}
