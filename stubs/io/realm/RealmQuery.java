// Part of the in-memory stand-in for Realm Java (stubs/io/realm): conditions on fields, AND-ed in order, with
// or() joining the conditions on either side of it, as Realm's queries do.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final RealmStore store;
    private final Class<E> type;
    /** Each clause holds alternatives; an object matches when every clause has a matching alternative. */
    private final List<List<Predicate<Object>>> clauses = new ArrayList<>();
    private boolean pendingOr;

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        // An unknown field name throws only once run() tests an object, so a query on an empty
        // table hides it; Realm Java rejects the name as the condition is added.
        return add(o -> Objects.equals(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(o -> Objects.equals(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(o -> numberEquals(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(o -> numberEquals(RealmStore.value(o, field), value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        // An empty array matches no object here, where Realm Java throws IllegalArgumentException.
        List<String> list = Arrays.asList(values);
        return add(o -> list.contains(RealmStore.value(o, field)));
    }

    public RealmQuery<E> or() {
        pendingOr = true;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> out = new ArrayList<>();
        for (RealmObject o : store.all(type)) {
            if (matches(o)) out.add((E) o);
        }
        return out;
    }

    private boolean matches(Object o) {
        for (List<Predicate<Object>> clause : clauses) {
            boolean any = false;
            for (Predicate<Object> p : clause) any |= p.test(o);
            if (!any) return false;
        }
        return true;
    }

    private RealmQuery<E> add(Predicate<Object> predicate) {
        if (pendingOr && !clauses.isEmpty()) {
            clauses.get(clauses.size() - 1).add(predicate);
        } else {
            clauses.add(new ArrayList<>(List.of(predicate)));
        }
        pendingOr = false;
        return this;
    }

    private static boolean numberEquals(Object field, Number value) {
        if (field == null || value == null) return field == value;
        return ((Number) field).longValue() == value.longValue();
    }
}
