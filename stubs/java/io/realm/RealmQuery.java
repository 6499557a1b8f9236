/*
 * Part of the Realm stand-in (see Realm.java): a query over one table's rows.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> m_rows = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(Collection<RealmObject> rows) {
        for (RealmObject row : rows) {
            m_rows.add((E) row);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Iterator<E> rows = m_rows.iterator();
        while (rows.hasNext()) {
            // A null value throws NullPointerException here, whereas Realm's equalTo with null
            // matches rows whose field is null.
            if (!value.equals(valueOf(rows.next(), fieldName))) {
                rows.remove();
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        // A fixed snapshot, unlike Realm's live results, which follow later writes.
        return new RealmResults<>(m_rows);
    }

    /**
     * @return the first matching row, or null when none matches
     */
    public E findFirst() {
        return m_rows.isEmpty() ? null : m_rows.get(0);
    }

    /**
     * @return the highest value of the field, or null when no row matches
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E row : m_rows) {
            Number value = (Number) valueOf(row, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    static Object valueOf(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass(), e);
        }
    }
}
