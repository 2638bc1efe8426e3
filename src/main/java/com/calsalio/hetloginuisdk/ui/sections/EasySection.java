/*
 * A base section holding only a public, mutable title string.
 */
package com.calsalio.hetloginuisdk.ui.sections;

import android.support.annotation.NonNull;

public class EasySection {

    public String title;

    public EasySection(@NonNull String title) {
        this.title = title;
    }
}
