package com.obterel.javaclient;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Temporarily saves an image and some other related data
 */
class CachedImage implements Serializable {

    /**
     * Saves the data into the stream fout
     *
     * @param fout the output stream
     * @throws IOException if writing fails
     */
    private void writeObject(ObjectOutputStream fout)
            throws IOException {
        // Field order here is the whole stream format: readObject reads the same fields in the
        // same order, so any change must be made in both methods.
        fout.writeInt(type);
        fout.writeInt(id);
        fout.writeInt(width);
        fout.writeInt(height);
        fout.writeInt(keyRed);
        fout.writeInt(keyGreen);
        fout.writeInt(keyBlue);
        fout.writeBoolean(keyed);

        // Null and empty arrays are both written as length 0, and readObject then leaves imageData
        // null, so a zero-length array comes back as null.
        if (imageData == null) {
            fout.writeInt(0);
        } else {
            fout.writeInt(imageData.length);

            for (int i = 0; i < imageData.length; i++) {
                // Only the low 8 bits are written; readByte gives back the same signed byte, e.g.
                // -1 is written as 0xFF and read as -1.
                fout.writeByte(imageData[i] & 0xFF);
            }
        }    

        if (image == null) {
            fout.writeInt(0);
        } else {
            // java.awt.Image is not Serializable, so the image goes into the stream wrapped in an
            // ImageIcon, behind a 1/0 presence flag.
            fout.writeInt(1);
            ImageIcon ii = new ImageIcon(image);
            fout.writeObject(ii);
        }
    }    

    /**
     * Reads the data from fin
     *
     * @param fin the input stream
     * @throws IOException if reading fails
     * @throws ClassNotFoundException if the image class cannot be found
     */
    private void readObject(ObjectInputStream fin)
            throws IOException, ClassNotFoundException {
        type = fin.readInt();
        id = fin.readInt();
        width = fin.readInt();
        height = fin.readInt();
        keyRed = fin.readInt();
        keyGreen = fin.readInt();
        keyBlue = fin.readInt();
        keyed = fin.readBoolean();
        int size = fin.readInt();
        // A size of 0 or less reads no bytes and keeps imageData as it was.
        if (size > 0) {
            imageData = new byte[size];
            for (int i = 0; i < imageData.length; i++) {
                imageData[i] = fin.readByte();
            }
        }    

        int flag = fin.readInt();
        if (flag > 0) {
            ImageIcon curs = (ImageIcon) fin.readObject();
            if (curs != null) {
                image = curs.getImage();
            }
        }
    }    

    int type;
    int id;
    int width;
    int height;
    int keyRed;
    int keyGreen;
    int keyBlue;
    boolean keyed;
    byte[] imageData;

    Image image;
}
