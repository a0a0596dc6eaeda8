// Stand-in for the chat SDK's ImageElement: the content of an image element (the sender's local path, and the original, thumbnail and large image the service keeps once it is sent).
package com.tencent.imsdk.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageElement extends MessageBaseElement {
    public String path;
    public List<Image> images = new ArrayList<>();

    public ImageElement() {
        super(3);
    }

    /** One stored image: type 0 original, 1 thumbnail, 2 large. */
    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;

        public String uuid;
        public int type;
        public long size;
    }
}
