/*
 * Stand-in for the Google+ share builder: an ACTION_SEND intent to the Google+ app with the
 * type and text given.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

public class PlusShare {
    public static final String PACKAGE = "com.google.android.apps.plus";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE);

        public Builder(Activity activity, PlusClient client) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
