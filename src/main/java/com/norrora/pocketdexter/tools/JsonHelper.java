/*
 * Reads typed values from a JSONObject and returns the caller's default only when the key is
 * absent. Each getter checks has() first, so a key that is present but cannot be converted still
 * fails, and that exception is rethrown unchecked through sneakyThrow.
 */
package com.norrora.pocketdexter.tools;

import org.json.JSONObject;

/**
 * Utility class providing fallback values for json fields that are missing
 */
public final class JsonHelper {

    public static final JsonAccessor INSTANCE = new JsonAccessor();

    public static final  class JsonAccessor {

        private JsonAccessor() {
        }

        public final boolean getBoolean(JSONObject j, String name, boolean defaultValue) {
            try {
                // A present key with a value that cannot be converted, such as "abc" for getInt,
                // throws here instead of yielding the default.
                return j.has(name) ? j.getBoolean(name) : defaultValue;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        public final int getInt(JSONObject j, String name, int defaultValue) {
            try {
                return j.has(name) ? j.getInt(name) : defaultValue;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        public final long getLong(JSONObject j, String name, long defaultValue) {
            try {
                return j.has(name) ? j.getLong(name) : defaultValue;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        public final String getString(JSONObject j, String name, String defaultValue) {
            try {
                return j.has(name) ? j.getString(name) : defaultValue;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Rethrows the given exception without declaring it
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original exception escapes undeclared; callers write
            // throw sneakyThrow(e) only so the compiler sees the branch end.
            throw (T) thrown;
        }
    }
}
