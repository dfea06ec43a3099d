package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the host platform's file service: files under one folder (system property
 * gai.file.root, default ./data/files); a path names a file relative to it.
 */
public class FileService {

    public Path resolve(String path) {
        String root = System.getProperty("gai.file.root", "./data/files");
        return Paths.get(root).resolve(path.replaceFirst("^/+", ""));
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String path) {
        try {
            Files.deleteIfExists(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
