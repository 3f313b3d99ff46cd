// Stand-in for the totallylazy library, written from this project's callers (only the members they use).
package com.googlecode.totallylazy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * A lazy sequence over an Iterable: map, filter, flatMap, take, join and the reordering
 * operations do nothing until iterated, and they work again on each iteration (so the source may
 * be infinite, as long as only a take(n) of it is read). Exceptions thrown by the callables come
 * out unchecked.
 */
public class Sequence<T> implements Iterable<T> {
    static final Object END = new Object();

    private final Iterable<? extends T> source;

    Sequence(Iterable<? extends T> source) {
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        return (Iterator<T>) source.iterator();
    }

    public <S> Sequence<S> map(Callable1<? super T, ? extends S> f) {
        return new Sequence<S>(() -> new Iterator<S>() {
            final Iterator<T> it = Sequence.this.iterator();

            public boolean hasNext() {
                return it.hasNext();
            }

            public S next() {
                return Callers.call(f, it.next());
            }
        });
    }

    public <S> Sequence<S> flatMap(Callable1<? super T, ? extends Iterable<? extends S>> f) {
        return new Sequence<S>(() -> new Reader<S>() {
            final Iterator<T> outer = Sequence.this.iterator();
            Iterator<? extends S> inner = Collections.emptyIterator();

            Object read() {
                while (!inner.hasNext()) {
                    if (!outer.hasNext()) {
                        return END;
                    }
                    inner = Callers.call(f, outer.next()).iterator();
                }
                return inner.next();
            }
        });
    }

    public Sequence<T> filter(Predicate<? super T> predicate) {
        return new Sequence<T>(() -> new Reader<T>() {
            final Iterator<T> it = Sequence.this.iterator();

            Object read() {
                while (it.hasNext()) {
                    T t = it.next();
                    if (predicate.matches(t)) {
                        return t;
                    }
                }
                return END;
            }
        });
    }

    /** The first n elements; never reads past them. */
    public Sequence<T> take(int n) {
        return new Sequence<T>(() -> new Reader<T>() {
            final Iterator<T> it = Sequence.this.iterator();
            int left = n;

            Object read() {
                return left-- > 0 && it.hasNext() ? it.next() : END;
            }
        });
    }

    public Sequence<T> join(Iterable<? extends T> other) {
        return Sequences.join(this, other);
    }

    public Sequence<T> reverse() {
        return new Sequence<T>(() -> {
            List<T> list = toList();
            Collections.reverse(list);
            return list.iterator();
        });
    }

    /** Stable sort. */
    public Sequence<T> sort(Comparator<? super T> comparator) {
        return new Sequence<T>(() -> toSortedList(comparator).iterator());
    }

    /** Drops repeated elements (by equals), keeping the first of each. */
    public Sequence<T> unique() {
        return new Sequence<T>(() -> toSet().iterator());
    }

    /** Groups by key, in the order each key first appears; each group keeps element order. */
    public <K> Sequence<Group<K, T>> groupBy(Callable1<? super T, ? extends K> keyOf) {
        return new Sequence<Group<K, T>>(() -> {
            Map<K, List<T>> groups = new LinkedHashMap<>();
            for (T t : this) {
                groups.computeIfAbsent(Callers.call(keyOf, t), k -> new ArrayList<>()).add(t);
            }
            List<Group<K, T>> result = new ArrayList<>();
            groups.forEach((k, values) -> result.add(new Group<>(k, values)));
            return result.iterator();
        });
    }

    /** (elements matching, elements not matching), both lazy. */
    public Pair<Sequence<T>, Sequence<T>> partition(Predicate<? super T> predicate) {
        return Pair.pair(filter(predicate), filter(t -> !predicate.matches(t)));
    }

    public Option<T> find(Predicate<? super T> predicate) {
        for (T t : this) {
            if (predicate.matches(t)) {
                return Option.some(t);
            }
        }
        return Option.none();
    }

    public boolean forAll(Predicate<? super T> predicate) {
        for (T t : this) {
            if (!predicate.matches(t)) {
                return false;
            }
        }
        return true;
    }

    public <S> S fold(S seed, Callable2<? super S, ? super T, ? extends S> f) {
        S result = seed;
        for (T t : this) {
            result = Functions.call(f, result, t);
        }
        return result;
    }

    /** Position of the first element equal to o, or -1. */
    public int indexOf(Object o) {
        int i = 0;
        for (T t : this) {
            if (Objects.equals(t, o)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public int size() {
        int size = 0;
        for (Iterator<T> it = iterator(); it.hasNext(); it.next()) {
            size++;
        }
        return size;
    }

    public List<T> toList() {
        List<T> list = new ArrayList<>();
        for (T t : this) {
            list.add(t);
        }
        return list;
    }

    public List<T> toSortedList(Comparator<? super T> comparator) {
        List<T> list = toList();
        list.sort(comparator);
        return list;
    }

    public Set<T> toSet() {
        Set<T> set = new LinkedHashSet<>();
        for (T t : this) {
            set.add(t);
        }
        return set;
    }

    public void each(Callable1<? super T, ?> f) {
        for (T t : this) {
            Callers.call(f, t);
        }
    }

    public <A extends Appendable> A appendTo(A appendable, String separator) {
        return appendTo(appendable, "", separator, "");
    }

    public <A extends Appendable> A appendTo(A appendable, String start, String separator, String end) {
        try {
            appendable.append(start);
            String sep = "";
            for (T t : this) {
                appendable.append(sep).append(String.valueOf(t));
                sep = separator;
            }
            appendable.append(end);
            return appendable;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return appendTo(new StringBuilder(), ",").toString();
    }

    /** An iterator that reads ahead one element; read() returns the next element or END. */
    abstract static class Reader<T> implements Iterator<T> {
        private Object next;
        private boolean ready;

        abstract Object read();

        public boolean hasNext() {
            if (!ready) {
                next = read();
                ready = true;
            }
            return next != END;
        }

        @SuppressWarnings("unchecked")
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            ready = false;
            T t = (T) next;
            next = null;
            return t;
        }
    }
}
