package compiler;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.tools.SimpleJavaFileObject;

/**
 * A .java source file, given by its file URI, whose text the compiler reads.
 */
public class JavaFile extends SimpleJavaFileObject {

    public JavaFile(URI uri) {
        super(uri, Kind.SOURCE);
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
        return new String(Files.readAllBytes(Paths.get(toUri())), StandardCharsets.UTF_8);
    }
}
