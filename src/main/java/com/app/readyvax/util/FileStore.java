package com.app.readyvax.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileStore {

    /**
     * Reads the first serialized object in the file. The caller casts it to the type written,
     * which is a String when writeObject wrote it.
     */
    public static Object readObject(File objectFile) throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        fis = new FileInputStream(objectFile);
        try {
            in = new ObjectInputStream(fis);
            Object object = in.readObject();
            in.close();
            return object;
        } finally {
            fis.close();
        }
    }

    /**
     * Writes the string as a serialized Java object, not plain text, replacing any existing
     * content. readObject is the matching reader.
     */
    public static void writeObject(String object, File objectFile) throws IOException, ClassNotFoundException {

        FileOutputStream fos = null;
        fos = new FileOutputStream(objectFile);
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
        } finally {
            fos.close();
        }

    }

}
