/*
 * Set-only holder for one boxed Byte flag, which may be null.
 */
package com.taltevo.rest.user;

public class UpdateShakeOpenDoorCommand {
    private Byte shakeOpenDoor;

    public void setShakeOpenDoor(Byte shakeOpenDoor) {
        this.shakeOpenDoor = shakeOpenDoor;
    }
}
