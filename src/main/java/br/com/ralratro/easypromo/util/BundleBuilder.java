/*
 * Fluent builder for an Android Bundle: create stores the Context, each put call adds a string
 * entry and returns the same builder for chaining, and getBundle hands back the filled bundle.
 */
package br.com.ralratro.easypromo.util;

import android.content.Context;
import android.os.Bundle;

public class BundleBuilder {

    private Bundle bundle;
    private Context context;

    private BundleBuilder() {
        bundle = new Bundle();
    }

    public static BundleBuilder create(Context context) {
        BundleBuilder bundleBuilder = new BundleBuilder();
        bundleBuilder.setContext(context);

        return bundleBuilder;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);

        return this;
    }

    public BundleBuilder putStringResource(String key, int resourceId) {
        // Resolves the text through the Context given to create; a null context throws here.
        bundle.putString(key, context.getString(resourceId));

        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
