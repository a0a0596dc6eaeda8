// Stand-in for the chat SDK's V2TIMImageElem: an image message's local path and its stored images (original, thumbnail, large), each downloadable.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.ImageElement;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;

    private final ImageElement element;

    V2TIMImageElem(V2TIMMessage message, ImageElement element) {
        super(message);
        this.element = element;
    }

    /** The file the sender sent (on the sender's device). */
    public String getPath() {
        return element.path;
    }

    /** Empty until the message is sent. */
    public List<V2TIMImage> getImageList() {
        List<V2TIMImage> list = new ArrayList<>();
        for (ImageElement.Image image : element.images) {
            list.add(new V2TIMImage(image));
        }
        return list;
    }

    /** One stored image. */
    public static class V2TIMImage {
        private final ImageElement.Image image;

        V2TIMImage(ImageElement.Image image) {
            this.image = image;
        }

        public String getUuid() {
            return image.uuid;
        }

        public int getType() {
            return image.type;
        }

        /** Bytes. */
        public long getSize() {
            return image.size;
        }

        /** The stand-in keeps no image dimensions. */
        public int getWidth() {
            return 0;
        }

        /**
         * Also 0 here, whereas the SDK gives the stored image's height.
         */
        public int getHeight() {
            return 0;
        }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            download(image.uuid, path, callback);
        }
    }
}
