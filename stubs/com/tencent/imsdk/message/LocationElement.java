// Stand-in for the chat SDK's LocationElement: a location element (no message of the stand-in carries one).
package com.tencent.imsdk.message;

public class LocationElement extends MessageBaseElement {
    public LocationElement() {
        super(7);
    }
}
