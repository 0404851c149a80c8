// Stand-in for Cloud Firestore's CollectionReference (Firebase is not served): a query over a
// whole collection of the in-memory store that also names its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath);
    }

    /** A reference to a new document with a fresh 20-character automatic id. */
    public DocumentReference document() {
        return new DocumentReference(firestore, collectionPath, FirebaseFirestore.autoId());
    }

    /**
     * Any slash throws; Firestore accepts nested document paths.
     */
    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentPath);
        }
        return new DocumentReference(firestore, collectionPath, documentPath);
    }
}
