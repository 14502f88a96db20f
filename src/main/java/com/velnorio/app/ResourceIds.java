package com.velnorio.app;

/**
 * Resource ids that code outside the app package reads.
 */
public class ResourceIds {

    public static class ErrorStringIds {
        public static final int app_error = com.velnorio.cloudwarm.R.array.app_error;
    }
}
