package jp.midator;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name for receiving GCM messages; it is prefixed with the app package.
     */
    public static final class permission {
        /**
         * Permission to receive remote notifications from the Google Play Services cloud
         */
        public static final String C2D_MESSAGE="jp.midator.permission.C2D_MESSAGE";
    }
}
