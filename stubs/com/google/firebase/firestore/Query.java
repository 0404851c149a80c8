// Stand-in for Cloud Firestore's Query (Firebase is not served): equality and range filters and
// ordering over one collection of the in-memory store, one-shot reads and snapshot listeners
// that report ADDED / MODIFIED / REMOVED changes against what the listener saw last.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Only equality, >= and <= filters and orderBy exist here; Firestore's Query also has limits,
 * cursors, strict, not-equal and array filters.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Operator {
        EQUAL,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL
    }

    private static final class Filter {
        final String field;
        final Operator operator;
        final Object value;

        Filter(String field, Operator operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = com.google.firebase.standin.BeanMapper.toStored(value);
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>());
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
    }

    private Query with(Filter filter, Order order) {
        List<Filter> newFilters = new ArrayList<>(filters);
        List<Order> newOrders = new ArrayList<>(orders);
        if (filter != null) newFilters.add(filter);
        if (order != null) newOrders.add(order);
        return new Query(firestore, collectionPath, newFilters, newOrders);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Filter(field, Operator.EQUAL, value), null);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return with(new Filter(field, Operator.GREATER_OR_EQUAL, value), null);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return with(new Filter(field, Operator.LESS_OR_EQUAL, value), null);
    }

    public Query orderBy(String field, Direction direction) {
        return with(null, new Order(field, direction));
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return FirebaseFirestore.succeeded(new QuerySnapshot(documents, changes));
    }

    /** The first event lists every current match as ADDED; later events only what changed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(this, listener);
        firestore.addWatch(watch);
        FirebaseFirestore.post(watch::deliver);
        return watch;
    }

    /** The matching documents, ordered by the orderBy fields and then by document id. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collectionPath)) {
            if (matches(document.getValue())) {
                result.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
            }
        }
        if (!orders.isEmpty()) {
            // a document without an orderBy field is not part of the result
            result.removeIf(document -> {
                for (Order order : orders) {
                    if (!document.stored().containsKey(order.field)) return true;
                }
                return false;
            });
            Collections.sort(result, (a, b) -> {
                for (Order order : orders) {
                    int compared = compare(a.stored().get(order.field), b.stored().get(order.field));
                    if (compared != 0) return order.direction == Direction.ASCENDING ? compared : -compared;
                }
                // Ties always fall back to ascending document id. Firestore breaks ties by
                // document id in the direction of the last orderBy, so DESCENDING results can list
                // tied documents in another order.
                return a.getId().compareTo(b.getId());
            });
        }
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Filter filter : filters) {
            if (!data.containsKey(filter.field)) return false;
            Object value = data.get(filter.field);
            if (filter.operator == Operator.EQUAL) {
                if (!(typeRank(value) == typeRank(filter.value) && compare(value, filter.value) == 0)) return false;
            } else {
                // range filters only match values of the same type as the bound
                if (value == null || typeRank(value) != typeRank(filter.value)) return false;
                int compared = compare(value, filter.value);
                if (filter.operator == Operator.GREATER_OR_EQUAL ? compared < 0 : compared > 0) return false;
            }
        }
        return true;
    }

    /**
     * Null, boolean, number, date, string and list rank in Firestore's order, but every other
     * type, maps included, shares the last rank here.
     */
    private static int typeRank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof java.util.Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int rankA = typeRank(a);
        int rankB = typeRank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (a == null) return 0;
        if (a instanceof Number) {
            // Numbers compare as doubles, so two different longs beyond 2^53 can compare equal,
            // while Firestore compares integers exactly.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        // Lists and maps are not Comparable, so they fall through to here and order by toString,
        // not element by element as Firestore orders arrays and maps.
        return Objects.equals(a, b) ? 0 : a.toString().compareTo(b.toString());
    }

    /** One snapshot listener: what it saw last, to tell what changed since. */
    static final class Watch implements ListenerRegistration {
        final Query query;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, QueryDocumentSnapshot> seen;
        private boolean removed;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Runs on the main looper. */
        void deliver() {
            if (removed) return;
            List<QueryDocumentSnapshot> documents = query.run();
            Map<String, QueryDocumentSnapshot> now = new LinkedHashMap<>();
            for (QueryDocumentSnapshot document : documents) {
                now.put(document.getId(), document);
            }
            List<DocumentChange> changes = new ArrayList<>();
            if (seen != null) {
                for (QueryDocumentSnapshot before : seen.values()) {
                    if (!now.containsKey(before.getId())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, before));
                    }
                }
            }
            for (QueryDocumentSnapshot document : documents) {
                QueryDocumentSnapshot before = seen == null ? null : seen.get(document.getId());
                if (before == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!before.stored().equals(document.stored())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            boolean first = seen == null;
            seen = now;
            if (first || !changes.isEmpty()) {
                listener.onEvent(new QuerySnapshot(documents, changes), null);
            }
        }

        @Override
        public void remove() {
            removed = true;
            query.firestore.removeWatch(this);
        }
    }
}
