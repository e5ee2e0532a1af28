/*
 * Copies three named files from the app assets into an ephe folder under the app's files
 * directory, creating the folder if needed. A file that is already present is left as it is, so
 * repeated calls copy only the missing ones. A failed file is logged, and the loop goes on to the
 * rest.
 */
package com.belbenex.moonworx.calculations;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetfiles {
    Context ct;
    public CopyAssetfiles(Context con) {
        ct = con;
    }

    public void copy() {
        AssetManager assetManager = ct.getAssets();
        String[] Files = {"seas_18.se1", "semo_18.se1", "sepl_18.se1"};
        String dir = ct.getFilesDir() + File.separator + "ephe";
        File f = new File(dir);
        // mkdirs returns false without error when the folder already exists.
        f.mkdirs();
        dir = dir + File.separator;
        for(String filename : Files) {
            File targetFile = new File(dir + filename);
            if(!targetFile.exists()) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    File outFile = new File(dir, filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch(IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                }
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at the end of the stream, and each pass writes only the bytes actually
        // read, up to 1024.
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
