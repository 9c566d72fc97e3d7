/*
 * PausableThread subclass whose loop body a() does nothing, whose b() returns null and whose c()
 * returns false.
 */
package com.jalbemex.map3d.layer;

import org.oscim.utils.PausableThread;

public class IndoorTileLoader extends PausableThread{
    @Override
    protected void a() throws InterruptedException {

    }

    @Override
    protected String b() {
        return null;
    }

    @Override
    protected boolean c() {
        return false;
    }
}
