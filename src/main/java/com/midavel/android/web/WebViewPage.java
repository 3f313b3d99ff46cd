/*
 * Wraps a WebViewFragment as a navigator page whose title and description come from the fragment's
 * arguments, and holds a uniqueness flag for callers to set and read.
 */
package com.midavel.android.web;

import android.content.Context;

import com.midavel.android.navigation.Page;
import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Functions;
import com.googlecode.totallylazy.Option;

public class WebViewPage extends Page {
    private boolean isUnique = false;

    public WebViewPage(Context context, WebViewFragment fragment) {
        super(context, fragment);
        // A missing argument becomes an empty title or description through Option.
        Function1<String, String> getStringArgument = Functions.function(name -> getArgument(fragment, name));
        setTitle(Option.option(getStringArgument.apply("title")).getOrElse(""));
        setDescription(Option.option(getStringArgument.apply("description")).getOrElse(""));
    }

    /**
     * Reads a string argument from the fragment's arguments Bundle.
     */
    static String getArgument(WebViewFragment fragment, String name) throws Exception {
        return fragment.getArguments().getString(name);
    }

    public boolean isUnique() {
        return isUnique;
    }

    public void setIsUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    /**
     * Narrows the return type, which holds because the constructor only accepts a WebViewFragment.
     */
    @Override
    public WebViewFragment getFragment() {
        return (WebViewFragment) super.getFragment();
    }
}
