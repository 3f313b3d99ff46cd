/*
 * A shared, stateless BBTagSpec.ValueValidator that checks a tag's two strings with
 * RichEditText.lambdaValidateValue.
 */
package com.midavel.android.posting_form.richedit;

import com.midavel.android.posting_form.bbcode.BBTagSpec;

final class ValueValidator implements BBTagSpec.ValueValidator {
    private static final ValueValidator instance = new ValueValidator();

    private ValueValidator() {
    }

    public static BBTagSpec.ValueValidator newInstance() {
        return instance;
    }

    @Override
    public boolean validate(String object, String object2) {
        // Both strings go through unchanged and in order; the boolean comes directly from
        // lambdaValidateValue.
        return RichEditText.lambdaValidateValue(object, object2);
    }
}
