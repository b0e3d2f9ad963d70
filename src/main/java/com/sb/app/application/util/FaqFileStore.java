/*
 * Saves, reads and deletes text files in a faq folder under the app's data directory, building
 * each path from the file name. I/O errors are printed and swallowed. readFile signals a missing
 * or unreadable file by returning null.
 */
package com.sb.app.application.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FaqFileStore {

    Context context;
    public FaqFileStore(Context context) {
        this.context = context;
    }

    public void saveFile(String fileName, String contents){
        try {
            File faq_folder = new File(context.getApplicationInfo().dataDir + "/faq/");
            // Creates only the faq folder itself; the data directory above it is taken to exist.
            if(faq_folder.exists() == false)
                faq_folder.mkdir();

            // FileWriter without append replaces any existing file of the same name.
            FileWriter fos = new FileWriter(faq_folder.getAbsolutePath() + "/" + fileName);

            try {
                fos.write(contents);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String readFile(String fileName) {

        try {

            File file = new File(context.getApplicationInfo().dataDir + "/faq/"+ fileName);
            // A missing file is not an error: reset is called and null is returned.
            if (file.exists() == false){
                reset();
                return null;
            }

            FileInputStream fis = new FileInputStream(file);
            byte[] fileBytes;
            try {
                // Sizes the buffer from available() and decodes with the platform default charset.
                fileBytes = new byte[fis.available()];
                fis.read(fileBytes);
            } finally {
                fis.close();
            }

            return new String(fileBytes);
        } catch (IOException e) {
          e.printStackTrace();
        }

        reset();
        return null;
    }


    public void deleteFile(String fileName) {

        File file = new File(context.getApplicationInfo().dataDir + "/faq/"+ fileName);
        if (file.exists())
            file.delete();
    }


    /**
     * Hook called before readFile returns null; its body is empty.
     */
    public void reset(){
    }
}
