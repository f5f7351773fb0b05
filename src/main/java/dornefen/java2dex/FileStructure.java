/*
 * Holds the name of the subfolder, under the output folder, that receives compiled class files.
 */
package dornefen.java2dex;

public class FileStructure {
    public static final String CLASSES = "/classes";
}
