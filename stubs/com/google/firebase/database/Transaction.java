// Part of the database stand-in (see FirebaseDatabase): a read-modify-write of one node.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    /**
     * Only successful results can be built in this stub; Firebase also offers Transaction.abort().
     */
    public static Result success(MutableData data) {
        return new Result(true, data);
    }
}
