/*
 * Data holder linking a File to a hash key and a file type string.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

import java.io.File;

public class GeneratedFile {
    public File mFile;
    public String hashKey;
    public String fileType;
}
