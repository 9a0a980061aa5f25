/*
 * Holds a single mutable start flag, read and written through its accessor pair.
 */
package com.garlavo.ahl.library.player;

public class PlayerStateHolder {
    private boolean isStart;

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

}
