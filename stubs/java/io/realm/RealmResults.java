/*
 * Part of the Realm stand-in (see Realm.java): the rows a query found.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Unlike Realm's results, which throw UnsupportedOperationException on add or remove, this list
 * can be changed freely.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    /**
     * @return the rows ordered by the field's value
     */
    public RealmResults<E> sort(final String fieldName, final Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E first, E second) {
                int order = ((Comparable<Object>) RealmQuery.valueOf(first, fieldName))
                        .compareTo(RealmQuery.valueOf(second, fieldName));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return sorted;
    }
}
