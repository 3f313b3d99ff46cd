/*
 * Resolves a configuration parameter into a Bitmap through a chain of caches and sources. read
 * first looks in the memory storage, keyed by the parameter value. On a miss, fromParameter treats
 * server-priority values as URLs and all others as drawable resource names. If that yields
 * nothing, the appConfigDefaultDrawable resource is decoded instead. Whatever read ends up with is
 * put into the memory storage under the same key, and bitmaps fetched by URL are also written to
 * disk storage.
 */
package com.midavel.android.app_config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.midavel.android.R;
import com.midavel.android.cache.CacheManager;
import com.midavel.android.net.NetUtils;
import com.midavel.tools.functional.Fn;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Predicates;
import com.googlecode.totallylazy.numbers.Numbers;

import java.util.concurrent.Callable;

/**
 * Класс получает Bitmap,
 * обладает собственным кэшем
 */

class BitmapParameterIoAdapter implements ParameterIoAdapter {

    private final Context context;

    public BitmapParameterIoAdapter(Context context) {
        this.context = context;
    }


    @Override
    public Bitmap read(final Parameter parameter) {
        return Option.option(CacheManager.getMemoryStorage().get(parameter.value, Bitmap.class))
                .getOrElse(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        Bitmap bitmap = fromParameter(parameter).getOrElse(new Callable<Bitmap>() {
                            @Override
                            public Bitmap call() throws Exception {
                                return bitmapByResourceId(R.drawable.appConfigDefaultDrawable);
                            }
                        });

                        // The fallback bitmap is cached too, so a value that once failed to
                        // resolve keeps returning the default from memory without another lookup.
                        CacheManager.getMemoryStorage().put(parameter.value, bitmap);

                        return bitmap;
                    }
                });
    }

    @Override
    public String defaultValue() {
        return "appConfigDefaultDrawable";
    }

    private Option<Bitmap> fromParameter(Parameter parameter) {
        return (parameter.priority == Parameter.Priority.SERVER) ?
                byUrl(parameter.value) : byResourceName(parameter.value);
    }

    private Option<Bitmap> byUrl(final String url) {
        // With a network the HTTP storage is asked; without one, only a disk copy written by an
        // earlier successful fetch can answer. A hit from either source is written back to disk.
        Option<Bitmap> bitmap = Option.option((NetUtils.isNetworkAvailable() ? CacheManager.getHttpStorage() : CacheManager.getDiskStorage()).get(url, Bitmap.class));
        Fn.ifSome(bitmap, new Fn.VoidUnary<Bitmap>() {
            @Override
            public void apply(Bitmap bitmap) {
                CacheManager.getDiskStorage().put(url, bitmap);
            }
        });

        return bitmap;
    }

    private Option<Bitmap> byResourceName(String resourceName) {
        return getDrawableResourceId(resourceName).map(new Callable1<Integer, Bitmap>() {
           @Override
           public Bitmap call(Integer resourceId) {
               return bitmapByResourceId(resourceId);
           }
        });
    }

    private Option<Integer> getDrawableResourceId(String resourceName) {
        int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists, so zero is filtered out to
        // give an empty Option instead of decoding resource id 0.
        return Option.option(resourceId).filter(Predicates.not(Numbers.zero()));
    }

    final Bitmap bitmapByResourceId(int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

}
