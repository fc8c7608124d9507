package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A stretchable background image drawn behind a graphic label: stretchX and stretchY are the
 * [start, end] pixel ranges that may stretch, content is the text box [left, top, right, bottom].
 */
public class MPLabelGraphic {
    @SerializedName("backgroundImage")
    private final String backgroundImage;
    @SerializedName("stretchX")
    private final int[][] stretchX;
    @SerializedName("stretchY")
    private final int[][] stretchY;
    @SerializedName("content")
    private final int[] content;

    /**
     * Created on first use, since Gson builds instances without running field initialisers.
     */
    private transient List<MPReadyListener> imageChangedListeners;

    /**
     * The arrays are kept as given, not copied, so later changes to them show through the getters.
     */
    public MPLabelGraphic(String backgroundImage, int[][] stretchX, int[][] stretchY, int[] content) {
        this.backgroundImage = backgroundImage;
        this.stretchX = stretchX;
        this.stretchY = stretchY;
        this.content = content;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Returns the held array itself, so a caller can change this graphic's stretch ranges through
     * it.
     */
    public int[][] getStretchX() {
        return stretchX;
    }

    public int[][] getStretchY() {
        return stretchY;
    }

    public int[] getContent() {
        return content;
    }

    /**
     * The list is made on the first add. A listener added twice is held twice.
     */
    synchronized void addImageChangedListener(MPReadyListener listener) {
        if (imageChangedListeners == null) {
            imageChangedListeners = new ArrayList<>();
        }
        imageChangedListeners.add(listener);
    }

    synchronized void removeImageChangedListener(MPReadyListener listener) {
        if (imageChangedListeners != null) {
            // Matches by identity, not equals, and removes every entry of that listener in one
            // call.
            imageChangedListeners.removeIf(l -> l == listener);
        }
    }
}
