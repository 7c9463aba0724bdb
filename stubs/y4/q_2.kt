// Replacement for Firestore's QuerySnapshot (see com.google.firebase.LocalFirebase): the documents
// of one collection.
package y4

import com.google.firebase.firestore.QueryDocumentSnapshot

class q_2(val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}
