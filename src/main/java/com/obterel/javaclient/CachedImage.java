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
    private void writeState(ObjectOutputStream fout)
            throws IOException {
        fout.writeInt(posX);
        fout.writeInt(posY);
        fout.writeInt(width);
        fout.writeInt(height);
        fout.writeInt(hotX);
        fout.writeInt(hotY);
        fout.writeInt(frame);
        fout.writeBoolean(visible);

        if (imageData == null) {
            fout.writeInt(0);
        } else {
            fout.writeInt(imageData.length);

            for (int i = 0; i < imageData.length; i++) {
                fout.writeByte(imageData[i] & 0xFF);
            }
        }    

        if (image == null) {
            fout.writeInt(0);
        } else {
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
    private void readState(ObjectInputStream fin)
            throws IOException, ClassNotFoundException {
        posX = fin.readInt();
        posY = fin.readInt();
        width = fin.readInt();
        height = fin.readInt();
        hotX = fin.readInt();
        hotY = fin.readInt();
        frame = fin.readInt();
        visible = fin.readBoolean();
        int size = fin.readInt();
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

    int posX;
    int posY;
    int width;
    int height;
    int hotX;
    int hotY;
    int frame;
    boolean visible;
    byte[] imageData;

    Image image;
}
