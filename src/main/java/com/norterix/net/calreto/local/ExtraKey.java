/*
 * Holds one shared string constant, the key local_folder_name.
 */
package com.norterix.net.calreto.local;

public class ExtraKey {
    public static final String LOCAL_FOLDER_NAME = "local_folder_name";
}
