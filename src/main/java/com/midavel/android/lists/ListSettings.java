package com.midavel.android.lists;

import android.support.annotation.NonNull;

import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Option;

import java.util.Comparator;

import static com.googlecode.totallylazy.Option.none;

/**
 * Mutable per-list options. Every field starts with a non-null default, so a freshly created
 * instance can be used without further setup.
 */
public class ListSettings {
    public enum SelectionMode {
        /**
         * Клики на элементы списка ведут себя как обычно
         */
        DISABLED,

        /**
         * При нажатии на элемент он становится выделенным, а все остальные -- нет.
         * Если элемент был выделен -- ничего не происходит.
         */
        SINGLE,

        /**
         * При нажатии на элемент он переключает своё выделение.
         */
        MULTIPLE
    }

    public enum SectionMode {
        /**
         * Cекции не отображаются
         */
        DISABLED,
        /**
         * Cекции отображаются в соответствии с их свойствами
         */
        USER_DEFINED,
        ALPHABETIC
    }

    /**
     * Уникальный идентификатор списка.
     */
    public Option<String> type = none();

    /**
     * Показывать ли секции при отображении списка.
     */
    public SectionMode sectionMode = SectionMode.USER_DEFINED;

    /**
     * Режим выделения элементов в списке.
     */
    public SelectionMode selectionMode = SelectionMode.DISABLED;

    /**
     * Показывать ли поле поиска. По умолчанию — показывать.
     */
    public boolean showSearchField = true;

    public boolean streamMode = false;

    public boolean stackFromBottom = false;

    public Option<String> footerText = none();

    public Option<Integer> defaultItemIconResourceId = none();

    /**
     * Коллбек срабатывает при изменении выбранных элементов списка.
     */
    public @NonNull Fn.VoidUnary<Iterable<ListItem>> onSubmit = __ -> {};

    /**
     * The default returns false for every item. Like the other callbacks it is never null, so
     * callers need no null check.
     */
    public @NonNull Callable1<ListItem, Boolean> onItemClickListener = __ -> false;

    /**
     * Функция сравнения для сортировки элементов списка.
     */
    public @NonNull Comparator<ListItem> itemComparator = (a, b) -> 0;
}
