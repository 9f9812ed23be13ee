/*
 * Stand-in for net.yazeed44.imagepicker (not served by any registry): Picker.Builder starts
 * PickerActivity, which hands on to the device's own image picker and reports the chosen files,
 * at most `limit`, to the PickListener.
 */
package net.yazeed44.imagepicker.util;

import android.content.Context;
import android.content.Intent;

import net.yazeed44.imagepicker.model.ImageEntry;

import java.util.ArrayList;

public class Picker {

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    /** The pick under way; a listener can't travel in an Intent. */
    static Picker current;

    final Context context;
    final PickListener listener;
    final int limit;

    private Picker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        limit = builder.limit;
    }

    public void startActivity() {
        current = this;
        Intent intent = new Intent(context, PickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private final PickListener listener;
        private int limit = Integer.MAX_VALUE;

        public Builder(Context context, PickListener listener, int themeResId) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }
}
