/*
 * Describes one tag through flag enums that BBParser reads: whether it pairs, whether it blocks
 * inner tags, and, through accepts, whether an opening with or without a value is allowed.
 * generateOpening and generateClosing write the tag back out using the name as registered.
 */
package com.midavel.android.posting_form.bbcode;

import com.googlecode.totallylazy.Option;

import java.util.Collections;
import java.util.Set;

/**
 * Definition of one BB tag. Specs are compared by identity, so each registered instance is its own
 * tag.
 */
public class BBTagSpec {
    public static final Set<String> NO_ARGUMENTS = Collections.emptySet();

    public enum TagHasValue { YES, NO }
    public enum TagValueIsMandatory { YES, NO }
    public enum IsPair { YES, NO }
    public enum DisableInnerTags { YES, NO }
    public enum IsBlock { YES, NO }

    /**
     * Checks the value of [TAG=value]; a tag whose value is rejected stays plain text.
     */
    public interface ValueValidator {
        boolean validate(String tag, String value);
    }

    /**
     * Kept as given; BBParser upper-cases it only for lookup, while the generated tags use it
     * unchanged.
     */
    final String name;
    final Option<ValueValidator> valueValidator;
    final TagHasValue hasValue;
    final TagValueIsMandatory valueIsMandatory;
    public final IsPair isPair;
    public final DisableInnerTags disableInnerTags;
    public final IsBlock isBlock;

    /**
     * Every tag takes NO_ARGUMENTS: BBParser reads only [NAME] and [NAME=value], where the value is
     * everything after the first '='.
     */
    public BBTagSpec(
        String name,
        Set<String> arguments,
        Option<ValueValidator> valueValidator,
        TagHasValue hasValue,
        TagValueIsMandatory valueIsMandatory,
        IsPair isPair,
        DisableInnerTags disableInnerTags,
        IsBlock isBlock
    ) {
        this.name = name;
        this.valueValidator = valueValidator;
        this.hasValue = hasValue;
        this.valueIsMandatory = valueIsMandatory;
        this.isPair = isPair;
        this.disableInnerTags = disableInnerTags;
        this.isBlock = isBlock;
    }

    /**
     * Whether [name=value] (or [name] for none) is a valid opening of this tag.
     */
    boolean accepts(Option<String> value) {
        // Without a value the opening is accepted unless the tag both takes a value and requires
        // it.
        if (value.isEmpty()) {
            return hasValue == TagHasValue.NO || valueIsMandatory == TagValueIsMandatory.NO;
        }
        // With a value the tag must take one, so a tag with hasValue NO written as [B=x] is
        // rejected; a validator, when present, decides last.
        return hasValue == TagHasValue.YES &&
            (valueValidator.isEmpty() || valueValidator.get().validate(name, value.get()));
    }

    /**
     * For example "[COLOR=#ff8000]", or "[B]" without a value.
     */
    public String generateOpening(Option<String> value) {
        return "[" + name + value.map(v -> "=" + v).getOrElse("") + "]";
    }

    public String generateClosing() {
        return "[/" + name + "]";
    }
}
